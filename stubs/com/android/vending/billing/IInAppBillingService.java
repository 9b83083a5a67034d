// Stand-in for Google Play's billing service: always answers unpaid and owns nothing
// (com.android.vending.billing.IInAppBillingService, the AIDL interface of the Play Store's
// in-app billing v3). Only the calls the app makes. There is no Play Store to reach, so Stub is the
// service itself, in this process: a purchase never goes through, and only a test's own call to
// addPurchase makes the app own something.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int RESULT_USER_CANCELED = 1;
        private static final int RESULT_ITEM_ALREADY_OWNED = 7;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        // one entry per owned purchase: type, sku, purchase data (JSON), signature
        private final ArrayList<String[]> owned = new ArrayList<String[]>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas the real asInterface wraps it
            // in a proxy.
            return iin instanceof IInAppBillingService ? (IInAppBillingService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For tests only: the app owns the item described by purchaseData (Play's JSON with
         * productId and purchaseToken), signed with signature.
         */
        public synchronized void addPurchase(String type, String purchaseData, String signature) throws JSONException {
            owned.add(new String[] { type, new JSONObject(purchaseData).getString("productId"), purchaseData, signature });
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Always OK here, whereas Play answers 3 (billing unavailable) when the type or
            // version is not supported.
            return RESULT_OK;
        }

        /**
         * Nobody pays here: an item not yet owned answers "cancelled by the user".
         */
        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle bundle = new Bundle();
            // No BUY_INTENT is ever returned. Play gives one, with RESPONSE_CODE 0, for an item
            // that can be bought.
            bundle.putInt("RESPONSE_CODE", find(type, sku) >= 0 ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
            return bundle;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    skus.add(purchase[1]);
                    data.add(purchase[2]);
                    signatures.add(purchase[3]);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (int i = 0; i < owned.size(); i++) {
                try {
                    if (new JSONObject(owned.get(i)[2]).optString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(i);
                        return RESULT_OK;
                    }
                } catch (JSONException e) {
                    // addPurchase only keeps valid JSON
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }

        private int find(String type, String sku) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i)[0].equals(type) && owned.get(i)[1].equals(sku)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
