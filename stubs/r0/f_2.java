// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): told the outcome
// of a launched purchase.
package r0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> list);
}
