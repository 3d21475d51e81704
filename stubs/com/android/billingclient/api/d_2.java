// Stand-in for Google Play billing (see a_2): the result of a billing call.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;

    d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    //0 is OK.
    public int b() {
        return responseCode;
    }
}
