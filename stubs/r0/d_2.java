// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): told the products
// found by a product query.
package r0;

import com.android.billingclient.api.f_2;

import java.util.List;

public interface d_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<f_2> list);
}
