/*
 * Stand-in for the Paytm SDK's PaytmOrder (a billing service, not rebuilt): holds the order's
 * request parameters for PaytmPGService.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
