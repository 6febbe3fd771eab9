/*
 * Holds an image as a row-major array of ARGB ints and changes it in place with one of two 3x3
 * operations: applySepia runs a per-pixel color matrix and applySharpen runs a neighbourhood
 * convolution. Each operation first takes a snapshot with copyPixels, reads only from that
 * snapshot and writes results into the live array, so no output depends on another pixel already
 * changed in the same pass. Both loops cover cropWidth by cropHeight pixels and step from row to
 * row by width. The constructor sets the crop to the full size. Callers build the image from a
 * pixel array, call one operation, then read the result through getPixels.
 */
package org.fenmevex.moml.core.framework;

public final class ColorMatrixImage implements Cloneable {
     // backing pixel array 
   private int[] pixels;
 
   // dimensions
   private int width, height, cropWidth, cropHeight;
 
   /**
    * Create a new color matrix image.
    */
   private ColorMatrixImage(int width, int height) {
      this.width = width;
      this.height = height;
      // A pixel at (col, row) is stored at row * width + col, and every entry starts as 0.
      pixels = new int[width * height];
      // Both operations loop over the crop but step rows by width, so the two must agree here.
      syncDimensions();
   }
 
   /**
    * Create an image with a pre-defined color matrix of pixels.
    */
   public ColorMatrixImage(int width, int height, int[] srcArray) {
      this(width, height);
      // Copying stops at srcArray's length, so a shorter array leaves the remaining pixels 0 and a
      // longer one throws ArrayIndexOutOfBoundsException.
      for (int index = 0; index < srcArray.length; index++) {
         pixels[index] = srcArray[index];
      }
   }
 
   /**
    * Sets the area the operations process to the whole image.
    */
   private void syncDimensions() {
      cropWidth = width;
      cropHeight = height;
   }
 
   /**
    * Return the image pixels.
    * @return Object The raw array of pixels 
    */
   public final Object getPixels() {
      // Returns the live array, not a copy, so writes through it change this image; callers cast
      // it back to int[].
      return pixels;
   }
 
   /**
    * Create a copy of the image raw pixels.
    */
   private Object copyPixels() {
      // Read-only source for a pass; without it a pixel would be computed from values already
      // overwritten in the same pass.
      int[] pixels2 = new int[width * height];
      System.arraycopy(pixels, 0, pixels2, 0, width * height);
      return pixels2;
   }
 
   /**
    * Convert the color image to a sepia-toned color.  This
    * modifies the image in place.
    */
   public final void applySepia() {
      // Images one pixel wide or empty are left unchanged.
      if (width > 1) {
         double[] sepiaMatrix = new double[9];
         // Each row of coefficients sums to 1.1, so a gray pixel (100,100,100) outside the red
         // case becomes (110,110,110).
         sepiaMatrix[0] = 0.6093000173568726;
         sepiaMatrix[1] = 0.4108999967575073;
         sepiaMatrix[2] = 0.07980000227689743;
         sepiaMatrix[3] = 0.2092999964952469;
         sepiaMatrix[4] = 0.8108999729156494;
         sepiaMatrix[5] = 0.07980000227689743;
         sepiaMatrix[6] = 0.2092999964952469;
         sepiaMatrix[7] = 0.4108999967575073;
         sepiaMatrix[8] = 0.4798000156879425;
         applyColorMatrix(sepiaMatrix);
      }
   }
 
   /**
    * The kernel weights sum to 6 and convolve divides by that sum, so flat areas keep their color:
    * a uniform value c gives (10c - 4c) / 6 = c.
    */
   public final void applySharpen() {
      if (width > 1) {
         double[] matrix = new double[9];
         matrix[0] = 0.0;
         matrix[1] = -1.0;
         matrix[2] = 0;
         matrix[3] = -1.0;
         matrix[4] = 10;
         matrix[5] = -1.0;
         matrix[6] = 0.0;
         matrix[7] = -1.0;
         matrix[8] = 0;
         filterKernel(matrix);
      }
   }
 
   /**
    * Passes the 3x3 kernel straight to convolve.
    */
   private void filterKernel(double[] ker) {
      convolve(ker);
   }

   /**
    * Multiplies each pixel's RGB by the 3x3 matrix. Input comes from a copy of the same pixel,
    * and alpha is always written as 0xFF.
    */
   private void applyColorMatrix(double[] clrMat) {
      // Coefficients are row-major: mat0..mat2 produce red, mat3..mat5 green and mat6..mat8 blue.
      double mat0 = clrMat[0];
      double mat1 = clrMat[1];
      double mat2 = clrMat[2];
      double mat3 = clrMat[3];
      double mat4 = clrMat[4];
      double mat5 = clrMat[5];
      double mat6 = clrMat[6];
      double mat7 = clrMat[7];
      double mat8 = clrMat[8];
      int row = 0, maxRow = cropHeight;
      int col, colOffset = 0, maxCol = cropWidth;
      int pel, pelOffset = 0;
      int red, green, blue;
      double r, g, b;
      int srcOffset;
      int tmpVal = 0;
      int[] pel2;
      pel2 = (int[]) copyPixels();
      for (; row < maxRow; row++) {
         // colOffset stays 0, so each row starts at its first pixel.
         pelOffset = colOffset + row * width;
         // colors are sampled from the same pixel in the copy
         srcOffset = pelOffset;
         int pelA, pelB;
         // Seeding both with column 0 means output column 0 reads source column 0.
         pelA = pelB = pel2[srcOffset];
         for (col = 0; col < maxCol; col++) {
            // srcOffset moves ahead before the read, so pelB stays one column in front of the
            // output. At the last column it stops and never passes the row's end.
            if (col < width - 1)
               srcOffset++;
 
            // pel takes the value pelB held from the previous step, which is the source pixel at
            // this same column: column 1 reads source column 1, and so on.
            pel = pelB;
            pelA = pelB;
            pelB = pel2[srcOffset];
 
            // Shifting left and then unsigned right by 24 isolates one byte: bits 16-23 for red,
            // 8-15 for green and 0-7 for blue. Alpha is dropped.
            red = pel << 8;
            red = red >>> 24;
            green = pel << 16;
            green = green >>> 24;
            blue = pel << 24;
            blue = blue >>> 24;
            boolean done = false;
            // Strongly red pixels skip the matrix. Red must lead both green and blue by at least
            // 80 and be above 100. For example, (200,50,60) becomes (232,50,60), and red 240 would
            // be capped at 255.
            if (red >= (green + 80) && red >= (blue + 80)) {
               if (red > 100) {
                  tmpVal = red + 32;
                  if (tmpVal > 255)
                     tmpVal = 255;
                  red = tmpVal;
                  tmpVal = green;
                  if (tmpVal < 0)
                     tmpVal = 0;
                  green = tmpVal;
                  tmpVal = blue;
                  if (tmpVal < 0)
                     tmpVal = 0;
                  blue = tmpVal;
                  done = true;
               }
            }
 
            if (!done) {
               // The int cast truncates toward zero, so 110.9 becomes 110. Negatives are raised to
               // 0 below, and values above 255 are capped after this block.
               r = (mat0 * (double) red + mat1 * (double) green + mat2
                     * (double) blue);
               g = (mat3 * (double) red + mat4 * (double) green + mat5
                     * (double) blue);
               b = (mat6 * (double) red + mat7 * (double) green + mat8
                     * (double) blue);
               tmpVal = (int) r;
               if (tmpVal < 0)
                  tmpVal = 0;
               red = tmpVal;
               tmpVal = (int) g;
               if (tmpVal < 0)
                  tmpVal = 0;
               green = tmpVal;
               tmpVal = (int) b;
               if (tmpVal < 0)
                  tmpVal = 0;
               blue = tmpVal;
            }
 
            // This cap applies to both the red path and the matrix path.
            tmpVal = red;
            if (tmpVal > 255)
               tmpVal = 255;
            red = tmpVal;
            tmpVal = green;
            if (tmpVal > 255)
               tmpVal = 255;
            green = tmpVal;
            tmpVal = blue;
            if (tmpVal > 255)
               tmpVal = 255;
            blue = tmpVal;
            pel = 0xFF000000 | (red << 16) | (green << 8) | blue;
            pixels[pelOffset] = pel;
 
            pelOffset++;
         }
      }
   }
 
   /**
    * Convolve the requested 3X3 kernel on the image.
    * @param kernel The (3X3) kernel
    */
   private void convolve(double[] kernel) {
      // The kernel is row-major: k0..k2 weight the row above, k3..k5 the pixel's own row and
      // k6..k8 the row below.
      double k0 = kernel[0];
      double k1 = kernel[1];
      double k2 = kernel[2];
      double k3 = kernel[3];
      double k4 = kernel[4];
      double k5 = kernel[5];
      double k6 = kernel[6];
      double k7 = kernel[7];
      double k8 = kernel[8];
      int row = 0, maxRow = cropHeight;
      int col, colOffset = 0, maxCol = cropWidth;
      int pel, pelOffset = 0;
      int red, green, blue, divisor = 0;
      double r, g, b;
      int cnt;
      int pel1, pel2, pel3, pel4, pel5, pel6, pel7, pel8, pel9;
      int pelR1, pelR2, pelR3, pelR4, pelR5, pelR6, pelR7, pelR8, pelR9;
      int pelG1, pelG2, pelG3, pelG4, pelG5, pelG6, pelG7, pelG8, pelG9;
      int pelB1, pelB2, pelB3, pelB4, pelB5, pelB6, pelB7, pelB8, pelB9;
      int topOffset, midOffset, bottomOffset;
      int tmpVal = 0;
      int[] src;
 
      // divisor is an int, so += truncates each running sum; the sharpen kernel gives 6. A zero
      // sum becomes 1 so that the division below only scales.
      for (cnt = 0; cnt < kernel.length; cnt++) {
         divisor += kernel[cnt];
      }
      if (divisor == 0)
         divisor = 1;
 
      // Neighbours are read from this snapshot, so writes to pixels never feed later windows.
      src = (int[]) copyPixels();
         for (; row < maxRow; row++) {
            pelOffset = colOffset + row * width;
 
            // neighbour rows, clamped at the image edges
            midOffset = pelOffset;
            // On the first row the top neighbour is the row itself, and on the last row the bottom
            // neighbour is too, so edge pixels reuse their own row instead of reading outside the
            // array.
            topOffset = midOffset - (row > 0 ? this.width : 0);
            bottomOffset = midOffset + (row < height - 1 ? this.width : 0);
 
            // Seeding the left and centre slots with column 0 makes the first output treat column
            // 0 as its own left neighbour.
            pel2 = pel3 = src[topOffset];
            pel5 = pel6 = src[midOffset];
            pel8 = pel9 = src[bottomOffset];
 
            for (col = 0; col < maxCol; col++) {
               // The offsets stop at the last column, so there the right neighbour repeats the
               // pixel itself.
               if (col < this.width - 1) {
                  topOffset++;
                  midOffset++;
                  bottomOffset++;
               }
 
               // Slides the window one column right: pel1/4/7 become the left column, pel2/5/8 the
               // centre and pel3/6/9 the newly read right column.
               pel1 = pel2;
               pel2 = pel3;
               pel3 = src[topOffset];
 
               pel4 = pel5;
               pel5 = pel6;
               pel6 = src[midOffset];
 
               pel7 = pel8;
               pel8 = pel9;
               pel9 = src[bottomOffset];
 
               // This is the same byte extraction as in applyColorMatrix: <<8>>>24 gives red,
               // <<16>>>24 green and <<24>>>24 blue.
               pelR1 = pel1 << 8;
               pelR2 = pel2 << 8;
               pelR5 = pel5 << 8;
               pelR8 = pel8 << 8;
 
               pelR1 = pelR1 >>> 24;
               pelR2 = pelR2 >>> 24;
               pelR5 = pelR5 >>> 24;
               pelR8 = pelR8 >>> 24;
 
               pelG1 = pel1 << 16;
               pelG2 = pel2 << 16;
               pelG5 = pel5 << 16;
               pelG8 = pel8 << 16;
 
               pelG1 = pelG1 >>> 24;
               pelG2 = pelG2 >>> 24;
               pelG5 = pelG5 >>> 24;
               pelG8 = pelG8 >>> 24;
 
               pelB1 = pel1 << 24;
               pelB2 = pel2 << 24;
               pelB5 = pel5 << 24;
               pelB8 = pel8 << 24;
 
               pelB1 = pelB1 >>> 24;
               pelB2 = pelB2 >>> 24;
               pelB5 = pelB5 >>> 24;
               pelB8 = pelB8 >>> 24;
 
               pelR3 = pel3 << 8;
               pelR4 = pel4 << 8;
               pelR6 = pel6 << 8;
               pelR9 = pel9 << 8;
 
               pelR3 = pelR3 >>> 24;
               pelR4 = pelR4 >>> 24;
               pelR6 = pelR6 >>> 24;
               pelR9 = pelR9 >>> 24;
 
               pelG3 = pel3 << 16;
               pelG4 = pel4 << 16;
               pelG6 = pel6 << 16;
               pelG9 = pel9 << 16;
 
               pelG3 = pelG3 >>> 24;
               pelG4 = pelG4 >>> 24;
               pelG6 = pelG6 >>> 24;
               pelG9 = pelG9 >>> 24;
 
               pelB3 = pel3 << 24;
               pelB4 = pel4 << 24;
               pelB6 = pel6 << 24;
               pelB9 = pel9 << 24;
 
               pelB3 = pelB3 >>> 24;
               pelB4 = pelB4 >>> 24;
               pelB6 = pelB6 >>> 24;
               pelB9 = pelB9 >>> 24;
 
               pelR7 = pel7 << 8 >>> 24;
               pelG7 = pel7 << 16 >>> 24;
               pelB7 = pel7 << 24 >>> 24;
 
               // Each channel is a weighted sum of the nine neighbours, where pelN is weighted by
               // kernel index N-1.
               r = (k0 * (double) pelR1 + k1 * (double) pelR2 + 
                     k2 * (double) pelR3 + k3 * (double) pelR4 + 
                     k4 * (double) pelR5 + k5 * (double) pelR6 + 
                     k6 * (double) pelR7 + k7 * (double) pelR8 + 
                     k8 * (double) pelR9);
 
               g = (k0 * (double) pelG1 + k1 * (double) pelG2 + 
                     k2 * (double) pelG3 + k3 * (double) pelG4 + 
                     k4 * (double) pelG5 + k5 * (double) pelG6 + 
                     k6 * (double) pelG7 + k7 * (double) pelG8 + 
                     k8 * (double) pelG9);
 
               b = (k0 * (double) pelB1 + k1 * (double) pelB2 + 
                     k2 * (double) pelB3 + k3 * (double) pelB4 + 
                     k4 * (double) pelB5 + k5 * (double) pelB6 + 
                     k6 * (double) pelB7 + k7 * (double) pelB8 + 
                     k8 * (double) pelB9);
 
               // Adding divisor/2 rounds to the nearest value before truncation. With the sharpen
               // kernel, a centre red of 100 with four edge neighbours at 90 gives 1000 - 360 =
               // 640, and (640 + 3) / 6 = 107.17, stored as 107.
               red = (int) ((r + divisor / 2) / divisor);
               tmpVal = red;
               if (tmpVal < 0)
                  tmpVal = 0;
               red = tmpVal;
 
               green = (int) ((g + divisor / 2) / divisor);
               tmpVal = green;
               if (tmpVal < 0)
                  tmpVal = 0;
               green = tmpVal;
 
               blue = (int) ((b + divisor / 2) / divisor);
               tmpVal = blue;
               if (tmpVal < 0)
                  tmpVal = 0;
               blue = tmpVal;
 
               // Results above 255 are capped only after the negative clamp, so each channel ends
               // in 0..255.
               tmpVal = red;
               if (tmpVal > 255)
                  tmpVal = 255;
               red = tmpVal;
               tmpVal = green;
               if (tmpVal > 255)
                  tmpVal = 255;
               green = tmpVal;
               tmpVal = blue;
               if (tmpVal > 255)
                  tmpVal = 255;
               blue = tmpVal;
               // The pixel is repacked as opaque ARGB.
               pel = 0xFF000000 | (red << 16) | (green << 8) | blue;
               // The write goes to this pixel's own offset in the live array. Neighbours are read
               // from src, so windows still to come are unaffected.
               pixels[pelOffset] = pel;
 
               pelOffset++;
            }
         }
   }
}
