package com.synera.android.interfaces;

/**
 * Implemented by the host of the recently-viewed list. The list only checks the host for this type
 * on attach and calls nothing through it, so the interface declares no method yet.
 */
public interface SortFilterChangeListener {
}
