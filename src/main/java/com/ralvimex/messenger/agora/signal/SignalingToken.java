/*
 * Builds a signaling token by MD5-hashing the account, app id, certificate and expiry, then
 * joining the lowercase hex digest into a colon-separated string.
 */
package com.ralvimex.messenger.agora.signal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignalingToken {

    public static String getToken(String appId, String appCertificate, String account,
                                  int expiredSec) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The digest input is a plain concatenation with no separators, so the order here fixes
        // the signature.
        String sign = account + appId + appCertificate + expiredSec;
        byte[] signBytes = md5.digest(sign.getBytes());
        String signStr = hexlify(signBytes);

        // Result has the form 1:appId:expiredSec:digest, where the digest is 32 hex characters.
        return "1:" + appId + ":" + expiredSec + ":" + signStr;
    }

    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String hexlify(byte[] data) {
        int length = data.length;
        char[] buffer = new char[length << 1];
        int pos = 0;

        for(int i = 0; i < length; ++i) {
            // Masking with 240 drops sign extension before the shift, e.g. byte -89 gives 160,
            // then index 10 ('a'), and the low mask gives 7, so "a7".
            buffer[pos++] = HEX_DIGITS[(240 & data[i]) >>> 4];
            buffer[pos++] = HEX_DIGITS[15 & data[i]];
        }

        return String.valueOf(buffer);
    }
}
