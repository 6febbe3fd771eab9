/*
 * Copies a bitmap's pixels into an int array, stretches the contrast of each colour channel in
 * place, and builds a new bitmap from the result. The constructor fills pixels and config.
 * stretchContrast edits pixels. rebuildBitmap recycles the previous bitmap and returns one made
 * from the edited array, so the change only shows when stretchContrast runs before rebuildBitmap.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapLevels {
  private Bitmap.Config config;
  private Bitmap bitmap;
	private int width;
	private int height;
	private int[] pixels;
	private int[] originalPixels;

	private static int max(int x, int y) {
		return x > y ? x : y;
	}
	private static int min(int x, int y) {
		return x < y ? x : y;
	}

	/**
	 * Both arrays get a row-major copy with stride equal to width. On an OutOfMemoryError the
	 * constructor returns with only the fields that were set before it.
	 */
	public BitmapLevels(Bitmap _bitmap) {
    try {
  		this.width = _bitmap.getWidth();  
  		this.height = _bitmap.getHeight();  
  		pixels = new int[width * height];      
  		originalPixels = new int[width * height];
  		
  		// 이미지의 픽셀들을 가져온다.   
  		_bitmap.getPixels(pixels, 0, width, 0, 0, width, height);  
  		_bitmap.getPixels(originalPixels, 0, width, 0, 0, width, height);
  		
  		// getConfig can return null for some bitmaps, so ARGB_8888 is used in that case.
  		this.config = _bitmap.getConfig() != null ? _bitmap.getConfig() : Bitmap.Config.ARGB_8888;
  		this.bitmap = Bitmap.createBitmap(width, height, config);
    } catch(OutOfMemoryError err) {
      // empty
    }
	}
	
	/**
	 * Any bitmap returned earlier is recycled here and must not be drawn afterwards.
	 */
	public final Bitmap rebuildBitmap() {
  		// 수정된 픽셀들로 부터 이미지를 생성한다.
  		bitmap.recycle();
  		bitmap = null;
  		System.gc();
  		bitmap = Bitmap.createBitmap(pixels, width, height, this.config);
  		return bitmap;
	}

	public final void stretchContrast() {
  		int[][] histograms = new int[3][256];   
  		int lowLimits[] = new int[3];
  		int highLimits[] = new int[3];
  		float coeffs[] = new float[3];
  		int newValues[] = new int[3];
  		int i, j, temp;
  
  		// This is the minimum count a level needs to become a limit; for width 200 it is
  		// 200*200/4000.0 = 10.
  		float Z = (float)(width * width / 4000.0);  
  		for(j = 0; j < 255; j++) {
			histograms[0][j] = 0;    
			histograms[1][j] = 0;    
			histograms[2][j] = 0;
  		}
  		
  		for(i = 0; i < width * height; i++) {
			histograms[0][Color.red(pixels[i])]++;    
	      	histograms[1][Color.green(pixels[i])]++;    
	      	histograms[2][Color.blue(pixels[i])]++;   
  		}
  		
  		for(j = 0; j < 3; j++) {
	      	for(i = 0; i < 255; i++) {
				// The first level whose count reaches Z sets the low limit; otherwise it stays 0.
				temp = histograms[j][i];
				if (temp >= Z) {
		      		lowLimits[j]  = i;
		      		break;
				}
			}
  
			lowLimits[j] = max(lowLimits[j], 0);
			
			// Scanning down from 255 finds the highest level whose count reaches Z; if none does,
			// the limit stays 0.
			for(i = 255; i > 0 ; i--) {
				temp = max(histograms[j][i], 0);
				if (temp >= Z) {
					highLimits[j]  = i;
					break;
				}
			}
			highLimits[j] = min(highLimits[j], 255);
  		}
  		
  		// A channel with equal limits keeps scale 1. For limits 50 and 200 the scale is 255/150 =
  		// 1.7, so value 125 maps to (125-50)*1.7 = 127, value 40 clamps to 0, and value 220 gives
  		// 289, which clamps to 255.
  		coeffs[0] = (highLimits[0] == lowLimits[0]) ? 1 : (float) (255.0 / (highLimits[0] - lowLimits[0]));
  		coeffs[1] = (highLimits[1] == lowLimits[1]) ? 1 : (float) (255.0 / (highLimits[1] - lowLimits[1]));
  		coeffs[2] = (highLimits[2] == lowLimits[2]) ? 1 : (float) (255.0 / (highLimits[2] - lowLimits[2]));
  		
  		for(i = 0; i < width * height; i++) {
			newValues[0] = Color.red(pixels[i]);
			newValues[0] -= lowLimits[0];
			newValues[0] = (int) (newValues[0] * coeffs[0]);
			newValues[0] = max(0, newValues[0]);
			newValues[0] = min(255, newValues[0]);   
			
			newValues[1] = Color.green(pixels[i]);
			newValues[1] -= lowLimits[1];
			newValues[1] = (int) (newValues[1] * coeffs[1]);
			newValues[1] = max(0, newValues[1]);
			newValues[1] = min(255, newValues[1]);   
			
			newValues[2] = Color.blue(pixels[i]);
			newValues[2] -= lowLimits[2];
			newValues[2] = (int) (newValues[2] * coeffs[2]);      
			newValues[2] = max(0, newValues[2]);
			newValues[2] = min(255, newValues[2]);            
			
			// Color.rgb sets alpha to 255, so every output pixel is opaque.
			pixels[i] = Color.rgb(newValues[0], newValues[1], newValues[2]);
  		}
	}

}
