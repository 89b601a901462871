/*
 * Lets the user drag four bars over a downsampled copy of the image at MainActivity.Crop_File_Path
 * to mark a crop rectangle, then writes the cropped bitmap back into MainActivity's static fields.
 * onCreate decodes the file, keeps an unmarked copy for pixels and a second copy in a CropClass
 * that carries the drawn bars. Each touch move is mapped from view to bitmap coordinates, held by
 * one bar, clamped, and the bars are erased and redrawn. Crop_Done cuts the unmarked copy, hands
 * copies to MainActivity and finishes; Crop_Cancel finishes without touching MainActivity.
 */
package com.obvotia.resizephotofree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CropActivity extends AppCompatActivity {


    /**
     * Last touch-move position in view pixels, not bitmap pixels.
     */
    int Touch_MovedX;
    int Touch_MovedY;

    /**
     * Mutable, alpha-enabled copy of the decoded image; it never receives bar drawings, so the
     * crop reads its pixels, and Crop_Done replaces it with the cropped result.
     */
    Bitmap CBitmap;

    ImageView MyImageView;
    ImageView MyImage2_View;

    Button CropDone_Button;
    Button CropCancel_Button;


    /**
     * canvas2 draws the bars into Crop.Bmp; canvas is only created over the cropped result in
     * Crop_Done.
     */
    Canvas canvas;
    Canvas canvas2;

    /**
     * Touch point converted to bitmap pixels, shared by Lock_Bar and Check_Bounds in one move
     * step.
     */
    Point BP;
    
    // The image being worked on
    Bitmap Working_Bitmap;

    Bitmap less_Resolution_Bitmap;

    /**
     * Shared paint whose style, colour, stroke width and xfermode are changed by the drawing
     * methods, so each method restores what the next one relies on.
     */
    Paint Crop_p = new Paint(Paint.ANTI_ALIAS_FLAG);
    CropClass Crop = new CropClass();

    /**
     * Set by calculateInSampleSize: true when either side of the file exceeds 850 pixels.
     */
    boolean Image_Resized = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CropDone_Button = findViewById(R.id.CropDone_Button);
        CropCancel_Button = findViewById(R.id.CropCancel_Button);

        MyImageView = findViewById(R.id.ImageView);

        // Returning true for every event keeps the view receiving MOVE and UP events after DOWN.
        MyImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Action_Down_Routine((int) event.getX(), (int) event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Action_Move_Routine((int) event.getX(), (int) event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        Action_Up_Routine((int) event.getX(), (int) event.getY());
                        break;

                }
                return true;
            }
        });

        MyImage2_View = findViewById(R.id.Image2View);

        less_Resolution_Bitmap = lessResolution(MainActivity.Crop_File_Path);
        // copy(..., true) gives a mutable bitmap, which setHasAlpha and the pixel writes in the
        // crop need.
        CBitmap = less_Resolution_Bitmap.copy(less_Resolution_Bitmap.getConfig(), true);
        CBitmap.setHasAlpha(true);
        Working_Bitmap = CBitmap;

        
        // On enables move handling; Crop.Done already starts true, so the first move is accepted.
        Crop.On = true;
        UI_Invisible_At_Start();
        CropDone_Button.setVisibility(View.VISIBLE);
        CropCancel_Button.setVisibility(View.VISIBLE);
        MyImage2_View.setVisibility(View.VISIBLE);
        MyImage2_View.setImageBitmap(Working_Bitmap);

        // A separate copy, so drawing and erasing bars on it never alters the pixels CBitmap
        // supplies to the crop.
        Crop.Bmp = Working_Bitmap.copy(Working_Bitmap.getConfig(), true);

        Crop_p.setColor(Color.RED);

        // Bar thickness is tied to the bitmap width: an 850-pixel-wide bitmap gives a half width
        // of 28, so each bar is 56 pixels thick, and the horizontal bars reuse the same value.
        Crop.Bar_Half_Width = Crop.Bmp.getWidth() / 30;
        Crop.Bar_Half_Height = Crop.Bar_Half_Width;

        // Each bar starts inset by a twentieth of that side: an 850 by 640 bitmap gives left 42,
        // right 808, top 32, bottom 608.
        Crop.LeftBar_X = Crop.Bmp.getWidth() / 20;
        Crop.RightBar_X = Crop.Bmp.getWidth() - Crop.Bmp.getWidth() / 20;
        Crop.TopBar_Y = Crop.Bmp.getHeight() / 20;
        Crop.BottomBar_Y = Crop.Bmp.getHeight() - Crop.Bmp.getHeight() / 20;

        // Draw_Crop also records these positions as the Last_ values that the next
        // Remove_Last_Draw_Crop erases.
        canvas2 = new Canvas(Crop.Bmp);
        Draw_Crop(Color.RED, Color.BLUE);


        MyImageView.setImageBitmap(Crop.Bmp);
    }


    /**
     * A bar is chosen on the first MOVE, not on DOWN.
     */
    public void Action_Down_Routine(int eventX, int eventY) {
    }

    public void Action_Up_Routine(int eventX, int eventY) {
        // Freeing the bar lets the next drag pick any bar again.
        Crop.Bar_Locked = Crop.NO_BAR_LOCKED;

    }


    /**
     * Because Lock_Bar only picks a bar when none is held, the held bar keeps following the finger
     * for the whole drag even when the finger crosses another bar.
     */
    public void Action_Move_Routine(int eventX, int eventY) {
        Touch_MovedX = eventX;
        Touch_MovedY = eventY;
        int ImageView_Height = MyImageView.getHeight();
        int ImageView_Width = MyImageView.getWidth();

        if (Not_Out_Of_Bounds(Touch_MovedX,Touch_MovedY,ImageView_Width,ImageView_Height) &&
                Crop.On && Crop.Done) {

            
            // Done is cleared while the step runs and set again at its end, so a move arriving
            // mid-step is skipped.
            Crop.Done = false;
            BP = Get_Bitmap_Point(Touch_MovedX, Touch_MovedY);
            Crop.Lock_Bar(BP);
            // Touches that hit no bar change nothing and cause no redraw.
            if (Crop.Bar_Locked != Crop.NO_BAR_LOCKED) {

                Crop.Check_Bounds(BP);
                // Erasing must use the old Last_ positions before Draw_Crop overwrites them with
                // the new ones.
                Remove_Last_Draw_Crop();
                Draw_Crop(Color.RED, Color.BLUE);

                MyImageView.setImageBitmap(Crop.Bmp);
            }
            Crop.Done = true;

        }
    }
    
    
    public Point Get_Bitmap_Point(int MovedX, int MovedY) { //First bool is for with or without correction X, Y values according to Bitmap Rect
        return Get_BitmapPoint(MovedX, MovedY, MyImageView, Working_Bitmap, true);
    }

    /**
     * Assumes the bitmap is drawn centred at its own aspect ratio. Example: bitmap 800 by 400 in a
     * 1000 by 1000 view gives a drawn area of 1000 by 500 at y offset 250, so touch (500, 300)
     * maps to bitmap point (400, 40).
     */
    public Point Get_BitmapPoint(int MovedX, int MovedY, ImageView DisplayedImageView, Bitmap DisplayedBitmap, boolean doCorrection) {
        Point iBitmapPoint = new Point();
        int Bitmap_Width = DisplayedBitmap.getWidth();
        int Bitmap_Height = DisplayedBitmap.getHeight();
        int ImageView_Width = DisplayedImageView.getWidth();
        int ImageView_Height = DisplayedImageView.getHeight();
        
        double Bitmap_Ratio = (double) Bitmap_Width / Bitmap_Height;
        double View_Ratio = (double) ImageView_Width / ImageView_Height;

        int t = 0;
        int Bi_Width;
        int Bi_Height;
        int xD_Offset;
        int yD_Offset;
        // Size and offset of the fitted bitmap inside the view
        if (Bitmap_Ratio > View_Ratio) { //Horizontal Bitmap
            Bi_Height = (int) (View_Ratio / Bitmap_Ratio * ImageView_Height);
            yD_Offset = ((ImageView_Height - Bi_Height) / 2);
            Bi_Width = ImageView_Width;
            xD_Offset = 0;
        } else {
            Bi_Width = (int) (Bitmap_Ratio / View_Ratio * ImageView_Width);
            xD_Offset = ((ImageView_Width - Bi_Width) / 2);
            Bi_Height = ImageView_Height;
            yD_Offset = 0;
        }

        // With t = 0 the correction clamps touches in the empty margins onto the drawn image's
        // edge, keeping the result within 0 to Bitmap_Width and 0 to Bitmap_Height inclusive.
        if (doCorrection) {
            MovedX = X_Correction(MovedX, xD_Offset, Bi_Width, t);
            MovedY = Y_Correction(MovedY, yD_Offset, Bi_Height, t);
        }

        iBitmapPoint.set((int) (Bitmap_Width * ((double) (MovedX - xD_Offset) / Bi_Width)), (int) (Bitmap_Height * ((double) (MovedY - yD_Offset) / Bi_Height)));
        return iBitmapPoint;


    }

    /**
     * Hides both buttons; onCreate shows them again straight after calling this.
     */
    public void UI_Invisible_At_Start() {

        CropDone_Button.setVisibility(View.GONE);
        CropCancel_Button.setVisibility(View.GONE);
    }


    public void Draw_Crop(int Color1, int Color2) {
        Draw_Custom_Crop(Crop.LeftBar_X, Crop.TopBar_Y, Crop.RightBar_X, Crop.BottomBar_Y, Color1, Color2);
        Crop.Save_Last_Coordinates();
    }


    /**
     * Each bar is a filled strip twice the half width thick across the whole bitmap, then a Color2
     * outline of stroke width Bar_Half_Width frames the area between the bars; style and stroke
     * width are reset afterwards, but the colour is left as Color2.
     */
    public void Draw_Custom_Crop(int custom_LeftBar_X, int custom_TopBar_Y, int custom_RightBar_X, int custom_BottomBar_Y, int Color1, int Color2) {
        Crop_p.setStyle(Paint.Style.FILL);
        Crop_p.setColor(Color1);
        canvas2.drawRect(custom_LeftBar_X - Crop.Bar_Half_Width, 1, custom_LeftBar_X + Crop.Bar_Half_Width, Crop.Bmp.getHeight(), Crop_p);
        canvas2.drawRect(custom_RightBar_X - Crop.Bar_Half_Width, 1, custom_RightBar_X + Crop.Bar_Half_Width, Crop.Bmp.getHeight(), Crop_p);
        canvas2.drawRect(1, custom_TopBar_Y - Crop.Bar_Half_Height, Crop.Bmp.getWidth(), custom_TopBar_Y + Crop.Bar_Half_Height, Crop_p);
        canvas2.drawRect(1, custom_BottomBar_Y - Crop.Bar_Half_Height, Crop.Bmp.getWidth(), custom_BottomBar_Y + Crop.Bar_Half_Height, Crop_p);
        Crop_p.setStyle(Paint.Style.STROKE);
        Crop_p.setColor(Color2);
        Crop_p.setStrokeWidth(Crop.Bar_Half_Width);
        canvas2.drawRect(custom_LeftBar_X - Crop.Bar_Half_Width, custom_TopBar_Y - Crop.Bar_Half_Height, custom_RightBar_X + Crop.Bar_Half_Width, custom_BottomBar_Y + Crop.Bar_Half_Height, Crop_p);
        Crop_p.setStyle(Paint.Style.FILL);
        Crop_p.setStrokeWidth(1);
    }


    /**
     * SRC_OUT with a transparent source writes transparent pixels wherever the old bars were, so
     * those areas of Crop.Bmp lose their image pixels; this is why the bitmaps have alpha and why
     * the crop reads from CBitmap instead.
     */
    public void Remove_Last_Draw_Crop() {

        Crop_p.setAlpha(0); //Transparent
        Crop_p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)); //transparency way

        Draw_Custom_Crop(Crop.Last_LeftBar_X, Crop.Last_TopBar_Y, Crop.Last_RightBar_X, Crop.Last_BottomBar_Y, Color.TRANSPARENT, Color.TRANSPARENT);
        // Dropping the xfermode makes later fills paint normally instead of clearing.
        Crop_p.setXfermode(null); // so the bars drawn next show again

    }

    /**
     * Clamps x into [D_Offset + t, D_Offset + Bi_Width - t]. With t = 0 this is the drawn
     * image's horizontal span.
     */
    public int X_Correction(int Mouse_X, int D_Offset, int Bi_Width, int t) {

        if (Mouse_X + t > D_Offset + Bi_Width) {
            Mouse_X = (D_Offset + Bi_Width) - t;
        } else if (Mouse_X - t < D_Offset) {
            Mouse_X = D_Offset + t;
        }
        return Mouse_X;
    }

    /**
     * Same clamp as X_Correction, applied to the drawn image's vertical span.
     */
    public int Y_Correction(int Mouse_Y, int D_Offset, int Bi_Height, int t) {

        if (Mouse_Y + t > D_Offset + Bi_Height) {
            Mouse_Y = (D_Offset + Bi_Height) - t;
        } else if (Mouse_Y - t < D_Offset) {
            Mouse_Y = D_Offset + t;
        }
        return Mouse_Y;
    }


    /**
     * Width and height are exclusive: a view 1000 wide accepts x from 0 to 999.
     */
    public boolean Not_Out_Of_Bounds(int Mouse_X, int Mouse_Y, int width, int height) { //Whether X, Y lies inside the given width and height

        boolean status = true;

        if (Mouse_X < 0
                || Mouse_X >= width
                || Mouse_Y < 0
                || Mouse_Y >= height) {
            status = false;
        }
        return status;
    }

    /**
     * The cropped bitmap is pushed into MainActivity as two separate copies, so drawing through
     * ChooseBackground_Canvas does not change Original_Bitmap; Save is enabled and Resize disabled
     * before the adapter is refilled.
     */
    public void Crop_Done(View view) {
        Crop.On = false;
        CBitmap = Crop.Crop_The_Bitmap(CBitmap);
        Working_Bitmap = CBitmap;
        canvas = new Canvas(Working_Bitmap);
        MyImageView.setImageBitmap(Working_Bitmap);

        UI_Invisible_At_Start();

        CropDone_Button.setVisibility(View.GONE);
        CropCancel_Button.setVisibility(View.GONE);
        MyImage2_View.setVisibility(View.GONE);

        

        MainActivity.Original_Bitmap = Working_Bitmap.copy(Working_Bitmap.getConfig(), true);
        MainActivity.ChooseBackground_Bitmap = Working_Bitmap.copy(Working_Bitmap.getConfig(), true);
        MainActivity.MyImageView.setImageBitmap(MainActivity.ChooseBackground_Bitmap);
        MainActivity.ChooseBackground_Canvas = new Canvas(MainActivity.ChooseBackground_Bitmap);
        MainActivity.Save_Button.setEnabled(true);
        MainActivity.Resize_Button.setEnabled(false);
        MainActivity.Fill_Spinner_Array_Adapter();

        finish();

    }

    /**
     * Leaves every MainActivity field as it was; only this screen's state is reset before
     * finishing.
     */
    public void Crop_Cancel(View view) {
        Crop.On = false;
        UI_Invisible_At_Start();
        CropDone_Button.setVisibility(View.GONE);
        CropCancel_Button.setVisibility(View.GONE);
        MyImageView.setImageBitmap(Working_Bitmap);
        MyImage2_View.setVisibility(View.GONE);
        finish();
    }    
    

    /**
     * Two passes: the first reads only the dimensions, the second decodes with the sample size
     * computed from them against an 850 by 850 target.
     */
    public Bitmap lessResolution (String filePath) {
        int reqWidth = 850;
        int reqHeight = 850;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    
    /**
     * Example: a 4000 by 3000 file gives heightRatio round(3.53) = 4 and widthRatio round(4.71) =
     * 5, so 4 is used. A 900 by 300 file gives widthRatio 1 and heightRatio 0, so 0 is returned,
     * which BitmapFactory handles like 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 0;
        Image_Resized = false;
        if (height > reqHeight || width > reqWidth) {
            
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            if (heightRatio == widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = (heightRatio >= widthRatio) ? widthRatio : heightRatio;
            }
            
            Image_Resized = true;
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }
    
}
