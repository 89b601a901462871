/*
 * Robolectric tests that open the crop screen from a MainActivity holding the 200 x 100
 * four-colour picture, move its crop bars with synthetic touches, and check what Done and Cancel
 * leave in the static MainActivity.Original_Bitmap. openCrop starts CropActivity from the very
 * intent MainActivity fired, so extras pass through unchanged. drag turns bitmap pixels into view
 * coordinates, assuming the picture is fitted to the view's width and centred vertically.
 */
package com.obvotia.resizephotofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    static CropActivity openCrop(MainActivity a) {
        a.findViewById(R.id.Crop_radioButton).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /** Drags on the crop view between two points given in bitmap pixels of the 200 x 100 picture. */
    static void drag(CropActivity c, int fromX, int fromY, int toX, int toY) {
        View v = c.findViewById(R.id.ImageView);
        // The scale is view width over the picture's 200 pixels, and top is the empty band above
        // the picture; for example a 400 x 600 view gives scale 2 and top (600 - 200) / 2 = 200.
        double scale = v.getWidth() / 200.0, top = (v.getHeight() - 100 * scale) / 2;
        // The start point is sent twice (down, then a first move), then the midpoint, then the end
        // point as a move and again as the up.
        float[] xs = {fromX, fromX, (fromX + toX) / 2f, toX, toX};
        float[] ys = {fromY, fromY, (fromY + toY) / 2f, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // With scale 2 and top 200, bitmap point (10, 50) becomes view point (20, 300); ceil
            // only matters when the scale leaves a fraction.
            float x = (float) Math.ceil(xs[i] * scale), y = (float) Math.ceil(top + ys[i] * scale);
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, y, 0));
        }
    }

    @Test
    public void dragAndDoneCropsIntoMainActivity() throws Exception {
        MainActivity a = MainActivityTest.picked();
        CropActivity c = openCrop(a);
        Bitmap bars = c.Crop.Bmp;
        assertEquals(Color.RED, bars.getPixel(10, 50));

        // Drags the left bar from column 10 to 94; the bars bitmap then shows red at 94 and is
        // transparent at 10.
        drag(c, 10, 50, 94, 50);
        assertEquals(94, c.Crop.LeftBar_X);
        assertEquals(Color.RED, bars.getPixel(94, 50));
        assertEquals(0, Color.alpha(bars.getPixel(10, 50)));
        // Drags the bottom bar 45 pixels past the picture's bottom; the test expects it to stop at
        // 100, the picture height.
        drag(c, 150, 95, 150, 140);
        assertEquals(100, c.Crop.BottomBar_Y);

        c.findViewById(R.id.CropDone_Button).performClick();
        // Runs work posted to the main looper, so the crop result is in place before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.isFinishing());
        Bitmap b = MainActivity.Original_Bitmap;
        assertEquals(100, b.getWidth());
        assertEquals(94, b.getHeight());
        assertEquals(MainActivityTest.GREEN, b.getPixel(0, 0));
        assertEquals(MainActivityTest.YELLOW, b.getPixel(99, 93));
        assertTrue(a.findViewById(R.id.save_button).isEnabled());
        assertFalse(a.findViewById(R.id.resize_button).isEnabled());
        // List entry 9 is 10 percent of the new 100 x 94 picture: 94 * 0.1 = 9.4 is shown as 9.
        assertEquals("10 Percent (10 x 9)", ((Spinner) a.findViewById(R.id.dimensions_spinner)).getAdapter().getItem(9));
    }

    @Test
    public void cancelLeavesImageAndDoneUntouchedKeepsIt() throws Exception {
        MainActivity a = MainActivityTest.picked();
        Bitmap before = MainActivity.Original_Bitmap;
        CropActivity c = openCrop(a);
        drag(c, 10, 50, 60, 50);
        c.findViewById(R.id.CropCancel_Button).performClick();
        assertTrue(c.isFinishing());
        // assertSame checks that Cancel leaves the very same bitmap object, not only an equal one.
        assertSame(before, MainActivity.Original_Bitmap);

        // Moves the selection off the Crop radio button before openCrop clicks it again.
        a.Manual_Radio_Button.performClick();
        c = openCrop(a);
        // Done with no drag keeps the whole 200 x 100 picture.
        c.findViewById(R.id.CropDone_Button).performClick();
        assertEquals(200, MainActivity.Original_Bitmap.getWidth());
        assertEquals(100, MainActivity.Original_Bitmap.getHeight());
    }
}
