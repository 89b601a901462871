/*
 * Robolectric tests that drive MainActivity through its menu, radio buttons, text fields and
 * activity results, and check the static bitmaps it keeps: Original_Bitmap for the picked or
 * turned picture and ChooseBackground_Bitmap for the resized one. picture writes a 200 x 100 PNG
 * with one colour per quadrant, so one pixel read per quadrant shows how a rotate, flip or fit
 * moved the image. start grants storage permission and builds the activity; pick answers the
 * gallery request with a file. type and size feed keys the way a user would. Because the bitmaps
 * are static, each test first picks a fresh picture.
 */
package com.obvotia.resizephotofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The four quadrant colours of the test picture, also used by CropActivityTest.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    /** A 200 x 100 picture: red, green on top; blue, yellow below. */
    static File picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // Left half is x < 100 and top half is y < 50: red top-left, green top-right, blue
                // bottom-left, yellow bottom-right.
                b.setPixel(x, y, y < 50 ? (x < 100 ? RED : GREEN) : (x < 100 ? BLUE : YELLOW));
            }
        }
        // Each call rewrites the same file in the cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static MainActivity start() {
        // Granting before build keeps the activity from asking; the first test builds without this
        // and expects the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the file through the menu, the gallery answering with it. */
    static void pick(MainActivity a, File f) {
        shadowOf(a).clickMenuItem(R.id.action_pick_image);
        // The pick request must be a gallery pick on external images; the reply carries a file URI
        // in place of a content URI.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.intent.getData());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Runs main-looper work queued while the result was handled, such as decoding.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity picked() throws Exception {
        MainActivity a = start();
        pick(a, picture());
        return a;
    }

    /** Types digits, and Enter for '\n', as key presses. */
    static void type(View v, String keys) {
        for (char c : keys.toCharArray()) {
            // Only digits and newline are meant; '5' gives KEYCODE_0 + 5, that is KEYCODE_5.
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Both down and up are sent because the percent field fills the sizes on key up and
            // resizes on Enter.
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replaces the width and height, then presses Enter in the height field. */
    static void size(Activity a, String width, String height) {
        // setText sends no key events, so only the Enter typed afterwards starts the resize.
        edit(a, R.id.width_edittextView).setText(width);
        edit(a, R.id.height_edittextView).setText(height);
        type(edit(a, R.id.height_edittextView), "\n");
    }

    static EditText edit(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The resized image that the tests inspect after each resize.
     */
    static Bitmap shown() {
        return MainActivity.ChooseBackground_Bitmap;
    }

    @Test
    public void startShowsMenuHidesSizeControlsAndAsksPermission() {
        // Built without start(), so no permission is granted and the activity must request it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals(6, toolbar.getMenu().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_rotate_custom));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.radioGroup).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.width_edittextView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.resize_button).getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickShowsImageSizesAndList() throws Exception {
        MainActivity a = start();
        // Touching the image view starts the same gallery pick as the menu.
        a.findViewById(R.id.ImageView).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals("Orig Width:\n200", ((TextView) a.findViewById(R.id.width_textView)).getText().toString());
        assertEquals("Orig Height:\n100", ((TextView) a.findViewById(R.id.height_textView)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.radioGroup).getVisibility());
        assertTrue(a.Manual_Radio_Button.isChecked());
        Spinner spinner = a.findViewById(R.id.dimensions_spinner);
        assertEquals(20, spinner.getAdapter().getCount());
        // Entry 1 is a fixed size; entry 11 is 25 percent of 200 x 100, that is 50 x 25.
        assertEquals("114 x 114", spinner.getAdapter().getItem(1));
        assertEquals("25 Percent (50 x 25)", spinner.getAdapter().getItem(11));
        assertEquals(200, MainActivity.Original_Bitmap.getWidth());
        // The crop working file lies directly in the app's data directory.
        assertEquals(a.getApplicationInfo().dataDir, new File(MainActivity.Crop_File_Path).getParent());
    }

    @Test
    public void fileInfoShowsPathAndSize() throws Exception {
        MainActivity a = picked();
        shadowOf(a).clickMenuItem(R.id.action_file_info);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("File Info", dialog.getTitle().toString());
        // The message begins with the path, a blank line, then the size; the test checks only that
        // prefix.
        assertTrue(dialog.getMessage().toString().startsWith(MainActivity.Crop_File_Path + "\n\nwidth: 200\nheight: 100"));
    }

    @Test
    public void rotateTurnsImage90AndRedoesPendingResize() throws Exception {
        MainActivity a = picked();
        shadowOf(a).clickMenuItem(R.id.action_rotate);
        Bitmap b = MainActivity.Original_Bitmap;
        // A 90 degree clockwise turn makes the picture 100 x 200: blue, once bottom-left, is now
        // top-left and red top-right.
        assertEquals(100, b.getWidth());
        assertEquals(200, b.getHeight());
        assertEquals(BLUE, b.getPixel(10, 10));
        assertEquals(RED, b.getPixel(90, 10));

        // Sets a 50 x 50 size, then turns back to 200 x 100, and the resize is redone: the
        // picture, now yellow top-left after two turns, fits as 50 x 25 from row 12.5, so (5, 20)
        // maps to picture row (20 - 12.5) / 0.25 = 30, in the top half, which is yellow.
        size(a, "50", "50");
        shadowOf(a).clickMenuItem(R.id.action_rotate);
        assertEquals(200, MainActivity.Original_Bitmap.getWidth());
        assertEquals(YELLOW, shown().getPixel(5, 20));
    }

    @Test
    public void flipsMirrorImage() throws Exception {
        MainActivity a = picked();
        shadowOf(a).clickMenuItem(R.id.action_flip_horizontal);
        // A horizontal flip swaps left and right; the vertical flip then swaps top and bottom, so
        // after both, top-left is yellow.
        assertEquals(GREEN, MainActivity.Original_Bitmap.getPixel(10, 10));
        assertEquals(RED, MainActivity.Original_Bitmap.getPixel(190, 10));
        shadowOf(a).clickMenuItem(R.id.action_flip_vertical);
        assertEquals(YELLOW, MainActivity.Original_Bitmap.getPixel(10, 10));
        assertEquals(RED, MainActivity.Original_Bitmap.getPixel(190, 90));
    }

    @Test
    public void customRotateStartsFromFirstImageAndCancelReturns() throws Exception {
        MainActivity a = picked();
        // Flips first, so the colour after a 180 degree custom turn shows which image it started
        // from: from the picked picture top-left is yellow, from the flipped one it would be blue.
        shadowOf(a).clickMenuItem(R.id.action_flip_horizontal);
        shadowOf(a).clickMenuItem(R.id.action_rotate_custom);
        assertEquals(View.GONE, a.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.RotateCustom_layout).getVisibility());
        ViewGroup panel = a.findViewById(R.id.RotateCustom_layout);
        // Panel children are reached by index, so these clicks depend on the layout's child order:
        // child 1 turns, child 2 turns and asks to save, child 3 closes.
        panel.getChildAt(1).performClick();
        panel.getChildAt(2).performClick();
        assertEquals("Please Enter Degrees", ShadowToast.getTextOfLatestToast());
        // With no degrees entered, no save request is started and the panel stays open.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, panel.getVisibility());
        type(edit(a, R.id.degrees_edittextView), "180");
        panel.getChildAt(1).performClick();
        assertEquals(YELLOW, MainActivity.Original_Bitmap.getPixel(10, 10));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout).getVisibility());

        shadowOf(a).clickMenuItem(R.id.action_rotate_custom);
        // Cleared first because type appends to the text already there.
        edit(a, R.id.degrees_edittextView).setText("");
        type(edit(a, R.id.degrees_edittextView), "90");
        panel.getChildAt(2).performClick();
        // 90 degrees turns the 200 x 100 picture to 200 high, and child 2 then starts a
        // create-document request.
        assertEquals(200, MainActivity.Original_Bitmap.getHeight());
        Intent save = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());

        shadowOf(a).clickMenuItem(R.id.action_rotate_custom);
        panel.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.RotateCustom_layout).getVisibility());
    }

    @Test
    public void manualResizeFitsCentredOnTransparent() throws Exception {
        MainActivity a = picked();
        // Fitting 200 x 100 into 100 x 100 scales by 0.5 to 100 x 50, centred in rows 25 to 74:
        // row 10 is transparent, (10, 30) red and (90, 70) yellow.
        size(a, "100", "100");
        Bitmap b = shown();
        assertEquals(100, b.getWidth());
        assertEquals(100, b.getHeight());
        assertEquals(0, Color.alpha(b.getPixel(50, 10)));
        assertEquals(RED, b.getPixel(10, 30));
        assertEquals(YELLOW, b.getPixel(90, 70));
        assertEquals(View.VISIBLE, a.findViewById(R.id.save_button).getVisibility());
    }

    @Test
    public void skewResizeStretches() throws Exception {
        MainActivity a = picked();
        a.findViewById(R.id.skew_radioButton).performClick();
        // Width is typed as keys and height set directly, then the resize button is clicked in
        // place of Enter.
        edit(a, R.id.width_edittextView).setText("");
        type(edit(a, R.id.width_edittextView), "100");
        edit(a, R.id.height_edittextView).setText("100");
        a.findViewById(R.id.resize_button).performClick();
        Bitmap b = shown();
        assertEquals(100, b.getHeight());
        // Skew fills all 100 x 100 with no empty band, so row 5 is already picture.
        assertEquals(RED, b.getPixel(10, 5));
        assertEquals(YELLOW, b.getPixel(90, 95));
        // A flip also changes the shown resized image: green is now at (10, 5).
        shadowOf(a).clickMenuItem(R.id.action_flip_horizontal);
        assertEquals(GREEN, shown().getPixel(10, 5));
    }

    @Test
    public void percentFillsSizesOnKeyUpAndResizesOnEnter() throws Exception {
        MainActivity a = picked();
        a.findViewById(R.id.Percent_radioButton).performClick();
        EditText percent = edit(a, R.id.percent_edittextView);
        // On key up, 50 percent of 200 x 100 fills the fields with 100 and 50; Enter then resizes.
        type(percent, "50");
        assertEquals("100", edit(a, R.id.width_edittextView).getText().toString());
        assertEquals("50", edit(a, R.id.height_edittextView).getText().toString());
        type(percent, "\n");
        assertEquals(100, shown().getWidth());
        assertEquals(50, shown().getHeight());
        assertEquals("100 x 50", ((TextView) a.findViewById(R.id.percent_dimensions_textView)).getText().toString());
    }

    @Test
    public void listEntryResizesToItsSize() throws Exception {
        MainActivity a = picked();
        a.findViewById(R.id.List_radioButton).performClick();
        Spinner spinner = a.findViewById(R.id.dimensions_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        spinner.setSelection(2);
        // Runs the spinner's queued selection callback; entry 2 resizes to 180 x 120.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180, shown().getWidth());
        assertEquals(120, shown().getHeight());
    }

    @Test
    public void saveWritesResizedPngToChosenDocument() throws Exception {
        MainActivity a = picked();
        size(a, "100", "100");
        a.findViewById(R.id.save_button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        assertEquals("image/png", r.intent.getType());
        String name = r.intent.getStringExtra(Intent.EXTRA_TITLE);
        // The suggested name is Resize, digits and .png; it is passed as the assertion message if
        // it fails.
        assertTrue(name, name.matches("Resize\\d+\\.png"));

        File doc = new File(a.getCacheDir(), "saved.png");
        // The chosen document must exist before the result arrives, as it is opened by its URI for
        // writing.
        doc.createNewFile();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("saved " + name, ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(doc.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(RED, saved.getPixel(2, 30));
        // The saved PNG keeps the transparent band above the fitted picture.
        assertEquals(0, Color.alpha(saved.getPixel(50, 10)));
        // After saving, the test expects the shown bitmap to be black at (2, 50).
        assertEquals(Color.BLACK, shown().getPixel(2, 50));
    }

    @Test
    public void errorsAreToasted() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_rotate);
        // Any image action before a pick only shows this toast.
        assertEquals("Please pick an image first", ShadowToast.getTextOfLatestToast());

        File text = new File(a.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture".getBytes());
        }
        pick(a, text);
        // A file that does not decode as an image leaves the size controls hidden.
        assertEquals("Couldn't upload image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.radioGroup).getVisibility());

        pick(a, picture());
        edit(a, R.id.width_edittextView).setText("");
        a.findViewById(R.id.resize_button).performClick();
        assertEquals("Please Enter Width and Height", ShadowToast.getTextOfLatestToast());
        // A zero width is refused; 1 x 1 is the smallest size accepted.
        size(a, "0", "50");
        assertEquals("Width and Height must be at least 1", ShadowToast.getTextOfLatestToast());
        size(a, "1", "1");
        assertEquals(1, shown().getWidth());
        a.findViewById(R.id.Percent_radioButton).performClick();
        a.findViewById(R.id.resize_button).performClick();
        assertEquals("Please Enter Percent", ShadowToast.getTextOfLatestToast());
        // 0 percent of 200 x 100 gives 0 x 0, refused with the same message as a zero width.
        type(edit(a, R.id.percent_edittextView), "0\n");
        assertEquals("Width and Height must be at least 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsSwapWithLayoutWhenOnlineAndStopAtDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        View layout = a.findViewById(R.id.layout), ad = a.findViewById(R.id.adView5);
        // The ad view shows "Ad", the text loadAd sets, so an ad was requested at start.
        assertEquals("Ad", ((TextView) ad).getText().toString());
        // Timeline from start: at 24.5 s the small ad is hidden, at 25.5 s the main layout is
        // hidden with both ads shown, at 27.5 s the layout is back and the small ad hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(24_500));
        assertEquals(View.GONE, ad.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, ad.getVisibility());
        controller.destroy();
        // After destroy, a further 30 s of timers leave Counter_for_layout at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, a.Counter_for_layout);
    }

    @Test
    public void noAdsWhenOffline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network: no ad is requested, so its text stays empty and the layout stays
        // visible after 30 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = start();
        assertEquals("", ((TextView) a.findViewById(R.id.adView)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout).getVisibility());
    }
}
