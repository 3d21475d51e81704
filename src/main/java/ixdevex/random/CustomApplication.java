package ixdevex.random;

import G0.s_2;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class CustomApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //Apply the ad request configuration before initializing the SDK
        MobileAds.b(new s_2.a_2().b(-1).a());

        //init the Mobile Ads SDK
        MobileAds.a(getApplicationContext(), new M0.c_2() {
            // Status is ignored; MainActivity requests ads without waiting for this callback.
            @Override
            public void a(M0.b_2 status) {
                //don't need anything here
            }
        });
    }
}
