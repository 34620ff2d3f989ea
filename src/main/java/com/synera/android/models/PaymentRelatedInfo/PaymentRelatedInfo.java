package com.synera.android.models.PaymentRelatedInfo;

/**
 * Amounts of the order being paid, kept for the payment screens and their events. The cart or the
 * quick COD screen fills them before payment; all are strings ready to show. The amounts start as
 * "0" and the symbol as "", so screens reached before that read no null.
 */
public class PaymentRelatedInfo {

    public static String CURRENCY_SYMBOL = "";
    public static String ORDER_TOTAL = "0";
    public static String DISCOUNT = "0";
    public static String WALLET_DISCOUNT = "0";
    public static String REFUND_MONEY = "0";
    public static String REFERRAL_DISCOUNT = "0";
}
