package com.synera.android.models.stitchingworks;

/**
 * Charge tokens of a dress stitching entry. Same keys as BlouseStitchingCharge.
 */
public class Charge_ extends BlouseStitchingCharge {
}
