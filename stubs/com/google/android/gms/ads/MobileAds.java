// Stand-in for the Google Mobile Ads SDK, which can't be had here: it keeps the request
// configuration and reports itself initialised on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static G0.s_2 requestConfiguration;

    //Sets the request configuration.
    public static void b(G0.s_2 configuration) {
        // Stored but never read, so it shapes no request here.
        requestConfiguration = configuration;
    }

    //Initialises the SDK.
    public static void a(Context context, M0.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new M0.b_2()));
    }
}
