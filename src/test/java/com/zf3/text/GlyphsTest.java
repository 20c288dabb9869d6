/*
 * Draws single glyphs at size 32 with the engine's GlyphRenderer and the game's ZGlyphDrawer and
 * checks each against the metrics that Android's Paint reports for the same typeface. A shared
 * helper checks that the bitmap is alpha-only, sized from the drawer's width and height, and has
 * ink in it. Font names are expected to map to typefaces: "BOLD" to the default bold face and
 * "Serif" to the serif face. "MonoSpace" should give equal widths for 'i' and 'W', while an
 * unknown name should give a proportional font.
 */
package com.zf3.text;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zf.font.ZGlyphDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Both glyph drawers: the engine's (zf3) and the game's (zf). */
@RunWith(RobolectricTestRunner.class)
public class GlyphsTest {

    /**
     * The bitmap is one pixel larger than the truncated size, so a width of 23.6 expects 24
     * columns, and more than 10 pixels with any alpha shows that a glyph was drawn rather than an
     * empty buffer.
     */
    private static void assertInkedAlphaBitmap(Bitmap bitmap, float width, float height) {
        assertEquals(Bitmap.Config.ALPHA_8, bitmap.getConfig());
        assertEquals((int) width + 1, bitmap.getWidth());
        assertEquals((int) height + 1, bitmap.getHeight());
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                inked += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(inked > 10);
    }

    /**
     * The reference Paint uses the same size as the drawers, 32, so its metrics should match
     * theirs exactly.
     */
    private static Paint.FontMetrics metrics(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(32);
        paint.setTypeface(typeface);
        return paint.getFontMetrics();
    }

    @Test
    public void glyphRendererDrawsOneGlyphWithItsFontsMetrics() {
        GlyphRenderer renderer = new GlyphRenderer("BOLD", 32);
        renderer.render('W');
        assertInkedAlphaBitmap((Bitmap) renderer.bitmap(), renderer.width(), renderer.height());
        Paint.FontMetrics bold = metrics(Typeface.DEFAULT_BOLD);
        // Font top and bottom are offsets from the baseline, with top negative, so ascent is -top
        // and descent is -bottom; with top -30, bottom 8 and leading 0, ascent is 30, descent -8
        // and line height 38.
        assertEquals(-bold.top, renderer.ascent(), 0f);
        assertEquals(-bold.bottom, renderer.descent(), 0f);
        assertEquals(renderer.ascent() - renderer.descent() + bold.leading, renderer.lineHeight(), 0f);

        // The mixed-case name is expected to still select monospace, so 'i' and 'W' should have
        // the same width within 0.01.
        GlyphRenderer monospace = new GlyphRenderer("MonoSpace", 32);
        monospace.render('i');
        float narrow = monospace.width();
        monospace.render('W');
        assertEquals(monospace.width(), narrow, 0.01f);
    }

    @Test
    public void zGlyphDrawerDrawsOneGlyphWithItsFontsMetrics() {
        ZGlyphDrawer drawer = new ZGlyphDrawer("Serif", 32);
        drawer.draw("W");
        assertInkedAlphaBitmap(drawer.getBitmap(), drawer.getWidth(), drawer.getHeight());
        Paint.FontMetrics serif = metrics(Typeface.SERIF);
        assertEquals(-serif.top, drawer.getAscender(), 0f);
        assertEquals(drawer.getAscender() - drawer.getDescender() + serif.leading, drawer.getLineHeight(), 0f);

        ZGlyphDrawer plain = new ZGlyphDrawer("unknown", 32);
        plain.draw("i");
        float narrow = plain.getWidth();
        plain.draw("W");
        // A font name that is not known should fall back to a proportional face, where 'i' is
        // narrower than 'W'.
        assertNotEquals(plain.getWidth(), narrow, 0.01f);
    }
}
