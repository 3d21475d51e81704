// Stand-in for Google Play billing (see a_2): a past purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class PurchaseHistoryRecord {
    private final String productId;

    PurchaseHistoryRecord(String productId) {
        this.productId = productId;
    }

    //The ids of the products bought.
    public List<String> b() {
        return Collections.singletonList(productId);
    }
}
