// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): an ad request.
package G0;

public class g_2 {

    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
