package kd.taxc.tctb.business.enums.szyh;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Other fees whose card entry carries one collect rate for the whole tax type: records of these
 * zsxm numbers are matched by that rate's tpo_zspm id, whatever their own zspm.
 */
public enum TaxTypeAsZspmEnums {

    QTSF_026("026", "1026"),

    QTSF_027("027", "1027");

    private String zsxmNumber;

    private String zspmId;

    TaxTypeAsZspmEnums(String zsxmNumber, String zspmId) {
        this.zsxmNumber = zsxmNumber;
        this.zspmId = zspmId;
    }

    public String getZsxmNumber() {
        return zsxmNumber;
    }

    public String getZspmId() {
        return zspmId;
    }

    /**
     * The zspm id of a verification record: the tax type's when its zsxm is listed here, else its
     * own zspm's id, "" when it has none.
     */
    public static String getZspmIdByDynamicObject(DynamicObject verifyData) {
        DynamicObject zsxm = verifyData.getDynamicObject("zsxm");
        for (TaxTypeAsZspmEnums value : TaxTypeAsZspmEnums.values()) {
            if (zsxm != null && value.getZsxmNumber().equals(zsxm.getString("number"))) {
                return value.getZspmId();
            }
        }
        DynamicObject zspm = verifyData.getDynamicObject("zspm");
        return zspm == null ? "" : zspm.getString("id");
    }
}
