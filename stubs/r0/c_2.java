// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): told when a purchase
// is acknowledged, with its token.
package r0;

public interface c_2 {
    void a(com.android.billingclient.api.d_2 billingResult, String purchaseToken);
}
