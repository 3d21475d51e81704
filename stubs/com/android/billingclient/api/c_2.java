// Stand-in for Google Play billing (see a_2): the parameters of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public c_2 a() {
            // Accepts a null or empty list, which Play billing's builder rejects by throwing.
            return new c_2(products);
        }
    }

    //One product to buy.
    public static class b_2 {
        final f_2 product;

        private b_2(f_2 product) {
            this.product = product;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 product;

            public Builder b(f_2 product) {
                this.product = product;
                return this;
            }

            public b_2 a() {
                return new b_2(product);
            }
        }
    }
}
