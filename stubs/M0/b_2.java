// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): the status of
// its initialisation.
package M0;

public class b_2 {
}
