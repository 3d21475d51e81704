// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): told when the client
// connects or disconnects.
package r0;

public interface a_2 {
    void a(com.android.billingclient.api.d_2 billingResult);

    void b();
}
