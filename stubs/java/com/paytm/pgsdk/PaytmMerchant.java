// Stand-in for Paytm pgsdk's PaytmMerchant (not served by any registry): the checksum URLs are
// never used, since the stand-in service takes no payment.
package com.paytm.pgsdk;

public class PaytmMerchant {

    public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
    }
}
