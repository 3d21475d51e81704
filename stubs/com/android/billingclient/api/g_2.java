// Stand-in for Google Play billing (see a_2): a product query.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            // Accepts an empty list, which Play billing rejects by throwing.
            this.products = products;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    //One product asked for: its id and type.
    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                // Builds with a null id or type, where Play billing's builder throws.
                return new b_2(productId, productType);
            }
        }
    }
}
