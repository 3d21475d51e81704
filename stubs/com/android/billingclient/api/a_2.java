// Stand-in for Google Play's billing client, which can't be had here. It is a store kept in this
// process that offers every product it is asked about and answers on the main thread. It never
// takes money: a launched purchase is cancelled by the user, unless a test calls resetStore(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Calls work here without a prior f(), unlike Play billing, which answers SERVICE_DISCONNECTED
 * until connected.
 */
public class a_2 {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private static boolean pays = false;
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final r0.f_2 purchasesUpdatedListener;

    private a_2(r0.f_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests alone: forgets the purchases made so far and sets whether the next launched
     * purchases are paid.
     */
    public static void resetStore(boolean paid) {
        pays = paid;
        purchases.clear();
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    //Connects.
    public void f(r0.a_2 listener) {
        // Always reports OK and never calls the disconnected callback, whereas Play billing can
        // report errors such as BILLING_UNAVAILABLE.
        mainThread.post(() -> listener.a(new d_2(OK)));
    }

    //Product query: a product for each one asked for.
    public void d(g_2 query, r0.d_2 listener) {
        List<f_2> products = new ArrayList<>();
        for (g_2.b_2 entry : query.products) {
            products.add(new f_2(entry.productId, entry.productType));
        }
        mainThread.post(() -> listener.a(new d_2(OK), products));
    }

    //Purchase history: a record for each purchase made of the asked type.
    public void e(r0.g_2 query, r0.e_2 listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.product.type.equals(query.productType)) {
                records.add(new PurchaseHistoryRecord(purchase.product.id));
            }
        }
        mainThread.post(() -> listener.a(new d_2(OK), records));
    }

    //Launches the purchase flow; its outcome goes to the purchases-updated listener.
    public d_2 b(Activity activity, c_2 params) {
        f_2 product = params.products.get(0).product;
        final boolean paid = pays;
        mainThread.post(() -> {
            if (!paid) {
                purchasesUpdatedListener.a(new d_2(USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(product, UUID.randomUUID().toString());
            purchases.add(purchase);
            purchasesUpdatedListener.a(new d_2(OK), Collections.singletonList(purchase));
        });
        return new d_2(OK);
    }

    //Acknowledges a purchase this store made.
    public void a(r0.b_2 params, r0.c_2 listener) {
        int responseCode = ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.token.equals(params.purchaseToken)) {
                responseCode = OK;
            }
        }
        d_2 result = new d_2(responseCode);
        mainThread.post(() -> listener.a(result, params.purchaseToken));
    }

    public static class Builder {
        private r0.f_2 purchasesUpdatedListener;

        //Pending purchases: this store has none.
        public Builder b(e_2 pendingPurchasesParams) {
            return this;
        }

        public Builder c(r0.f_2 listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public a_2 a() {
            // Builds without a purchases listener or pending-purchases parameters, both of which
            // Play billing's builder requires, throwing otherwise.
            return new a_2(purchasesUpdatedListener);
        }
    }
}
