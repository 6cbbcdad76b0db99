/*
 * Streams a file through an MD5 MessageDigest in 8192-byte chunks and renders the 16-byte digest
 * as 32 lower-case hex digits.
 */
package com.naver.android.globaldict.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * @return the lower-case hex MD5 of the file, or "" when it can't be read
     */
    public static String getFileMD5Code(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    digest.update(buf, 0, len);
                }
            } finally {
                // Closing in finally releases the file even when a read throws.
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The format zero-pads each byte to two digits, so 0x0a gives "0a" and -1 gives
                // "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The empty result can never equal a 32-digit digest.
            return "";
        }
    }
}
