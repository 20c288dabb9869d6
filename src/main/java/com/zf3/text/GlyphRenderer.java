/*
 * Draws one Unicode code point at a time into an alpha-only bitmap with a fixed typeface and size.
 * The constructor sets the paint and reads the font metrics once. Each render call replaces the
 * bitmap, width and height, so those getters describe the last glyph drawn. Ascent, descent and
 * line height depend only on the font.
 */
package com.zf3.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class GlyphRenderer {

    private Canvas m_canvas;
    private Paint m_paint;
    private Paint.FontMetrics m_fmetrics;
    private Bitmap m_bitmap;
    private float m_width;
    private float m_height;


    /**
     * Font names are matched without regard to case, and any other name keeps the default
     * typeface.
     */
    public GlyphRenderer(String font, int size) {
        Typeface typeface = Typeface.DEFAULT;

        // This is a lazy conversion.
        if (font.equalsIgnoreCase("bold")) {
            typeface = Typeface.DEFAULT_BOLD;
        }
        else if (font.equalsIgnoreCase("monospace")) {
            typeface = Typeface.MONOSPACE;
        }
        else if (font.equalsIgnoreCase("serif")) {
            typeface = Typeface.SERIF;
        }
        else if (font.equalsIgnoreCase("sans_serif")) {
            typeface = Typeface.SANS_SERIF;
        }

        m_canvas = new Canvas();
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setColor(Color.WHITE);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setTextSize(size);
        m_paint.setTypeface(typeface);
        m_paint.setSubpixelText(true);
        m_fmetrics = new Paint.FontMetrics();
        m_paint.getFontMetrics(m_fmetrics);
    }

    public void render(int codePoint) {
        String cpString = codepointToString(codePoint);

        if (cpString.isEmpty()) {
            m_bitmap = null;
            return;
        }

        m_width = m_paint.measureText(cpString);
        m_height = m_fmetrics.bottom - m_fmetrics.top;

        // Sizes are truncated and then padded by one pixel. For example, a glyph 17.4 wide with
        // top -30 and bottom 8 gets an 18 by 39 bitmap.
        m_bitmap = Bitmap.createBitmap((int)m_width + 1, (int)m_height + 1, Bitmap.Config.ALPHA_8);
        // A density of zero means the bitmap is not scaled for screen density when drawn.
        m_bitmap.setDensity(0);

        m_canvas.setBitmap(m_bitmap);

        // top is negative above the baseline, so drawing at -top puts the tallest ascender at row
        // 0.
        float baseline = -m_fmetrics.top;
        m_canvas.drawText(cpString, 0.0f, baseline, m_paint);
    }

    public float width() {
        return m_width;
    }

    public float height() {
        return m_height;
    }

    public Object bitmap() {
        return m_bitmap;
    }

    public float ascent() {
        // Invert.
        return -m_fmetrics.top;
    }

    public float descent() {
        // The result is zero or negative. With top -30, bottom 8 and leading 0, lineHeight gives
        // 30 - (-8) + 0 = 38.
        return -m_fmetrics.bottom;
    }

    public float lineHeight() {
        return ascent() - descent() + m_fmetrics.leading;
    }

    private String codepointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

}
