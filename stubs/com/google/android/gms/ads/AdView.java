// Stand-in for the ad service's banner view (the real ad library is not served here). It loads
// no ads: it is a plain grey box that shows the word "Ad" once an ad has been requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    /**
     * Only sets text; real AdView fetches ads.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void setAdListener(AdListener listener) {
    }
}
