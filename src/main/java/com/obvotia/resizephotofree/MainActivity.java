/*
 * Lets the user pick a photo, turn or mirror it, resize it to typed, listed or percentage
 * dimensions, and save the result as a PNG. A pick comes back through onActivityResult, which
 * copies the image into app storage, decodes it into the static Original_Bitmap and fills the size
 * list. Every resize reads Original_Bitmap and draws into ChooseBackground_Bitmap, which the image
 * view shows and the save path writes. Flips and 90-degree turns replace Original_Bitmap and redo
 * a pending resize, while custom angles start from RotateCustom_Original_Bitmap. On Android P and
 * later, saving waits for a document picker whose answer returns through onActivityResult; earlier
 * versions write straight to the Download folder. A self-restarting one-second timer swaps the
 * main layout for the ad views on a fixed cycle.
 */
package com.obvotia.resizephotofree;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity {

    /**
     * Ad views are looked up and loaded in Set_Up_Ad only when the online check passes;
     * Set_Up_Ad_Timer assumes mAdView, mAdView4 and mAdView5 have already been found.
     */
    private AdView mAdView, mAdView3, mAdView4, mAdView5;
    private AdView banner_AdView;

    static ImageView MyImageView;
    EditText Width_EditText;
    EditText Height_EditText;
    EditText Percent_EditText;
    TextView Percent_TextView;
    TextView Percent_Dimensions_TextView;
    TextView Width_TextView;
    TextView Height_TextView;
    static Button Save_Button;
    static Button Resize_Button;
    /**
     * Result of the latest resize. SaveImage_Routine saves it and Add_Image_To_Gallery draws on it
     * through ChooseBackground_Canvas, so the canvas must always wrap this same bitmap.
     */
    static Bitmap ChooseBackground_Bitmap;
    static Canvas ChooseBackground_Canvas;
    /**
     * Working image, replaced by each load, flip, 90-degree turn and custom rotation. Every resize
     * and percentage reads it, and the static percentage helpers need it to be non-null.
     */
    static Bitmap Original_Bitmap;
    /**
     * Bitmap as decoded on load; only the custom-angle routines read it, so their angles are
     * measured from the loaded orientation.
     */
    static Bitmap RotateCustom_Original_Bitmap;
    /**
     * Scratch bitmap that the fit routine overwrites while scaling the image into the target size.
     */
    Bitmap Modified_Original_Bitmap;
    /**
     * Request codes that onActivityResult uses to tell an image pick from a save-location pick.
     */
    private static int LOAD_IMAGE_RESULTS = 1;
    private static int SAVE_IMAGE_RESULTS = 2;
    Spinner spinner;
    static ArrayAdapter<String> adapter;
    /**
     * Path of the app-private copy of the current image, set after each successful load.
     */
    static String Crop_File_Path;
    LinearLayout Main_Layout;
    LinearLayout RotateCustom_Layout;
    EditText Degrees_edittextView;

    // Image and file name waiting for the save-document result
    Bitmap Bmp_OnActivity;
    String fname_OnActivity;

    /**
     * Timer counters: the layout stays for Max_Count_for_layout ticks (25), then the ads for
     * Max_Count_for_ad ticks (2).
     */
    int Counter_for_layout = 0;
    int Counter_for_ad = 0;
    int Max_Count_for_layout = 25;
    int Max_Count_for_ad = 2;
    boolean Ok_To_Load_Banner_Ad = true; //for first time loading banner ad in set_up_Ad_Timer
    /**
     * True while the ad views are shown and layout1 is hidden.
     */
    boolean Ad_Visible = false;
    RelativeLayout layout1;
    CountDownTimer Set_Up_Ad_Timer_Page;
    /**
     * Each timer run lasts Default_Timer_Value seconds (1 × 1000 = 1000 ms); the 1 ms interval
     * only drives onTick, which does nothing.
     */
    int Default_Timer_Value = 1;
    final long Timer_StartTime = Default_Timer_Value * 1000;
    final long Timer_Interval = 1;
    /**
     * Running angle for Rotate_Routine_45, stepping by 45 and wrapping to 0 at 360.
     */
    int Custom_Degrees = 0;

    /**
     * Paint for pasting the scaled image. Add_Image_To_Gallery later switches it to a black
     * 20-pixel stroke for the frame it draws, and the same paint is used again for later pastes.
     */
    Paint Paste_p = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set after the first successful load; it gates the menu actions that need an image and stops
     * the on-screen tap from reopening the picker.
     */
    boolean Picked_Image = false;
    boolean Skew = false;
    /**
     * Position in the 90, 180, 270, 0 cycle of Rotate_Degrees.
     */
    int Rotate_Degrees_Index = 0;
    int Max_Rotate_Degrees_Index = 3;
    boolean Image_Has_Been_Resized = false;
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    AlertDialog alertDialog;
    RadioButton Manual_Radio_Button;
    RadioButton Percent_Radio_Button;
    RadioButton Skew_Radio_Button;
    RadioGroup radio_group;

    /**
     * Header facts about the loaded file, shown by the File Info menu item.
     */
    String raw_original_filePath;
    int raw_original_imageHeight;
    int raw_original_imageWidth;

    /**
     * Loads the ad views and starts the swap timer only when the online check passes. Offline, no
     * ad view is looked up and the timer is never built, so onDestroy finds Set_Up_Ad_Timer_Page
     * null.
     */
    public void Set_Up_Ad() {

        boolean isOnline = AppStatus.getInstance(this).isOnline();
        if (isOnline) {

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Only the first ad view gets a listener; its toasts report each ad event to the user.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Toast.makeText(getApplicationContext(), "Ad Failed to load",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Toast.makeText(getApplicationContext(), "Ad Opened",
                            Toast.LENGTH_SHORT).show();
                } //onAdOpened

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    Toast.makeText(getApplicationContext(),
                            "Ad Left Application", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to
                    // return
                    // to the app after tapping on an ad.
                    Toast.makeText(getApplicationContext(), "Ad Closed",
                            Toast.LENGTH_SHORT).show();
                }

            }); //set_adlistener

            //*****************************************************************************************************

            mAdView4 = findViewById(R.id.adView4);
            AdRequest adRequest4 = new AdRequest.Builder().build();
            mAdView4.loadAd(adRequest4);

            //*****************************************************************************************************

            mAdView5 = findViewById(R.id.adView5);
            AdRequest adRequest5 = new AdRequest.Builder().build();
            mAdView5.loadAd(adRequest5);

            Set_Up_Ad_Timer();
        } //isOnline

    } //Set_Up_Ad

    /**
     * The ad views start hidden and the layout shown. The counters keep their current values
     * rather than being reset here.
     */
    public void Set_Up_Ad_Timer() {

        layout1 = findViewById(R.id.layout);
        mAdView.setVisibility(View.GONE);
        mAdView4.setVisibility(View.GONE);
        mAdView5.setVisibility(View.GONE);
        Ad_Visible = false;

        // A CountDownTimer that restarts itself from onFinish acts as a repeating one-second tick
        // on the main thread, so the view changes below run on the UI thread.
        Set_Up_Ad_Timer_Page = new CountDownTimer(Timer_StartTime, Timer_Interval) {
            public void onTick(long millisUntilFinished) {
            } //onTick

            public void onFinish() {

                // Ok_To_Load_Banner_Ad is cleared at the first tick and is not set again here.
                if (Ok_To_Load_Banner_Ad == true) {
                    Ok_To_Load_Banner_Ad = false;
                }

                //if currently showing ad, count until it is time to switch back to the layout
                if (Ad_Visible) {
                    Counter_for_ad += 1;

                    // Ad phase: after Max_Count_for_ad ticks, about two seconds, the ads are
                    // hidden and layout1 comes back.
                    if (Counter_for_ad == Max_Count_for_ad) {
                        Counter_for_ad = 0;
                        mAdView.setVisibility(View.GONE);
                        mAdView4.setVisibility(View.GONE);
                        mAdView5.setVisibility(View.GONE);
                        Ad_Visible = false;

                        layout1.setVisibility(View.VISIBLE);
                    }
                }// if
                else {
                    //if currently showing layout then the timer determines either we should show ad now, or continue showing layout
                    Counter_for_layout += 1;

                    // Layout phase: on the 25th tick, about 25 seconds, layout1 is replaced by the
                    // ads and the counter resets for the next round.
                    if (Counter_for_layout == Max_Count_for_layout)
                    {
                        Counter_for_layout = 0;

                        mAdView.setVisibility(View.VISIBLE);
                        mAdView4.setVisibility(View.VISIBLE);
                        mAdView5.setVisibility(View.VISIBLE);
                        Ad_Visible = true;
                        layout1.setVisibility(View.GONE);
                    }
                } //else

                // Restarting here makes the timer repeat for as long as the activity runs.
                // onDestroy cancels it.
                start();

            } //onFinish
        }; //Set_Up_Ad_TimerPage decl

        Set_Up_Ad_Timer_Page.start();

    } //Set_Up_Ad_Timer

    @Override
    public void onDestroy() {
        AppStatus.getInstance(this).isOnline();
        // Null when the device was offline at creation. Cancelling stops the self-restarting loop
        // before the activity goes away.
        if (Set_Up_Ad_Timer_Page != null) {
            Set_Up_Ad_Timer_Page.cancel();
        }
        super.onDestroy();
    } //onDestroy

    /**
     * Turns a spinner position into width and height text and resizes at once. Positions must
     * match the order in Fill_Spinner_Array_Adapter: 0 is the header, 1 to 8 are fixed sizes, and
     * 9 to 19 are 10 to 90 percent of the current Original_Bitmap. Position 0 leaves the fields
     * untouched, so resetting the spinner to its header never starts a resize.
     */
    public void Dimensions_Chosen_From_List_Routine(int pos) {

        String fixed = "1920";
        String fixed2 = "720";

        if (pos == 1) {
            fixed = "114";
            fixed2 = "114";
        } else {

            if (pos == 2) {
                fixed = "180";
                fixed2 = "120";
            } else {

                if (pos == 3) {
                    fixed = "512";
                    fixed2 = "512";
                } else {

                    if (pos == 4) {
                        fixed = "640";
                        fixed2 = "260";
                    } else {

                        if (pos == 5) {
                            fixed = "1024";
                            fixed2 = "500";
                        } else {

                            if (pos == 6) {
                                fixed = "1280";
                                fixed2 = "720";
                            } else {

                                if (pos == 7) {
                                    fixed = "1920";
                                    fixed2 = "720";
                                } else {

                                    if (pos == 8) {
                                        fixed = "1920";
                                        fixed2 = "1080";
                                    } else {

                                        if (pos == 9) {
                                            // Percent entries are recomputed from the current
                                            // Original_Bitmap and truncated: 50 percent of 1001 x
                                            // 751 gives 500 x 375.
                                            int width = Get_Width_By_Percent(10);
                                            int height = Get_Height_By_Percent(10);
                                            fixed = String.valueOf(width);
                                            fixed2 = String.valueOf(height);
                                        } else {

                                            if (pos == 10) {
                                                int width = Get_Width_By_Percent(20);
                                                int height = Get_Height_By_Percent(20);
                                                fixed = String.valueOf(width);
                                                fixed2 = String.valueOf(height);
                                            } else {

                                                if (pos == 11) {
                                                    int width = Get_Width_By_Percent(25);
                                                    int height = Get_Height_By_Percent(25);
                                                    fixed = String.valueOf(width);
                                                    fixed2 = String.valueOf(height);
                                                } else {

                                                    if (pos == 12) {
                                                        int width = Get_Width_By_Percent(30);
                                                        int height = Get_Height_By_Percent(30);
                                                        fixed = String.valueOf(width);
                                                        fixed2 = String.valueOf(height);
                                                    } else {

                                                        if (pos == 13) {
                                                            int width = Get_Width_By_Percent(40);
                                                            int height = Get_Height_By_Percent(40);
                                                            fixed = String.valueOf(width);
                                                            fixed2 = String.valueOf(height);
                                                        } else {

                                                            if (pos == 14) {
                                                                int width = Get_Width_By_Percent(50);
                                                                int height = Get_Height_By_Percent(50);
                                                                fixed = String.valueOf(width);
                                                                fixed2 = String.valueOf(height);
                                                            } else {

                                                                if (pos == 15) {
                                                                    int width = Get_Width_By_Percent(60);
                                                                    int height = Get_Height_By_Percent(60);
                                                                    fixed = String.valueOf(width);
                                                                    fixed2 = String.valueOf(height);
                                                                } else {

                                                                    if (pos == 16) {
                                                                        int width = Get_Width_By_Percent(70);
                                                                        int height = Get_Height_By_Percent(70);
                                                                        fixed = String.valueOf(width);
                                                                        fixed2 = String.valueOf(height);
                                                                    } else {

                                                                        if (pos == 17) {
                                                                            int width = Get_Width_By_Percent(75);
                                                                            int height = Get_Height_By_Percent(75);
                                                                            fixed = String.valueOf(width);
                                                                            fixed2 = String.valueOf(height);
                                                                        } else {

                                                                            if (pos == 18) {
                                                                                int width = Get_Width_By_Percent(80);
                                                                                int height = Get_Height_By_Percent(80);
                                                                                fixed = String.valueOf(width);
                                                                                fixed2 = String.valueOf(height);
                                                                            } else {

                                                                                if (pos == 19) {
                                                                                    int width = Get_Width_By_Percent(90);
                                                                                    int height = Get_Height_By_Percent(90);
                                                                                    fixed = String.valueOf(width);
                                                                                    fixed2 = String.valueOf(height);
                                                                                } else {
                                                                                    // No list entry lies past 19; these blanks are never
                                                                                    // applied because of the range test below.
                                                                                    fixed = "";
                                                                                    fixed2 = "";
                                                                                }
                                                                            }

                                                                        }

                                                                    }

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }
                        }
                    }
                }
            }
        } //else

        // The percent text is cleared so it does not describe a size the fields no longer hold.
        // ResizeImageRoutine then honours the skew choice.
        if (pos > 0 && pos <= 19) {
            Width_EditText.setText(fixed);
            Height_EditText.setText(fixed2);
            Percent_EditText.setText("");
            ResizeImageRoutine();
        }
    } //public void

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MyImageView = findViewById(R.id.ImageView);

        // Listeners set here reach Save_Button and Resize_Button, which are looked up further
        // down; this works because the listeners only run after onCreate has finished.
        Width_EditText = findViewById(R.id.width_edittextView);
        // Any key press hides Save, since the shown result no longer matches the fields. The
        // listener runs before the field applies the key, so the emptiness test sees the text as
        // it stood before this keystroke. Enter resizes and is consumed; other keys return false
        // so the field still edits normally.
        Width_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    Save_Button.setVisibility(View.INVISIBLE);

                    if (Width_EditText.getText().toString().equals("") || Height_EditText.getText().toString().equals(""))
                    {
                         Resize_Button.setEnabled(true);
                         Resize_Button.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        Resize_Button.setEnabled(true);
                        Resize_Button.setVisibility(View.VISIBLE);
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                ResizeImageRoutine();
                                return true;
                            default:
                                break;
                        }
                    }

                }
                return false;
            }
        });
        // When the field gains focus, Resize reappears only if both fields hold text and no
        // unsaved result is showing (Save invisible).
        Width_EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    if (!Width_EditText.getText().toString().equals("") && !Height_EditText.getText().toString().equals(""))
                    {
                        if (Save_Button.getVisibility() == View.INVISIBLE)
                        {
                            Resize_Button.setEnabled(true);
                            Resize_Button.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        Height_EditText = findViewById(R.id.height_edittextView);
        // Mirrors the width listener: key presses hide Save, both fields must be non-empty for
        // Resize to show, and Enter resizes.
        Height_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    Save_Button.setVisibility(View.INVISIBLE);

                    if (Width_EditText.getText().toString().equals("") || Height_EditText.getText().toString().equals(""))
                    {
                        Resize_Button.setEnabled(true);
                        Resize_Button.setVisibility(View.INVISIBLE);
                    }
                    else
                    {

                        if ((event.getAction() == KeyEvent.ACTION_DOWN))
                        {
                            Resize_Button.setEnabled(true);
                            Resize_Button.setVisibility(View.VISIBLE);
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    ResizeImageRoutine();
                                    return true;
                                default:
                                    break;
                            }
                        }

                    }
                }
                return false;
            }
        });
        Height_EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    if (!Width_EditText.getText().toString().equals("") && !Height_EditText.getText().toString().equals(""))
                    {
                        if (Save_Button.getVisibility() == View.INVISIBLE)
                        {
                            Resize_Button.setEnabled(true);
                            Resize_Button.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        Percent_EditText = findViewById(R.id.percent_edittextView);
        // Save hides on key down, but the emptiness test runs on both down and up events. On key
        // up the fields are recomputed from the percent. On Enter the resize uses the width and
        // height left there by the previous key up, goes through the ratio-keeping
        // Resize_Image_Routine whatever the skew choice, and the size is shown as text such as 500
        // x 375.
        Percent_EditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    Save_Button.setVisibility(View.INVISIBLE);
                }
                if (Percent_EditText.getText().toString().equals(""))
                {
                    Resize_Button.setEnabled(true);
                    Resize_Button.setVisibility(View.INVISIBLE);
                }
                else
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        Resize_Button.setEnabled(true);
                        Resize_Button.setVisibility(View.VISIBLE);
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                Resize_Image_Routine();
                                Save_Button.setVisibility(View.VISIBLE);
                                Resize_Button.setEnabled(false);
                                Resize_Button.setVisibility(View.INVISIBLE);

                                String dims = Width_EditText.getText().toString().concat(" x ").concat(Height_EditText.getText().toString());
                                Percent_Dimensions_TextView.setText(dims);
                                Percent_Dimensions_TextView.setVisibility(View.VISIBLE);
                                return true;
                            default:
                                break;
                        }
                    }
                    else
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Get_Dimensions_By_Percent parses the percent text, so this path relies
                        // on the non-empty test above; non-numeric text would make parseInt throw.
                        Get_Dimensions_By_Percent();
                        if (Save_Button.getVisibility() == View.INVISIBLE)
                        {
                            Resize_Button.setEnabled(true);
                            Resize_Button.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        Percent_EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    if (!Percent_EditText.getText().toString().equals(""))
                    {
                        if (Save_Button.getVisibility() == View.INVISIBLE)
                        {
                            Resize_Button.setEnabled(true);
                            Resize_Button.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        Percent_TextView = findViewById(R.id.percent_textView);
        Percent_Dimensions_TextView = findViewById(R.id.percent_dimensions_textView);

        Width_TextView = findViewById(R.id.width_textView);
        Height_TextView = findViewById(R.id.height_textView);

        Resize_Button = findViewById(R.id.resize_button);

        Save_Button = findViewById(R.id.save_button);

        Manual_Radio_Button = findViewById(R.id.Manual_radioButton);
        Percent_Radio_Button = findViewById(R.id.Percent_radioButton);
        Skew_Radio_Button = findViewById(R.id.skew_radioButton);
        radio_group = findViewById(R.id.radioGroup);
        // Each mode switch first resets the inputs and shows the unresized Original_Bitmap, then
        // reveals only the chosen mode's controls. Resize stays hidden until the user edits or
        // focuses a field.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SetUp_RadioGroup_UI(); //reset visibility of the input elements, save button and resize button

                Resize_Button.setVisibility(View.INVISIBLE);

                // List mode opens the spinner at once and points it at the header, which
                // Dimensions_Chosen_From_List_Routine ignores, so nothing resizes until a real
                // size is picked.
                if (checkedId == R.id.List_radioButton) {

                    Skew_Radio_Button.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.performClick(); //force open up the spinner options
                    spinner.setSelection(0); //force to show first option aka default

                } else if (checkedId == R.id.Percent_radioButton) {
                    Percent_EditText.setVisibility(View.VISIBLE);
                    Percent_EditText.setText("");
                    Percent_EditText.requestFocus();
                    Percent_TextView.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.Manual_radioButton) {

                    Skew_Radio_Button.setVisibility(View.VISIBLE);

                    Width_TextView.setVisibility(View.VISIBLE);
                    Height_TextView.setVisibility(View.VISIBLE);

                    Width_EditText.setVisibility(View.VISIBLE);
                    Height_EditText.setVisibility(View.VISIBLE);
                    Width_EditText.requestFocus();
                } else if (checkedId == R.id.Crop_radioButton) {
                    Intent intent = new Intent(MainActivity.this, CropActivity.class);
                    startActivity(intent);
                }
            }
        });

        spinner = findViewById(R.id.dimensions_spinner);
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        // The adapter starts empty. Fill_Spinner_Array_Adapter adds the entries once an image is
        // loaded, because the percent labels need Original_Bitmap.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Main_Layout = findViewById(R.id.main_layout);
        RotateCustom_Layout = findViewById(R.id.RotateCustom_layout);
        Degrees_edittextView = findViewById(R.id.degrees_edittextView);

        // One dialog is reused for File Info; its title and message are set again before each
        // show.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage("");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Make_UI_Invisible touches every control found above, so it must run after all the
        // lookups.
        Make_UI_Invisible();

        // Permission is requested before the ads are set up; the answer arrives later and is not
        // awaited here.
        Get_Permission_From_User();
        Set_Up_Ad();
    } //onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int itemId = item.getItemId();

        // Actions other than picking wait for Picked_Image. The transforms need a non-null
        // Original_Bitmap, and File Info needs the fields that Get_Image_Info fills.
        switch (itemId) {

            case R.id.action_pick_image:
                ChooseImage_Routine();
                return true;

            case R.id.action_file_info:
                if (Picked_Image == true) {
                    // The path shown is the app-private copy made on load, not the picked item's
                    // location. Dimensions come from the header read, so later turns and resizes
                    // do not change them.
                    String msg = "".concat(raw_original_filePath).concat("\n\n").concat("width: ").concat(Integer.toString(raw_original_imageWidth)).concat("\n").concat("height: ").concat(Integer.toString(raw_original_imageHeight));
                    String msg2 = "\n\nThe final image you save will have a different name, and may have a different size, and dimensions.";
                    msg = msg.concat(msg2);
                    alertDialog.setTitle("File Info");
                    alertDialog.setMessage(msg);
                    alertDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please pick an image first", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_rotate:
                if (Picked_Image == true) {
                    Rotate_Routine();
                } else {
                    Toast.makeText(getApplicationContext(), "Please pick an image first", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_flip_horizontal:
                if (Picked_Image == true) {
                    Flip_Horizontal_Routine();
                } else {
                    Toast.makeText(getApplicationContext(), "Please pick an image first", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_flip_vertical:
                if (Picked_Image == true) {
                    Flip_Vertical_Routine();
                } else {
                    Toast.makeText(getApplicationContext(), "Please pick an image first", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_rotate_custom:
                if (Picked_Image == true) {
                    // Custom rotation swaps the whole main layout for the rotation panel.
                    // RotateCustom, once degrees are entered, or Cancel_Custom_Rotate swaps it
                    // back.
                    Main_Layout.setVisibility(View.GONE);
                    RotateCustom_Layout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Please pick an image first", Toast.LENGTH_LONG).show();
                }
                return true;

        } //switch

        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry order is the contract with Dimensions_Chosen_From_List_Routine: the header, eight
     * fixed sizes, then eleven percentages, twenty entries for positions 0 to 19. Percent labels
     * are computed from Original_Bitmap at call time, so it must be non-null. clear() first keeps
     * repeated loads from stacking entries.
     */
    public static void Fill_Spinner_Array_Adapter()
    {
        adapter.clear();
        adapter.add("Choose Dimensions below:");
        adapter.add("114 x 114");
        adapter.add("180 x 120");
        adapter.add("512 x 512");
        adapter.add("640 x 260");
        adapter.add("1024 x 500");
        adapter.add("1280 x 720");
        adapter.add("1920 x 720");
        adapter.add("1920 x 1080");
        adapter.add(Get_Adapter_Percent_String(10));
        adapter.add(Get_Adapter_Percent_String(20));
        adapter.add(Get_Adapter_Percent_String(25));
        adapter.add(Get_Adapter_Percent_String(30));
        adapter.add(Get_Adapter_Percent_String(40));
        adapter.add(Get_Adapter_Percent_String(50));
        adapter.add(Get_Adapter_Percent_String(60));
        adapter.add(Get_Adapter_Percent_String(70));
        adapter.add(Get_Adapter_Percent_String(75));
        adapter.add(Get_Adapter_Percent_String(80));
        adapter.add(Get_Adapter_Percent_String(90));
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a label such as 50 Percent (500 x 375) for a 1001 x 751 image, using the same
     * truncating helpers as the list handler.
     */
    public static String Get_Adapter_Percent_String(int percent)
    {
        int width = Get_Width_By_Percent(percent);
        int height = Get_Height_By_Percent(percent);
        return String.valueOf(percent).concat(" Percent (").concat(String.valueOf(width)).concat(" x ").concat(String.valueOf(height)).concat(")");
    }

    /**
     * Asks at run time only on Marshmallow and later, where reading storage needs a runtime grant;
     * earlier versions grant it at install.
     */
    public void Get_Permission_From_User()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                    shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    String permstrings[] = new String[1];
                    permstrings[0] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                    requestPermissions(permstrings, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } //build version
    } //getpermission

    /**
     * Mirrors left to right and replaces Original_Bitmap, so each later resize uses the mirrored
     * image. An enabled Save means a resized result is on screen and unsaved, so the resize is
     * redone to keep it matching; otherwise the plain flipped image stays shown.
     */
    public void Flip_Horizontal_Routine()
    {
        Matrix matrix = new Matrix();
        // A scale of -1 on x about the centre keeps the image in place. createBitmap then bakes
        // the transform into a new bitmap of the same size.
        matrix.postScale(-1, 1, Original_Bitmap.getWidth()/2.0f, Original_Bitmap.getHeight()/2.0f);

        Original_Bitmap = Bitmap.createBitmap(Original_Bitmap, 0, 0, Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), matrix, true);
        MyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MyImageView.setImageBitmap(Original_Bitmap);

        if (Save_Button.isEnabled())
        {
            ResizeImageRoutine();
        }
    }

    /**
     * Same as the horizontal flip with the -1 scale on y, mirroring top to bottom.
     */
    public void Flip_Vertical_Routine()
    {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, Original_Bitmap.getWidth()/2.0f, Original_Bitmap.getHeight()/2.0f);

        Original_Bitmap = Bitmap.createBitmap(Original_Bitmap, 0, 0, Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), matrix, true);
        MyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MyImageView.setImageBitmap(Original_Bitmap);

        if (Save_Button.isEnabled())
        {
            ResizeImageRoutine();
        }
    }

    /**
     * Turns Original_Bitmap 90 degrees clockwise. createBitmap sizes the result to the turned
     * bounds, so 4000 x 3000 becomes 3000 x 4000. Turns build on each other, and four return to
     * the start.
     */
    public void Rotate_Routine() {

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Original_Bitmap = Bitmap.createBitmap(Original_Bitmap, 0, 0, Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), matrix, true);
        MyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MyImageView.setImageBitmap(Original_Bitmap);

        if (Save_Button.isEnabled())
        {
            ResizeImageRoutine();
        }
    }

    /**
     * Click entry point for the rotation panel.
     */
    public void Rotate_Custom(View view) {
        RotateCustom();
    }

    /**
     * Rotates from RotateCustom_Original_Bitmap, the bitmap as first loaded, so repeated custom
     * rotations do not add up. They also discard earlier flips and 90-degree turns. Values of 360
     * or more become 0 rather than wrapping (450 gives 0). Empty text only asks for the degrees.
     */
    public void RotateCustom() {
        String degrees = Degrees_edittextView.getText().toString();
        if (degrees.equals("")) {
            Toast.makeText(getApplicationContext(), "Please Enter Degrees", Toast.LENGTH_LONG).show();
            return;
        }
        // Text that is not a whole number makes Integer.valueOf throw. Negative angles pass the
        // test below and turn the other way.
        int deg = Integer.valueOf(degrees);
        Matrix matrix = new Matrix();
        deg = (deg >= 360) ? 0 : deg;
        matrix.postRotate(deg);
        // For angles that are not multiples of 90 the new bitmap grows to hold the turned corners:
        // 45 degrees on 100 x 100 gives about 141 x 141.
        Original_Bitmap = Bitmap.createBitmap(RotateCustom_Original_Bitmap, 0, 0, RotateCustom_Original_Bitmap.getWidth(), RotateCustom_Original_Bitmap.getHeight(), matrix, true);
        MyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MyImageView.setImageBitmap(Original_Bitmap);

        if (Save_Button.isEnabled()) {
            ResizeImageRoutine();
        }
        // The panel closes only after an angle was entered; empty input returned early and left it
        // open.
        RotateCustom_Layout.setVisibility(View.GONE);
        Main_Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the angle, then saves the full-size rotated Original_Bitmap rather than a resized
     * result. The text is checked again because RotateCustom returns quietly on empty input.
     */
    public void Save_Image_After_Rotate(View view) {
        RotateCustom();
        if (!Degrees_edittextView.getText().toString().equals("")) {
            Save_Image_After_Custom_Rotate(Original_Bitmap);
        }
    }

    /**
     * Each call adds 45 to Custom_Degrees and redraws from the loaded bitmap, so the number of
     * calls, not earlier results, sets the angle. The eighth call reaches 360, wraps to 0 and
     * restores the loaded orientation.
     */
    public void Rotate_Routine_45() {
        Matrix matrix = new Matrix();
        Custom_Degrees += 45;
        Custom_Degrees = (Custom_Degrees >= 360) ? 0 : Custom_Degrees;
        matrix.postRotate(Custom_Degrees);

        Original_Bitmap = Bitmap.createBitmap(RotateCustom_Original_Bitmap, 0, 0, RotateCustom_Original_Bitmap.getWidth(), RotateCustom_Original_Bitmap.getHeight(), matrix, true);
        MyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MyImageView.setImageBitmap(Original_Bitmap);

        if (Save_Button.isEnabled()) {
            ResizeImageRoutine();
        }
    }

    /**
     * Leaves the image as it was.
     */
    public void Cancel_Custom_Rotate(View view) {
        RotateCustom_Layout.setVisibility(View.GONE);
        Main_Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the next angle of a 90, 180, 270, 0 cycle, one step per call. The fourth call resets
     * the index, so the fifth gives 90 again.
     */
    public int Rotate_Degrees() {
        Rotate_Degrees_Index += 1;

        if (Rotate_Degrees_Index == 1) {
            return 90;
        } else if (Rotate_Degrees_Index == 2) {
            return 180;
        } else if (Rotate_Degrees_Index == 3) {
            return 270;
        } else {
            Rotate_Degrees_Index = 0;
            return 0;
        }
    } //Rotate_Degrees


    /**
     * Opens the store details page for the given package through a market URI, handled by
     * whichever app claims that scheme.
     */
    public void Open_Google_PlayStore_Link(String appPackageName) {
        final String marketLink = "market://details?id=" + appPackageName;

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketLink));
        startActivity(intent);

    } //open google play store

    /**
     * inJustDecodeBounds reads only the header, so the dimensions come without allocating pixels.
     * If the file cannot be decoded, outWidth and outHeight are -1.
     */
    public void Get_Image_Info(String input_raw_original_imageString)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(input_raw_original_imageString, options);
        raw_original_imageHeight = options.outHeight;
        raw_original_imageWidth = options.outWidth;
        raw_original_filePath = input_raw_original_imageString;
    } //Get_Image_Info

    /**
     * Streams the content URI into a new file in the app's data directory, named by the current
     * millisecond count, giving a plain path that BitmapFactory.decodeFile can open. Returns null
     * when there is no resolver, when the provider yields no stream, or when any read or write
     * throws.
     */
    public static String createCopyAndReturnRealPath(
            @NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return null;

        // Create file path inside app's data dir
        String filePath = context.getApplicationInfo().dataDir + File.separator
                + System.currentTimeMillis();
        File file = new File(filePath);
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null)
                return null;
            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // read blocks until at least one byte is available or returns -1 at end of stream,
                // so the > 0 test ends the copy at end of stream.
                while ((len = inputStream.read(buf)) > 0)
                    outputStream.write(buf, 0, len);
            }
        } catch (IOException ignore) {
            return null;
        }
        return file.getAbsolutePath();
    } //createCopyAndReturnRealPath

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK and non-null data are both required, so a cancelled pick or save changes
        // nothing.
        if ((requestCode == LOAD_IMAGE_RESULTS) && (resultCode == RESULT_OK) && (data != null))
        {
            Uri uri = data.getData();

            // The picked item is read once through the resolver; everything after that works from
            // the private copy's path.
            String fpath = createCopyAndReturnRealPath(this, uri);
            // Three separate decodes give independent bitmaps: the working image, the base for
            // custom angles, and the scratch copy that resizing overwrites.
            Original_Bitmap = BitmapFactory.decodeFile(fpath);
            RotateCustom_Original_Bitmap = BitmapFactory.decodeFile(fpath);
            Modified_Original_Bitmap = BitmapFactory.decodeFile(fpath);
            Get_Image_Info(fpath);
            // A null decode only shows a toast; Picked_Image and the controls stay as they were.
            if (Original_Bitmap == null) {
                Toast.makeText(getApplicationContext(), "Couldn't upload image", Toast.LENGTH_LONG).show();
            } else {
                MyImageView.setImageBitmap(Original_Bitmap);

                String s = String.valueOf(Original_Bitmap.getWidth());
                Width_EditText.setText(s);
                s = String.valueOf(Original_Bitmap.getHeight());
                Height_EditText.setText(s);

                Picked_Image = true;
                Make_UI_Visible();
                // Make_UI_Visible checks the Manual button. If that changes the checked button,
                // onCheckedChanged runs SetUp_RadioGroup_UI, which empties both fields, so the
                // sizes are written again after it.
                Width_EditText.setText(String.valueOf(Original_Bitmap.getWidth()));
                Height_EditText.setText(String.valueOf(Original_Bitmap.getHeight()));
                Width_EditText.requestFocus();

                s = "Orig Width:\n";
                s = s.concat(String.valueOf(Original_Bitmap.getWidth()));
                Width_TextView.setText(s);

                s = "Orig Height:\n";
                s = s.concat(String.valueOf(Original_Bitmap.getHeight()));
                Height_TextView.setText(s);

                // Make_UI_Visible showed Save; it is hidden and disabled again because nothing has
                // been resized yet.
                Save_Button.setEnabled(false);
                Save_Button.setVisibility(View.INVISIBLE);
                Resize_Button.setEnabled(true);

                Crop_File_Path = fpath;

                Fill_Spinner_Array_Adapter();
            }
        }
        else
        if ((requestCode == SAVE_IMAGE_RESULTS) && (resultCode == RESULT_OK) && (data != null))
        {
            // pfd is closed by the try-with-resources. Any failure, including a missing
            // Bmp_OnActivity, lands in the catch and shows the error toast.
            Uri uri = data.getData();

            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri,"w"))
            {
                // A copy of the bitmap and the name were stored in AddImageToGallery before the
                // document picker was opened. The file is only written here, as PNG like the
                // document's type, once the user has chosen a location.
                FileDescriptor fd = pfd.getFileDescriptor();
                FileOutputStream fileOutputStream = new FileOutputStream(fd);
                // PNG is lossless, so the quality argument of 100 has no effect on its output.
                Bmp_OnActivity.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Toast.makeText(this,"saved "+fname_OnActivity,Toast.LENGTH_LONG).show();
            }
            catch(Exception e)
            {
                Toast.makeText(this,"something went wrong"+e.getMessage(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } //requestCode
    }

    /**
     * Hides every mode-specific control, empties width and height, and shows the unresized
     * Original_Bitmap, dropping any unsaved result from view. Save is hidden and disabled; Resize
     * is enabled, but the caller decides whether it is visible.
     */
    public void SetUp_RadioGroup_UI()
    {
        Skew_Radio_Button.setVisibility(View.GONE);
        Width_EditText.setVisibility(View.GONE);
        Height_EditText.setVisibility(View.GONE);
        Width_TextView.setVisibility(View.GONE);
        Height_TextView.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);

        Percent_EditText.setVisibility(View.GONE);
        Percent_TextView.setVisibility(View.GONE);
        Percent_Dimensions_TextView.setText("");
        Percent_Dimensions_TextView.setVisibility(View.GONE);

        Save_Button.setEnabled(false);
        Save_Button.setVisibility(View.INVISIBLE);
        Resize_Button.setEnabled(true);

        Width_EditText.setText("");
        Height_EditText.setText("");

        MyImageView.setImageBitmap(Original_Bitmap);
    }

    /**
     * State before any image is loaded: all size controls are hidden. The radio group is INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    public void Make_UI_Invisible()
    {
        Skew_Radio_Button.setVisibility(View.GONE);
        Width_EditText.setVisibility(View.GONE);
        Height_EditText.setVisibility(View.GONE);
        Width_TextView.setVisibility(View.GONE);
        Height_TextView.setVisibility(View.GONE);
        Resize_Button.setVisibility(View.GONE);
        Save_Button.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);

        Percent_EditText.setVisibility(View.GONE);
        Percent_TextView.setVisibility(View.GONE);
        Percent_Dimensions_TextView.setVisibility(View.GONE);
        radio_group.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the mode choice and selects Manual, whose listener reveals the width and height
     * fields.
     */
    public void Make_UI_Visible() {

        radio_group.setVisibility(View.VISIBLE);
        Manual_Radio_Button.setChecked(true);
        Save_Button.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a picker over the shared image collection; the answer arrives in onActivityResult
     * under LOAD_IMAGE_RESULTS.
     */
    public void ChooseImage_Routine() {

        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), LOAD_IMAGE_RESULTS);
    }

    /**
     * Tapping the screen picks an image only until the first load succeeds; after that, the menu
     * is how to pick another.
     */
    public void ChooseImageFromScreen_Routine(View view) {
        if (!Picked_Image) {
            ChooseImage_Routine();
        }
    }

    /**
     * Dispatch point for each resize trigger except Enter in the percent field. The skew button's
     * checked state chooses between stretching and fitting.
     */
    public void ResizeImageRoutine()
    {
        if (Skew_Radio_Button.isChecked())
        {
            Skew_Resize_Image_Routine();
        }
        else
        {
            Resize_Image_Routine();
        }
    }

    public void ResizeImage_Routine(View view)
    {
        ResizeImageRoutine();
    }

    /**
     * Fits Original_Bitmap inside a transparent canvas of exactly the typed size and centres it.
     * The saved PNG therefore has the typed dimensions, with clear bars where the ratios differ.
     */
    public void Resize_Image_Routine()
    {
        // The empty-field message depends on the mode, because in percent mode these fields are
        // filled from the percent.
        String width = Width_EditText.getText().toString();
        String height = Height_EditText.getText().toString();

        if (width.equals("") || height.equals(""))
        {
            if (Percent_Radio_Button.isChecked())
            {
                Toast.makeText(getApplicationContext(), "Please Enter Percent", Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(getApplicationContext(), "Please Enter Width and Height", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Text that is not a whole number makes Integer.valueOf throw; a zero size is refused.
        int dest_width = Integer.valueOf(width);
        int dest_height = Integer.valueOf(height);
        if (dest_width < 1 || dest_height < 1) {
            Toast.makeText(getApplicationContext(), "Width and Height must be at least 1", Toast.LENGTH_LONG).show();
            return;
        }

        // A new ARGB_8888 bitmap starts fully transparent, and that fills the bars the image does
        // not cover.
        ChooseBackground_Bitmap = Bitmap.createBitmap(dest_width, dest_height, Bitmap.Config.ARGB_8888);
        ChooseBackground_Bitmap.setHasAlpha(true);

        ChooseBackground_Canvas = new Canvas(ChooseBackground_Bitmap);
        // Fit-inside resize that keeps the aspect ratio. First the width is matched to the target.
        // For 4000 x 3000 into 1000 x 1000, width_scale = 0.25, giving 1000 x 750.
        double width_scale = (double) dest_width / Original_Bitmap.getWidth();
        double Modified_Original_Bitmap_Height = (Original_Bitmap.getHeight()) * width_scale;
        // Math.max guards against a zero height after truncation: 4000 x 10 scaled to 100 wide
        // gives 0.25, cut to 0, raised to 1. Scaling without filtering samples the nearest pixels.
        Modified_Original_Bitmap = Bitmap.createScaledBitmap(Original_Bitmap, dest_width, Math.max(1, (int)Modified_Original_Bitmap_Height), false);

        // If matching the width leaves the image taller than the target, it is scaled again so the
        // height fits. For 4000 x 3000 into 1000 x 500, the first pass gives 1000 x 750; then
        // height_scale = 500 / 750, giving 666 x 500 after truncation.
        if (dest_height < Modified_Original_Bitmap.getHeight())
        {
            double height_scale = (double) dest_height / Modified_Original_Bitmap.getHeight();
            double aux_Modified_Original_Bitmap_Width = (Modified_Original_Bitmap.getWidth()) * height_scale;
            // The same guard keeps the width at least 1. Images smaller than the target are
            // enlarged here too: 500 x 500 into 1000 x 800 first becomes 1000 x 1000, then 800 x
            // 800.
            Modified_Original_Bitmap = Bitmap.createScaledBitmap(Modified_Original_Bitmap, Math.max(1, (int) aux_Modified_Original_Bitmap_Width), dest_height, false);
        }

        // Integer division centres the image: the 800 x 800 result lands at x 100, y 0 in 1000 x
        // 800. An odd gap puts the extra pixel on the right or bottom.
        ChooseBackground_Canvas.drawBitmap(Modified_Original_Bitmap, (ChooseBackground_Bitmap.getWidth() - Modified_Original_Bitmap.getWidth()) / 2,
                (ChooseBackground_Bitmap.getHeight() - Modified_Original_Bitmap.getHeight()) / 2, Paste_p);

        MyImageView.setImageBitmap(ChooseBackground_Bitmap);
        // Save becomes available and Resize hides until a field changes; the key and focus
        // listeners read these states.
        Save_Button.setEnabled(true);
        Save_Button.setVisibility(View.VISIBLE);
        Resize_Button.setEnabled(false);
        Resize_Button.setVisibility(View.INVISIBLE);
        Image_Has_Been_Resized = true;
        Toast.makeText(getApplicationContext(), "Image has been resized", Toast.LENGTH_SHORT).show();
    } //resize_image_routine

    /**
     * Stretches Original_Bitmap to exactly the typed size without keeping the ratio: 4000 x 3000
     * into 1000 x 1000 shrinks the width four times and the height three times. Unlike the fit
     * routine, it leaves Image_Has_Been_Resized unchanged.
     */
    public void Skew_Resize_Image_Routine() {
        String width = Width_EditText.getText().toString();
        String height = Height_EditText.getText().toString();

        if (width.equals("") || height.equals("")) {
            if (Percent_Radio_Button.isChecked()) {
                Toast.makeText(getApplicationContext(), "Please Enter Percent", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Please Enter Width and Height", Toast.LENGTH_LONG).show();
            }
            return;
        }

        int dest_width = Integer.valueOf(width);
        int dest_height = Integer.valueOf(height);
        if (dest_width < 1 || dest_height < 1) {
            Toast.makeText(getApplicationContext(), "Width and Height must be at least 1", Toast.LENGTH_LONG).show();
            return;
        }

        ChooseBackground_Bitmap = Bitmap.createScaledBitmap(Original_Bitmap, dest_width, dest_height, false);
        // A canvas is kept over the result so that Add_Image_To_Gallery can draw its frame on it.
        ChooseBackground_Canvas = new Canvas(ChooseBackground_Bitmap);

        MyImageView.setImageBitmap(ChooseBackground_Bitmap);
        Save_Button.setEnabled(true);
        Save_Button.setVisibility(View.VISIBLE);
        Resize_Button.setEnabled(false);
        Resize_Button.setVisibility(View.INVISIBLE);
        Toast.makeText(getApplicationContext(), "Image has been resized", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves whatever the last resize produced.
     */
    public void SaveImage_Routine(View view)
    {
        Save_Image_Routine(ChooseBackground_Bitmap);
    }

    /**
     * After a save, Save hides and Resize is enabled, so another resize is needed before the next
     * save.
     */
    public void Save_Image_Routine(Bitmap bitmap1)
    {
        Add_Image_To_Gallery(bitmap1);
        Save_Button.setEnabled(false);
        Save_Button.setVisibility(View.INVISIBLE);
        Resize_Button.setEnabled(true);
        Image_Has_Been_Resized = false;
    }

    /**
     * Resets the buttons like Save_Image_Routine but saves through AddImageToGallery directly, so
     * the full-size rotated image gets no frame.
     */
    public void Save_Image_After_Custom_Rotate(Bitmap bitmap1) {
        AddImageToGallery(bitmap1);
        Save_Button.setEnabled(false);
        Save_Button.setVisibility(View.INVISIBLE);
        Resize_Button.setEnabled(true);
        Image_Has_Been_Resized = false;
    }

    /**
     * Keeps Skew and the button's checked state in step and flips both on each click, so a second
     * click clears a button that a radio button would otherwise keep checked. ResizeImageRoutine
     * reads the button, not Skew.
     */
    public void Skew_RadioButton_Clicked(View view) {
        if (Skew) {
            Skew = false;
            Skew_Radio_Button.setChecked(false);
        } else {
            Skew = true;
            Skew_Radio_Button.setChecked(true);
        }
    }

    /**
     * Names the file Resize plus the millisecond count and .png. From Android P on, the bitmap and
     * name are stored, a create-document picker opens, and the write happens in onActivityResult.
     * Before P, the PNG is written at once to Download on external storage and passed to the media
     * scanner.
     */
    public void AddImageToGallery(Bitmap bmp) {
        String fname = "Resize";

        String timestamp = TimeStamp();
        fname = fname.concat(timestamp);
        fname = fname.concat(".png");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // A copy, so the stroke that Add_Image_To_Gallery then draws on the shown result
            // does not reach the saved file.
            Bmp_OnActivity = bmp.copy(bmp.getConfig(), false);
            fname_OnActivity = fname;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TITLE,fname);

            startActivityForResult(intent,SAVE_IMAGE_RESULTS);
        }
        else
        {
            // mkdirs leaves an existing folder alone. A file with the same name is removed first
            // so the write starts fresh.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Download");
            myDir.mkdirs();
            File out = new File(myDir, fname);

            if (out.exists()) {
                out.delete();
            }

            // saved becomes true only after compress, flush and close all return; any exception
            // leaves it false and leads to the failure toast with the folder path.
            boolean saved = false;
            try {
                FileOutputStream fos = new FileOutputStream(out);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                saved = true;
            } catch (Exception e) {
            }

            if (saved) {
                Scan_File(out.getAbsolutePath());
                Toast.makeText(getApplicationContext(), "Image Saved in Download", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Could Not Save Image at: ".concat(root).concat("/Download"), Toast.LENGTH_SHORT).show();
            }
        }
    } //addimage to gallery

    /**
     * Saves first, then draws a black frame on the result still on screen to show it was saved.
     * Before P the file is already written, and from P on a copy was stored, so the frame does not
     * reach the saved image. The 20-pixel stroke is centred on the bitmap edges, so about 10
     * pixels show inside.
     */
    public void Add_Image_To_Gallery(Bitmap bitmap1)
    {
        AddImageToGallery(bitmap1);

        Paste_p.setColor(Color.BLACK);
        Paste_p.setStrokeWidth(20);
        Paste_p.setStyle(Paint.Style.STROKE);
        ChooseBackground_Canvas.drawRect(1, 1, ChooseBackground_Bitmap.getWidth(), ChooseBackground_Bitmap.getHeight(), Paste_p);

        MyImageView.setImageBitmap(ChooseBackground_Bitmap);
    }

    /**
     * Formats the millisecond clock with a pattern that has no grouping, so a value such as
     * 123456789 comes out as the plain digits 123456789; a long has no fraction to print.
     */
    public String TimeStamp() {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(System.currentTimeMillis());
    }

    /**
     * Asks the media scanner to index the new file so gallery apps can list it; the callback toast
     * shows the content URI the scan produced.
     */
    private void Scan_File(String path)
    {
        MediaScannerConnection.scanFile(this, new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "ExternalStorage -> uri=" + uri, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void Percent_Routine(View view)
    {
        Get_Dimensions_By_Percent();
    }

    /**
     * Fills width and height from the percent field and moves the spinner back to its header,
     * which the list handler ignores. Empty or non-numeric percent text makes parseInt throw, so
     * callers need text that holds a number.
     */
    public void Get_Dimensions_By_Percent()
    {
        String percent_as_string = Percent_EditText.getText().toString();
        int as_int = Integer.parseInt(percent_as_string);
        int Width = Get_Width_By_Percent(as_int);
        int Height = Get_Height_By_Percent(as_int);
        Width_EditText.setText(String.valueOf(Width));
        Height_EditText.setText(String.valueOf(Height));
        spinner.setSelection(0);
    }

    /**
     * Truncates toward zero, so 50 percent of 101 gives 50, and percents above 100 enlarge. Needs
     * a loaded Original_Bitmap.
     */
    public static int Get_Width_By_Percent(int percent)
    {
        return (int) (Original_Bitmap.getWidth() * (percent * 0.01));
    }

    public static int Get_Height_By_Percent(int percent)
    {
        return (int) (Original_Bitmap.getHeight() * (percent * 0.01));
    } //percent

    /**
     * Tapping the percent field shows Resize only while no unsaved result is showing.
     */
    public void Clicked_Percent(View view)
    {
        if (Save_Button.getVisibility() == View.INVISIBLE)
        {
            Resize_Button.setEnabled(true);
            Resize_Button.setVisibility(View.VISIBLE);
        }
    }

    public void Clicked_Width_Or_Height(View view)
    {
        if (!Width_EditText.getText().toString().equals("") && !Height_EditText.getText().toString().equals(""))
        {
            if (Save_Button.getVisibility() == View.INVISIBLE)
            {
                Resize_Button.setEnabled(true);
                Resize_Button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An inner class, not a static one, so it can call the activity's instance method; each
     * selection the spinner reports goes through Dimensions_Chosen_From_List_Routine.
     */
    public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            Dimensions_Chosen_From_List_Routine(pos);
        } //onitemselect

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

} //end public class
