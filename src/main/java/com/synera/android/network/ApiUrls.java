package com.synera.android.network;

/**
 * URL constants. BASE_URL_STAGING is a prefix that callers append paths to ("user/returns"), and
 * the PayU code passes it as a replaceAll replacement, so it ends in "/api/v1/" and has no '$'.
 */
public class ApiUrls {

    public static final String BASE_URL_STAGING = "https://staging-api.shop.example/api/v1/";
    /** The designer whose shop the designer app shows. */
    public static final String DESIGNER_ID = "1";
    public static final String DESIGNER_BANNERS_TAGS = "https://api.store.example/api/v1/designers/" + DESIGNER_ID + "/banner_slider";
    public static final String DESIGNER_OFFERS = "https://api.storefront.example/api/v1/designers/" + DESIGNER_ID + "/offers";
}
