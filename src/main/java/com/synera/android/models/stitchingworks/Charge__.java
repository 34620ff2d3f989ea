package com.synera.android.models.stitchingworks;

/**
 * Charge tokens of a lehenga stitching entry. Same keys as BlouseStitchingCharge.
 */
public class Charge__ extends BlouseStitchingCharge {
}
