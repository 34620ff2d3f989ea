/*
 * Makes a color hex string start with "#", so "ff0000" becomes "#ff0000"; blank input is returned
 * as is.
 */
package com.synera.android.Utils;

public class ColorUtils {

  public static String formatHex(String hex) {
    return checkHash(hex);
  }

  public static String checkHash(String hex) {
    if (StringUtils.isBlank(hex)) {
      return hex;
    }

    if (hex.startsWith("#")) {
      return hex;
    }

    return "#" + hex;
  }
}
