/*
 * Renders a string with one of a few built-in typefaces into an 8-bit alpha bitmap. The
 * constructor sets up the paint and font metrics once. Each draw call replaces the bitmap and sets
 * its size, so the getters for width, height and bitmap only hold values after draw, and they
 * reflect the last string drawn.
 */
package com.zf.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class ZGlyphDrawer
{
	private Paint letterPaint;
	
	protected Canvas canvas=new Canvas();
	protected Bitmap bitmap;
	
	private Paint.FontMetrics metrics;
	
	float width;
	float height;
	
    float ascender;
    float descender;
    float lineHeight;

    
	public ZGlyphDrawer(String name, int fontSize) 
	{
		
		Typeface font;
		
		// Any name not matched here, ignoring case, falls back to the default typeface.
		if(name.equalsIgnoreCase("bold"))
			font=Typeface.DEFAULT_BOLD;
		else if(name.equalsIgnoreCase("monospace"))
			font=Typeface.MONOSPACE;
		else if(name.equalsIgnoreCase("serif"))
			font=Typeface.SERIF;
		else if(name.equalsIgnoreCase("sans_serif"))
			font=Typeface.SANS_SERIF;
		else
			font=Typeface.DEFAULT;
	
		this.letterPaint = new Paint(); 
		this.letterPaint.setAntiAlias(true); 
		this.letterPaint.setColor(Color.WHITE);
		this.letterPaint.setStyle(Paint.Style.FILL);
		this.letterPaint.setTextSize(fontSize);
		this.letterPaint.setTypeface(font);
		this.letterPaint.setSubpixelText(true);
		
		//compute ascender,descender and lineheight
		this.metrics=new Paint.FontMetrics();
		this.letterPaint.getFontMetrics(metrics);
		
		this.ascender = -metrics.top; 
		this.descender = -metrics.bottom; 
		// Metrics top is negative and bottom positive, so with top -20, bottom 5 and leading 2:
		// ascender 20, descender -5, lineHeight 27.
		this.lineHeight = ascender - descender + metrics.leading; 
	}
	
	
	public void draw(String text) 
	{
		this.width = this.letterPaint.measureText(text);
		this.height = metrics.bottom - metrics.top;
		
		// Adding 1 to each side covers the fraction lost by the int cast. ALPHA_8 keeps only
		// coverage, so the white paint colour reduces to alpha.
		this.bitmap = Bitmap.createBitmap((int)this.width+1, (int)this.height+1, Bitmap.Config.ALPHA_8);
				
		// Density 0 marks the bitmap as having no density, so it is not rescaled when drawn.
		bitmap.setDensity(0);
		this.canvas.setBitmap(this.bitmap);
		
		// The baseline sits at -top, so the highest glyph extent starts at row 0.
		final float verticalYOffset=-metrics.top;
		
		canvas.drawText(text, 0, verticalYOffset, letterPaint); 
	}


	public float getWidth() {
		return width;
	}


	public float getHeight() {
		return height;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}


	public float getAscender() {
		return ascender;
	}


	public float getDescender() {
		return descender;
	}


	public float getLineHeight() {
		return lineHeight;
	}
}
