// Stand-in for the platform's licence service (kd.bos); not the platform itself.
package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;

/**
 * The licence server. This stand-in holds no licence and always refuses: no mode, no products, no
 * modules, zero counts, and a product version that names no version. Nothing sets it otherwise.
 */
public class LicenseServiceHelper {
    private static final String REFUSED = "no licence: the licence server holds no licence for this tenant";

    private LicenseServiceHelper() {
    }

    public static int getModeType() {
        return 0;
    }

    public static String getProductVersion() {
        return "";
    }

    public static List<Map<String, String>> getProductInfos() {
        return new ArrayList<>();
    }

    public static int getTotalNumber(Object groupId) {
        return 0;
    }

    public static LicenseCheckResult checkPerformGroup(String group) {
        return new LicenseCheckResult(Boolean.FALSE, REFUSED);
    }

    public static Set<String> getLicenseModules() {
        return new HashSet<>();
    }

    public static LicenseCheckResult checkLicenseModules(String bizAppId) {
        return new LicenseCheckResult(Boolean.FALSE, REFUSED);
    }
}
