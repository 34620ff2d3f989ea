package com.synera.android.Utils;

/**
 * Deep-link paths the app puts into its own Branch links and recognises when they come back.
 */
public class DeepLinks {

    /** "$deeplink_path" of the plain share-the-app link built by Utils.shareAppByBranch. */
    public static final String SHARE_APP = "share_app";
}
