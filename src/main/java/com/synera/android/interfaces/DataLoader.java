package com.synera.android.interfaces;

/**
 * A screen that loads its content in one request and can show a no-connection state.
 */
public interface DataLoader {

    void getFirstPageData();

    void setFirstPageData(String data);

    void onNoInternet();
}
