/*
 * Base64 in MIME form: encoding breaks lines at 76 characters with CRLF, and decoding ignores
 * characters outside the alphabet.
 */
package com.fenvora;

import java.util.Base64;

/**
 * 公共操作：MIME 形式的 Base64 编解码
 */
public class CommonOper {

    public static String sunBase64Encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }

    public static byte[] sunBase64Decode(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
