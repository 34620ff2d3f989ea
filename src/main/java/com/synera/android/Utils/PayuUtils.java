/*
 * Builds SHA-512 request hashes from a key, product info, amount and salt, and maps card issuer
 * codes to drawable resource ids. The two hash builders join their fields with "|" and hand the
 * string to calculateHash, which returns it as lowercase hex. getIssuerImage switches on the
 * Android API level, then on the exact issuer code.
 */
package com.synera.android.Utils;

import android.os.Build;

import com.synera.android.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PayuUtils {

    public static final String PRODUCTION_KEY = "YOUR_PRODUCTION_KEY";
    public static final String STAGING_KEY = "YOUR_STAGING_KEY";

    /**
     * Only the staging salt is a constant; the production builder inlines its salt.
     */
    public static final String STAGING_SALT = "YOUR_STAGING_SALT";

    /**
     * Hash of key|productInfo|amount|salt with the staging credentials.
     */
    public static String generateWebServiceStagingHashFromSDK(String productInfo, String amount) {
        // Field order and the "|" separators define the hashed text, so changing either changes
        // every hash; a null productInfo is joined as the text "null".
        return calculateHash(STAGING_KEY + "|" + productInfo + "|" + amount + "|" + STAGING_SALT);
    }


    /**
     * Hash of key|productInfo|amount|salt with the production credentials.
     */
    public static String generateWebServiceProductionHashFromSDK(String productInfo, String amount) {
        return calculateHash(PRODUCTION_KEY + "|" + productInfo + "|" + amount + "|" + "YOUR_PRODUCTION_SALT");
    }


    /**
     * Lowercase hex SHA-512 digest of the message; empty if SHA-512 is unavailable.
     */
    public static String calculateHash(final String message) {
        // Stays empty if SHA-512 is unavailable, so callers get "" rather than an exception.
        StringBuilder hash = new StringBuilder("");

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            // getBytes() with no charset uses the platform default encoding.
            messageDigest.update(message.getBytes());

            // SHA-512 yields 64 bytes, so a successful result is 128 hex characters.
            byte[] mdbytes = messageDigest.digest();

            for (byte mdbyte : mdbytes) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair,
                // e.g. byte 0x0a gives 10+256=266, "10a", then "0a"; byte -1 gives 255+256=511,
                // "1ff", then "ff".
                hash.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException nsae) {
            // an empty hash is returned
        }

        return hash.toString();
    }

    /**
     * Matching is exact and case-sensitive; a null issuer makes the string switch throw
     * NullPointerException.
     */
    public static int getIssuerImage(String issuer) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (issuer) {

                case "VISA":
                    return R.drawable.logo_visa;
                case "LASER":
                    return R.drawable.laser;
                case "DISCOVER":
                    return R.drawable.discover;
                case "MAES":
                    return R.drawable.mas_icon;
                case "MAST":
                    return R.drawable.mc_icon;
                case "AMEX":
                    return R.drawable.amex;
                case "DINR":
                    return R.drawable.diner;
                case "JCB":
                    return R.drawable.jcb;
                case "SMAE":
                    return R.drawable.maestro;
                case "RUPAY":
                    return R.drawable.rupay;

                default:
                    // 0 tells the caller that no image matches this issuer code.
                    return 0;

            } // all cases end

        } // if end
        else {
            switch (issuer) {

                case "VISA":
                    return R.drawable.logo_visa;
                case "LASER":
                    return R.drawable.laser;
                case "DISCOVER":
                    return R.drawable.discover;
                case "MAES":
                    return R.drawable.mas_icon;
                case "MAST":
                    return R.drawable.mc_icon;
                case "AMEX":
                    return R.drawable.amex;
                case "DINR":
                    return R.drawable.diner;
                case "JCB":
                    return R.drawable.jcb;
                case "SMAE":
                    return R.drawable.maestro;
                case "RUPAY":
                    return R.drawable.rupay;
                default:
                    // As in the older-API branch, unlisted codes fall through to 0.
                    return 0;

            } // all cases end
        } // else end
    }


}
