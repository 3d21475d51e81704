// Stand-in for Google Play billing (see a_2): the pending-purchases parameters.
package com.android.billingclient.api;

public class e_2 {

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        public Builder b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
