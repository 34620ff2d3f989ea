package com.synera.android.interfaces;

/**
 * Marks a listener for cart count changes. The price-drop cart keeps a field of this type but no
 * existing code calls it, so the interface declares no method yet.
 */
public interface CartCountChangeListener {
}
