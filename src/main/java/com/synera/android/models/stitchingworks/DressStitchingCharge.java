package com.synera.android.models.stitchingworks;

/**
 * Charge tokens for dress stitching in an FAQ entry. Same keys as BlouseStitchingCharge.
 */
public class DressStitchingCharge extends BlouseStitchingCharge {
}
