// Stand-in for the platform's string utilities (kd.bos); not the platform itself.
package kd.bos.login.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
