/* Stand-in for the iApppay SDK's (an outside billing service) check of a paid answer's sign. */
package com.iapppay.sdk.main;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Matches an MD5 of params plus key, where the SDK verifies an RSA signature.
 */
public class IAppPayOrderUtils {
    public static boolean checkPayResult(String signvalue, String platpkey) {
        if (signvalue == null || platpkey == null) {
            return false;
        }
        int at = signvalue.lastIndexOf("&sign=");
        return at > 0 && signvalue.equals(sign(signvalue.substring(0, at), platpkey));
    }

    static String sign(String params, String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((params + key).getBytes(StandardCharsets.UTF_8));
            return params + "&sign=" + String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
