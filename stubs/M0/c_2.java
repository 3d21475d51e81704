// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): told when the
// SDK is initialised.
package M0;

public interface c_2 {
    void a(b_2 status);
}
