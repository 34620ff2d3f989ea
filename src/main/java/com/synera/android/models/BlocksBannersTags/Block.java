package com.synera.android.models.BlocksBannersTags;

/**
 * Home block. ParentHomeFragment declares a list of these but never fills or reads it, so no
 * JSON keys are mapped.
 */
public class Block {
}
