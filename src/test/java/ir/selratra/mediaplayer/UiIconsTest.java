/*
 * Draws each icon kind in black into a 24 by 24 bitmap and compares the resulting pixel strings.
 * The test passes when the kinds from PHONE through CHEVRON, plus a blank image, give eight
 * distinct strings, and when an unknown kind draws the same as CHEVRON.
 */
package ir.selratra.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiIconsTest {
    private static String pixels(int kind) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        UiIcons icon = new UiIcons(kind, 0xFF000000);
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(bitmap));
        int[] pixels = new int[24 * 24];
        bitmap.getPixels(pixels, 0, 24, 0, 0, 24, 24);
        return Arrays.toString(pixels);
    }

    @Test public void eachKindStrokesItsOwnShapeAndOthersTheChevron() {
        // Seeded with the blank image, so a kind that draws nothing collides with it and lowers
        // the count.
        Set<String> shapes = new HashSet<>(Arrays.asList(Arrays.toString(new int[24 * 24])));
        for (int kind = UiIcons.PHONE; kind <= UiIcons.CHEVRON; kind++) shapes.add(pixels(kind));
        assertEquals(8, shapes.size());
        // 42 stands for any kind UiIcons doesn't define.
        assertEquals(pixels(UiIcons.CHEVRON), pixels(42));
    }
}
