package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.ui.imagefilter.FilterEffectDrawView;

/**
 * Applies a named filter, then a rounded-corner mask. source and effectView are overwritten by
 * every call, so one instance handles one image at a time.
 */
public final class FilterRenderer {
	
	private Context context;
	private Bitmap source = null;
	
	private FilterEffectDrawView effectView = null;
	
	public FilterRenderer(Context context) {
		this.context = context;
		
		effectView = new FilterEffectDrawView(this.context);
	}
	
	/**
	 * drawable must be a BitmapDrawable, or the cast throws. radius must be a decimal int string.
	 * corners needs at least four entries in the order top-left, top-right, bottom-left,
	 * bottom-right; each is true only for "true", ignoring case. An unknown non-empty filterText
	 * leaves the image unfiltered.
	 */
	public final Drawable filterDrawable(Drawable drawable, String radius,
			String[] corners, String filterText) {

		// renderEffect reads this.source, so it is assigned before the effect runs.
		this.source = ((BitmapDrawable)drawable).getBitmap();
		
		this.effectView.storeBitmap(this.source);
		this.effectView.setSize(this.source.getWidth(), this.source.getHeight());
		
		Bitmap effectBitmap;
		if (filterText == null || filterText.equals("")) {
			effectBitmap = ((BitmapDrawable)drawable).getBitmap();
		}
		else {
			effectBitmap = this.renderEffect(filterText);
		}
		
		Bitmap outputImage = FilterRenderer.applyRoundedMask(context, 
				effectBitmap,
				Integer.parseInt(radius),
				effectBitmap.getWidth(), effectBitmap.getHeight(),
				Boolean.valueOf(corners[0]).booleanValue(), Boolean.valueOf(corners[1]).booleanValue(), 
				Boolean.valueOf(corners[2]).booleanValue(), Boolean.valueOf(corners[3]).booleanValue());
		return new BitmapDrawable(outputImage);
	}
	
	/**
	 * Same preconditions as filterDrawable, but it takes and returns a Bitmap.
	 */
	public final Bitmap filterBitmap(Bitmap bitmap, String radius,
			String[] corners, String filterText) {

		this.source = bitmap;
		
		this.effectView.storeBitmap(this.source);
		this.effectView.setSize(this.source.getWidth(), this.source.getHeight());
		
		Bitmap effectBitmap;
		if (filterText == null || filterText.equals("")) {
			effectBitmap = bitmap;
		}
		else {
			effectBitmap = this.renderEffect(filterText);
		}
		
		return FilterRenderer.applyRoundedMask(context, 
				effectBitmap,
				Integer.parseInt(radius),
				effectBitmap.getWidth(), effectBitmap.getHeight(),
				Boolean.valueOf(corners[0]).booleanValue(), Boolean.valueOf(corners[1]).booleanValue(), 
				Boolean.valueOf(corners[2]).booleanValue(), Boolean.valueOf(corners[3]).booleanValue());
	}
	
	
	/**
	 * Creates a top-to-bottom gradient from the color to the same color
	 * with its brightness scaled by the factor (default "1").
	 */
	public static GradientDrawable createGradientDrawable (String colorText, String lightnessFactorText) {
		
		// Factor 1 makes both gradient stops the same colour, giving a flat fill.
		if (lightnessFactorText == null || lightnessFactorText.isEmpty()) {
			lightnessFactorText = "1";
		}
		
	    GradientDrawable gradient = new GradientDrawable(
	            GradientDrawable.Orientation.TOP_BOTTOM,
	            new int[] {
	                    MOMLColor.parseColor(colorText), darkenColor(MOMLColor.parseColor(colorText), Float.parseFloat(lightnessFactorText)) });

	    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    return gradient;
	}

	/**
	 * Scales the HSV value, e.g. 0.5 halves brightness. HSVToColor(float[]) returns an opaque
	 * colour, so the input alpha is dropped.
	 */
	private static int darkenColor(int color, float factor) {
	    float[] hsv = new float[3];
	    Color.colorToHSV(color, hsv);
	    hsv[2] *= factor; // value component
	    color = Color.HSVToColor(hsv);
	    return color;
	}	
	
	
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
	  Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	  Canvas canvas = new Canvas(bitmap);
	  // This changes the bounds of the caller's drawable.
	  drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	  drawable.draw(canvas);

	  return bitmap;
	}
	
	/**
	 * radiuspx is multiplied by display density. The source is drawn unscaled at the origin,
	 * clipped to width x height.
	 */
	private static Bitmap applyRoundedMask(Context context, Bitmap source,
			int radiuspx, int width, int height,
			boolean topLeftRounded, boolean topRightRounded,
			boolean bottomLeftRounded, boolean bottomRightRounded) {

		int alphaMaskColorRGB = 0x424242;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		float screenDisplayDensity = context.getResources()
				.getDisplayMetrics().density;
		// For example, radius 8 at density 2.0 becomes 16 px.
		float radius = radiuspx * screenDisplayDensity;

		final int color = 0xff000000 | alphaMaskColorRGB;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas starts fully transparent, so everything outside the mask ends with alpha 0.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);
		// The mask colour only needs to be opaque. SRC_IN keeps the source's colour wherever the
		// mask has coverage.
		canvas.drawRoundRect(rectF, radius, radius, paint);
	
		// Filling a quadrant covers that corner's arc, which squares the corner. The quadrants
		// split at the integer halves of width and height.
		if (!topLeftRounded) {
			canvas.drawRect(0, 0, width/2, height/2, paint);
		}
		if (!topRightRounded) {
			canvas.drawRect(width/2, 0, width, height/2, paint);
		}
		if (!bottomLeftRounded) {
			canvas.drawRect(0, height/2, width/2, height, paint);
		}
		if (!bottomRightRounded) {
			canvas.drawRect(width/2, height/2, width, height, paint);
		}
		
		// The transfer mode is set only after the mask is drawn; setting it earlier would also
		// change how the mask shapes combine.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);

		return output;
	}
	
	/**
	 * Renders the source bitmap through the named filter; the source itself for an unknown name.
	 */
	private Bitmap renderEffect(String imageFilter) {
		Bitmap ret = null;
		
		View filterview = null;
		
		if (imageFilter.equals("NONE")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyIdentity();
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			// A view that has not been laid out has zero size. Laying it out at the source size
			// lets draw fill the whole bitmap.
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("GRAY_SCALE")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyGrayscale();			
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("SEPIA")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyGrayscaleGreen();		
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("COLOR_BALANCE")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyInvert();		
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("VIGNETTE")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyLighting();			
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("VINTAGE")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applySepia();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("BLUR")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyBrightness();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("COLORFUL")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applyContrast();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("HDR")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.createSharpenView();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("LOMO")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.effectView.applySoftContrast();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("MONOPLUS")) {
			this.effectView.applyIdentityInPlace();
			filterview = this.createSepiaView();	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}
		else if (imageFilter.equals("AUTO_BALANCE")) {
			this.effectView.applyIdentityInPlace();
			// AUTO_BALANCE replaces this.source with the contrast-stretched bitmap, so the sizes
			// below come from the new one.
			BitmapLevels levels = new BitmapLevels(this.source);
			levels.stretchContrast();
			this.source = levels.rebuildBitmap();
			filterview = this.effectView.replaceBitmap(this.source);	
			try {
				ret = Bitmap.createBitmap(this.source.getWidth(), this.source.getHeight(), Bitmap.Config.ARGB_8888);
	    	}
	    	catch (Exception e) {
	    		e.toString();
	    	}
			// here i do the trick to get the result of filter
			Canvas c = new Canvas(ret);
			filterview.layout(0, 0, this.source.getWidth(), this.source.getHeight());
			filterview.draw(c);
		}		
		
		return ret != null ? ret : this.source;		
	}

	private View createSharpenView() {
		
		int[] myPxlArray = null;
		
		int w = this.source.getWidth();
		int h = this.source.getHeight();
		myPxlArray = new int[w * h];
		// get the config
	    Bitmap.Config conf = this.source.getConfig();

	    // Stride w packs rows contiguously, matching ColorMatrixImage's row * width + col layout.
	    this.source.getPixels(myPxlArray, 0, w, 0, 0, w, h);

	    // myPxlArray holds exactly w * h pixels, as the ColorMatrixImage constructor requires.
	    ColorMatrixImage cmi = new ColorMatrixImage(w, h, myPxlArray);
	    cmi.applySharpen();

	    // rebuild a bitmap from the filtered pixels
	    Bitmap bm = Bitmap.createBitmap((int[])cmi.getPixels(), 0, w, w, h, conf);

		return this.effectView.setBitmap(bm);
	}	
	
		private View createSepiaView() {
			
			int[] myPxlArray = null;
			
			int w = this.source.getWidth();
			int h = this.source.getHeight();
			myPxlArray = new int[w * h];
			// get the config
		    Bitmap.Config conf = this.source.getConfig();

		    this.source.getPixels(myPxlArray, 0, w, 0, 0, w, h);

		    // Same pipeline as createSharpenView, but with applySepia, and the result goes to
		    // setSourceBitmap.
		    ColorMatrixImage cmi = new ColorMatrixImage(w, h, myPxlArray);
		    cmi.applySepia();

		    // rebuild a bitmap from the filtered pixels
		    Bitmap bm = Bitmap.createBitmap((int[])cmi.getPixels(), 0, w, w, h, conf);

			return this.effectView.setSourceBitmap(bm);
		}
	
	/**
	 * Creates a selector showing the pressed bitmap while pressed and the default bitmap otherwise.
	 */
	public static StateListDrawable createPressedSelector(Bitmap defaultBitmap, Bitmap pressedBitmap) {
		BitmapDrawable bdef = new BitmapDrawable(defaultBitmap);
		BitmapDrawable bpre = new BitmapDrawable(pressedBitmap);
		
    	// A StateListDrawable uses the first matching entry, so the pressed entry comes first. The
    	// negated entry matches every non-pressed state.
    	StateListDrawable bg = new StateListDrawable();
	    bg.addState(new int[]{android.R.attr.state_pressed}, bpre);
	    bg.addState(new int[]{-android.R.attr.state_pressed}, bdef);	
		return bg;
	}	
}
