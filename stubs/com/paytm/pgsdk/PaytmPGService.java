/*
 * Stand-in for the Paytm SDK's payment service (a billing service, not rebuilt). No money moves:
 * every transaction answers unpaid (STATUS "TXN_FAILURE") with a new TXNID, unless a test's own
 * call to setPaid(true) makes it answer "TXN_SUCCESS".
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class PaytmPGService {
    private static boolean paid = false;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** For tests only: whether the next transactions answer paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        response.putString("TXNID", UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase());
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        callback.onTransactionResponse(response);
    }
}
