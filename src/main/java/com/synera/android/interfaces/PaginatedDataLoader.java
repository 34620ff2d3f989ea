package com.synera.android.interfaces;

/**
 * A DataLoader whose content comes in pages, the next one being requested as the list scrolls.
 */
public interface PaginatedDataLoader extends DataLoader {

    void getNextPage();

    void setNextPage();
}
