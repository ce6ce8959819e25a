/*
 * Checks the image filters on tiny hand-built arrays of packed pixels. run calls onInit with the
 * size and then onTakePicture, which rewrites the array in place; onPreview instead decodes an
 * NV21 frame into the array. grey builds opaque pixels with equal bytes and at reads one byte, so
 * expected values come from hand arithmetic, FilterUtils curves or the curve asset itself.
 */
package com.garleria.image.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private static int grey(int v) {
        // For example grey(128) is 0xff808080.
        return 0xff000000 | v << 16 | v << 8 | v;
    }

    /** Byte i of a pixel: 0 is "r" in the native code, 2 is red on screen. */
    private static int at(int pixel, int i) {
        // For example at(0xff204080, 0) is 0x80 and at(0xff204080, 2) is 0x20.
        return pixel >>> 8 * i & 0xff;
    }

    private static int[] run(IFilter filter, int w, int h, int... px) {
        // onInit must come first; each call to run initialises again, so one filter can be reused
        // at different sizes.
        filter.onInit(w, h);
        filter.onTakePicture(px, w, h);
        return px;
    }

    @Test
    public void colorSmoothAndCurveMapEachByte() throws Exception {
        // r=10, g=100, b=250, alpha 0x80: g and b get 50 more, b clamps at 255.
        assertEquals(0x80ff960a, run(new ColorFilter(), 1, 1, 0x80fa640a)[0]);
        // The expected level is read from the same curve the filter uses, at input 128, so the
        // test ties the filter to that curve rather than to a fixed number.
        int bright = FilterUtils.getBrightCurve(0.6f)[128] & 0xff;
        assertEquals(grey(bright), run(new SmoothFilter(), 1, 1, grey(128))[0]);

        // The asset is read straight from disk and indexed as three 256-entry tables, one per byte
        // position; & 0xff turns each signed byte into 0 to 255.
        byte[] hot = Files.readAllBytes(Paths.get("src/main/assets/curves/hot.dat"));
        int src = 0xff204080;
        int p = run(new CurveFilter("curves/hot.dat"), 1, 1, src)[0];
        for (int i = 0; i < 3; i++) {
            assertEquals(hot[256 * i + at(src, i)] & 0xff, at(p, i));
        }
        // Hot: red on screen up, blue down.
        assertTrue(at(p, 2) > at(src, 2) && at(p, 0) < at(src, 0));
    }

    @Test
    public void previewDecodesNv21First() {
        // 2x2 frames: the Y plane, then one V,U pair.
        int[] px = new int[4];
        SmoothFilter smooth = new SmoothFilter();
        smooth.onInit(2, 2);
        // A 2x2 NV21 frame is 4 Y bytes plus one V,U pair; with V and U at 128 every pixel decodes
        // to grey 100 before the curve is applied.
        smooth.onPreview(px, new byte[] {100, 100, 100, 100, (byte) 128, (byte) 128}, 2, 2);
        assertEquals(grey(FilterUtils.getBrightCurve(0.6f)[100] & 0xff), px[3]);

        // A high V is red on screen.
        new MirrorFilter().onPreview(px, new byte[] {100, 100, 100, 100, (byte) 228, (byte) 128}, 2, 2);
        // With U neutral, byte 0 keeps the Y value 100; the rows are uniform, so mirroring does
        // not alter them.
        assertEquals(100, at(px[1], 0));
        assertTrue(at(px[1], 2) > 200 && at(px[1], 1) < 100 && at(px[1], 3) == 0xff);
    }

    @Test
    public void singleColorKeepsNearColourAndGreysTheRest() {
        SingleColorFilter filter = new SingleColorFilter();
        filter.setColor((byte) 200, (byte) 30, (byte) 30);
        // Against the target bytes 200, 30, 30 (byte 0 first), pixel 0 matches exactly, pixel 1
        // (190, 40, 40) is close and kept, and pixel 2 (30, 30, 200) is far and turned grey.
        int[] px = run(filter, 3, 1, 0xff1e1ec8, 0xff2828be, 0xffc81e1e);
        assertEquals(0xff1e1ec8, px[0]);
        assertEquals(0xff2828be, px[1]);
        assertTrue(at(px[2], 0) == at(px[2], 1) && at(px[2], 1) == at(px[2], 2) && at(px[2], 3) == 0xff);
    }

    @Test
    public void spherizeAndMirrorMovePixels() {
        int[] px = new int[81];
        for (int i = 0; i < 81; i++) {
            // Each pixel holds its own index, so the value at a moved position shows where it was
            // taken from.
            px[i] = 0xff000000 | i;
        }
        run(new SpherizeFilter(), 9, 9, px);
        assertEquals(0xff000000 | 40, px[40]); // the centre
        assertEquals(0xff000000 | 41, px[42]); // (6,4) now shows (5,4)
        assertEquals(0xff000000, px[0]); // outside the circle

        // Each row's left half is copied onto its right half: 1, 2, 3 becomes 1, 2, 1, and 4, 5, 6
        // becomes 4, 5, 4.
        assertArrayEquals(new int[] {1, 2, 1, 4, 5, 4}, run(new MirrorFilter(), 3, 2, 1, 2, 3, 4, 5, 6));
    }

    @Test
    public void lomoRaisesContrastAndDarkensCorners() {
        LomoFilter lomo = new LomoFilter();
        // A single pixel checks contrast alone: 200 is pushed up and 60 is pulled down.
        assertTrue(at(run(lomo, 1, 1, grey(200))[0], 0) > 200);
        assertTrue(at(run(lomo, 1, 1, grey(60))[0], 0) < 60);
        int[] px = new int[25];
        Arrays.fill(px, grey(200));
        run(lomo, 5, 5, px);
        // On a flat 5x5 image, corner px[0] must end below 60% of centre px[12].
        assertTrue(at(px[0], 1) < at(px[12], 1) * 0.6);
    }

    @Test
    public void reliefAndSketchDrawEdgesOnFlatGrey() {
        // Both rows step from 50 to 200 between columns 1 and 2; only the second row, indices 4 to
        // 7, is compared.
        int[] step = {grey(50), grey(50), grey(200), grey(200), grey(50), grey(50), grey(200), grey(200)};
        int[] relief = {grey(128), grey(128), grey(255), grey(128)};
        int[] sketch = {grey(255), grey(105), grey(105), grey(255)};
        // Each run gets a clone because the filter overwrites the array and step is used twice.
        int[] px = run(new ReliefFilter(), 4, 2, step.clone());
        // Relief turns flat areas to 128 and lights only column 2, where the step rises.
        assertArrayEquals(relief, Arrays.copyOfRange(px, 4, 8));
        px = run(new SketchFilter(), 4, 2, step.clone());
        // Sketch leaves flat ends white and darkens the two columns beside the step to 105.
        assertArrayEquals(sketch, Arrays.copyOfRange(px, 4, 8));
    }

    @Test
    public void sunshineWarmsMostInTheMiddle() {
        int[] px = new int[9];
        Arrays.fill(px, grey(100));
        run(new SunshineFilter(), 3, 3, px);
        int c = px[4];
        // The centre is brightened above 100, with red on screen raised most and byte 0 least.
        assertTrue(at(c, 2) > at(c, 1) && at(c, 1) > at(c, 0) && at(c, 0) > 100);
        assertTrue(at(px[0], 2) < at(c, 2));
    }

    @Test
    public void oilsTakesTheMostCommonLevel() {
        // 200 and 206 share a level and outnumber the 40s: every pixel gets their average.
        int[] px = run(new OilsFilter(), 3, 3, grey(200), grey(40), grey(206), grey(40), grey(200),
                grey(40), grey(206), grey(40), grey(200));
        for (int p : px) {
            // The five light values average 202: (3 × 200 + 2 × 206) / 5 = 1012 / 5 = 202.4.
            assertEquals(grey(202), p);
        }
    }
}
