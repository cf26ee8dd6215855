// Stand-in for the platform's string utilities (kd.bos); not the platform itself.
package kd.bos.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Emptiness checks that treat null as empty, and decoding a whole stream by charset.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String fromInputStream(InputStream in, String charset) throws IOException {
        if (in == null) {
            throw new IOException("no input");
        }
        return new String(in.readAllBytes(), charset);
    }
}
