// Stand-in for the Google Mobile Ads SDK (see MobileAds): the banner's view. Loading an ad shows a
// placeholder banner, a solid bar with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //Loads the banner.
    public void b(G0.g_2 adRequest) {
        // Ignores the request and shows the ad at once, without loading.
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFC107);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
