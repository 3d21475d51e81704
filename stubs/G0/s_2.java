// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): the request
// configuration, with whether requests are treated as child-directed (-1: unspecified).
package G0;

public class s_2 {
    private final int childDirectedTreatment;

    private s_2(int childDirectedTreatment) {
        this.childDirectedTreatment = childDirectedTreatment;
    }

    public static class a_2 {
        private int childDirectedTreatment = -1;

        /**
         * Keeps any int, while the Mobile Ads SDK ignores values other than -1, 0 and 1.
         */
        public a_2 b(int childDirectedTreatment) {
            this.childDirectedTreatment = childDirectedTreatment;
            return this;
        }

        public s_2 a() {
            return new s_2(childDirectedTreatment);
        }
    }
}
