// Stand-in for Paytm pgsdk's PaytmOrder (not served by any registry): holds the order parameters.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    final Map<String, String> mRequestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        mRequestParamMap = requestParamMap;
    }
}
