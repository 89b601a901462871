/*
 * Holds the crop-selection state CropActivity works through: four bar positions in bitmap pixels,
 * their thickness, which bar a drag currently holds, and which bars were ever moved. On each move
 * the activity calls Lock_Bar then Check_Bounds, calls Save_Last_Coordinates after drawing, and
 * calls Crop_The_Bitmap once at the end, which also resets the moved flags.
 */
package com.obvotia.resizephotofree;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CropClass {

    boolean On = false;
    boolean Done = true;

    Bitmap Bmp;

    /**
     * Bar codes are instance fields, not constants, so Bar_Locked is always compared through the
     * same instance.
     */
    int NO_BAR_LOCKED = 0; // CropClass Bar_Locked int values
    int LeftBar_Locked = 1;
    int RightBar_Locked = 2;
    int TopBar_Locked = 3;
    int BottomBar_Locked = 4;

    /**
     * Set when a bar is first locked and never cleared until Crop_The_Bitmap; only moved bars
     * contribute an edge to the crop.
     */
    boolean Left_Bar_Moved = false;
    boolean Right_Bar_Moved = false;
    boolean Top_Bar_Moved = false;
    boolean Bottom_Bar_Moved = false;


    int LeftBar_X;
    int RightBar_X;
    int TopBar_Y;
    int BottomBar_Y;

    /**
     * Positions at the last draw, kept so the old bars can be erased before new ones are drawn.
     */
    int Last_LeftBar_X;
    int Last_RightBar_X;
    int Last_TopBar_Y;
    int Last_BottomBar_Y;

    int Bar_Half_Width;
    int Bar_Half_Height;

    int Bar_Locked = NO_BAR_LOCKED;

    /**
     * Tests left, right, top and bottom in that order and takes the first hit. The x tests ignore
     * y, so at a corner the vertical bar wins; with LeftBar_X 42 and half width 28, any x from 14
     * to 70 locks the left bar.
     */
    public void Lock_Bar(Point MoveP) {
        if (Bar_Locked == NO_BAR_LOCKED) {
            if ((MoveP.x >= (LeftBar_X - Bar_Half_Width)) && (MoveP.x <= (LeftBar_X + Bar_Half_Width))) {
                Bar_Locked = LeftBar_Locked;
                Left_Bar_Moved = true;
            } else if ((MoveP.x >= (RightBar_X - Bar_Half_Width)) && (MoveP.x <= (RightBar_X + Bar_Half_Width))) {
                Bar_Locked = RightBar_Locked;
                Right_Bar_Moved = true;
            } else if ((MoveP.y >= (TopBar_Y - Bar_Half_Height)) && (MoveP.y <= (TopBar_Y + Bar_Half_Height))) {
                Bar_Locked = TopBar_Locked;
                Top_Bar_Moved = true;
            } else if ((MoveP.y >= (BottomBar_Y - Bar_Half_Height)) && (MoveP.y <= (BottomBar_Y + Bar_Half_Height))) {
                Bar_Locked = BottomBar_Locked;
                Bottom_Bar_Moved = true;
            }

        }

    }

    /**
     * Moves only the held bar to BP, first clamping it to the bitmap edge, then keeping a gap of
     * twice the half width plus one from its opposite bar, so bars never overlap. Example: right
     * bar at 808 with half width 28 limits the left bar to 751.
     */
    public void Check_Bounds(Point BP) {
        if (Bar_Locked == LeftBar_Locked) {
            LeftBar_X = BP.x;
            if (LeftBar_X < 0) {
                LeftBar_X = 0;
            }
            if (LeftBar_X > (RightBar_X - (Bar_Half_Width * 2) - 1)) {
                LeftBar_X = RightBar_X - (Bar_Half_Width * 2) - 1;
            }
        }
        if (Bar_Locked == RightBar_Locked) {
            RightBar_X = BP.x;
            if (RightBar_X > Bmp.getWidth()) {
                RightBar_X = Bmp.getWidth();
            }
            if (RightBar_X < (LeftBar_X + (Bar_Half_Width * 2) + 1)) {
                RightBar_X = LeftBar_X + (Bar_Half_Width * 2) + 1;
            }
        }
        if (Bar_Locked == TopBar_Locked) {
            TopBar_Y = BP.y;
            if (TopBar_Y < 0) {
                TopBar_Y = 0;
            }
            if (TopBar_Y > (BottomBar_Y - (Bar_Half_Height * 2) - 1)) {
                TopBar_Y = BottomBar_Y - (Bar_Half_Height * 2) - 1;
            }
        }
        if (Bar_Locked == BottomBar_Locked) {
            BottomBar_Y = BP.y;
            if (BottomBar_Y > Bmp.getHeight()) {
                BottomBar_Y = Bmp.getHeight();
            }
            if (BottomBar_Y < (TopBar_Y + (Bar_Half_Height * 2) + 1)) {
                BottomBar_Y = TopBar_Y + (Bar_Half_Height * 2) + 1;
            }
        }
    }

    public void Save_Last_Coordinates() {
        Last_LeftBar_X = LeftBar_X;
        Last_RightBar_X = RightBar_X;
        Last_TopBar_Y = TopBar_Y;
        Last_BottomBar_Y = BottomBar_Y;
    }

    /**
     * The crop starts at the inner edge of each moved bar. An edge whose bar was never moved falls
     * back to pixel 0 on the left or top, or the bitmap's size on the right or bottom.
     */
    public Bitmap Crop_The_Bitmap(Bitmap Source_Bitmap) {
        // Starts as a copy of Bmp and is shrunk in place; only the top-left part of its pixels is
        // then overwritten.
        Bitmap finalSizedBitmap = Bmp.copy(Bmp.getConfig(), true);
        Bmp.setHasAlpha(true);

        int XCrop = 0;
        int YCrop = 0;
        if (Left_Bar_Moved) {
            // The crop begins at the bar's inner edge: left bar at 42 with half width 28 gives
            // XCrop 70, and a right bar at 808 gives width 808 - 28 - 70 = 710.
            XCrop = LeftBar_X + Bar_Half_Width;
        }
        if (Top_Bar_Moved) {
            YCrop = TopBar_Y + Bar_Half_Height;
        }
        if (Right_Bar_Moved) {
            finalSizedBitmap.setWidth((RightBar_X - Bar_Half_Width) - XCrop);
        } else {
            finalSizedBitmap.setWidth(Bmp.getWidth() - XCrop);
        }
        if (Bottom_Bar_Moved) {
            finalSizedBitmap.setHeight((BottomBar_Y - Bar_Half_Height) - YCrop);
        } else {
            finalSizedBitmap.setHeight(Bmp.getHeight() - YCrop);
        }
        int col; //x
        int row; //y
        for (row = 0; row < finalSizedBitmap.getHeight(); row++) {
            for (col = 0; col < finalSizedBitmap.getWidth(); col++) {
                // Reads from Source_Bitmap rather than Bmp, so neither drawn nor erased bars
                // appear in the result.
                finalSizedBitmap.setPixel(col, row, Source_Bitmap.getPixel(XCrop + col, YCrop + row));
            }
        }
        // Clearing the flags makes a later crop fall back to the full edges until bars are moved
        // again.
        Right_Bar_Moved = Left_Bar_Moved = Top_Bar_Moved = Bottom_Bar_Moved = false;
        return finalSizedBitmap.copy(finalSizedBitmap.getConfig(), true);

    }


}
