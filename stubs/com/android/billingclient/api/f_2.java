// Stand-in for Google Play billing (see a_2): a product on sale.
package com.android.billingclient.api;

public class f_2 {
    final String id;
    final String type;

    f_2(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
