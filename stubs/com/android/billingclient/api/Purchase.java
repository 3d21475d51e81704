// Stand-in for Google Play billing (see a_2): a purchase the store made.
package com.android.billingclient.api;

public class Purchase {
    final f_2 product;
    final String token;

    Purchase(f_2 product, String token) {
        this.product = product;
        this.token = token;
    }

    //The purchase token.
    public String b() {
        return token;
    }
}
