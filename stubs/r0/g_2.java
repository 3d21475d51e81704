// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): the parameters of a
// purchase history query.
package r0;

public class g_2 {
    public final String productType;

    private g_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds even with no product type set; Play Billing throws instead.
         */
        public g_2 a() {
            return new g_2(productType);
        }
    }
}
