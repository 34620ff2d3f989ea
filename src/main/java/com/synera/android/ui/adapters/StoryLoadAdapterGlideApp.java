package com.synera.android.ui.adapters;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/*
  Glide generates GlideApp, GlideRequest and GlideOptions from this module.
*/
@GlideModule
public class StoryLoadAdapterGlideApp extends AppGlideModule {
}
