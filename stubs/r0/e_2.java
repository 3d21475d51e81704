// Stand-in for Google Play billing (see com.android.billingclient.api.a_2): told the purchase
// history.
package r0;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface e_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<PurchaseHistoryRecord> list);
}
