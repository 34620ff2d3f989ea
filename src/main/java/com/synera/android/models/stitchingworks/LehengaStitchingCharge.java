package com.synera.android.models.stitchingworks;

/**
 * Charge tokens for lehenga stitching in an FAQ entry. Same keys as BlouseStitchingCharge.
 */
public class LehengaStitchingCharge extends BlouseStitchingCharge {
}
