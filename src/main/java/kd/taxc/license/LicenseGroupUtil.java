/*
 * Answers the product's licence questions by forwarding to the static TaxcLicensePurchaseService:
 * the version, a group's total number and purchase checks. Each feature check passes the getBm
 * code of one txLicenseEnum constant, while the TAXB check passes the app id instead. password
 * builds a digest over a licence row's group id and a fixed set of its fields, computed locally
 * with no service call.
 */
package kd.taxc.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.license.api.LicenseCheckResult;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService.txLicenseEnum;
import kd.taxc.tctb.business.taxclicense.TaxcLicensePurchaseService;

/**
 * The licence facts of the product, handed on to the licence purchase service.
 */
public class LicenseGroupUtil {

    /** The fields of a licence row (tctb_license_from) that its password covers. */
    private static final String[] PASSWORD_FIELDS = {"orgid", "taxsys", "ver", "unifiedsocialcode", "licensestatus",
        "activeuserid", "activedate", "canceluserid", "canceldate"};

    public static String getVersion() {
        return TaxcLicensePurchaseService.getVersion();
    }

    public static int getTotalNumber(String groupId) {
        return TaxcLicensePurchaseService.getTotalNumber(groupId);
    }

    /**
     * The feature checks below differ only in the enum constant whose getBm code they pass.
     */
    public static LicenseCheckResult checkTxftPerformGroup() {
        return TaxcLicensePurchaseService.checkPurchaseGroup(txLicenseEnum.TXFT.getBm());
    }

    public static LicenseCheckResult checkTxcdPerformGroup() {
        return TaxcLicensePurchaseService.checkPurchaseGroup(txLicenseEnum.TXCD.getBm());
    }

    public static LicenseCheckResult checkQHZDSYPerformGroup() {
        return TaxcLicensePurchaseService.checkPurchaseGroup(txLicenseEnum.QHZDSY.getBm());
    }

    public static LicenseCheckResult checkTCTSAPerformGroup() {
        return TaxcLicensePurchaseService.checkPurchaseGroup(txLicenseEnum.TCTSA.getBm());
    }

    public static LicenseCheckResult checkTamPerformGroup() {
        return TaxcLicensePurchaseService.checkPurchaseGroup(txLicenseEnum.TAM.getBm());
    }

    public static LicenseCheckResult checkTAXBPerformGroup(String appid) {
        return TaxcLicensePurchaseService.checkTAXBPerformGroup(appid);
    }

    /**
     * The digest (SHA-256, hex) of the licence row's group and fields, so that a row changed
     * outside the licence operations no longer matches its password.
     */
    public static String password(DynamicObject taxLicense, String groupId) {
        // The group id comes first, then each field follows a '|' in the order of PASSWORD_FIELDS.
        // Reordering or adding fields changes every digest, so stored passwords would stop
        // matching. A null groupId makes the StringBuilder constructor throw NullPointerException,
        // and a null field string is appended as the text null.
        StringBuilder text = new StringBuilder(groupId);
        for (String field : PASSWORD_FIELDS) {
            text.append('|').append(taxLicense.getString(field));
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The UTF-8 bytes are hashed and written as 64 lowercase hex characters, since SHA-256
            // yields 32 bytes.
            return HexFormat.of().formatHex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this exception is not expected to
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
