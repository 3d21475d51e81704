// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): the parameters that
// acknowledge a purchase.
package r0;

public class b_2 {
    public final String purchaseToken;

    private b_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Keeps a null token, where Play billing's builder throws.
         */
        public b_2 a() {
            return new b_2(purchaseToken);
        }
    }
}
