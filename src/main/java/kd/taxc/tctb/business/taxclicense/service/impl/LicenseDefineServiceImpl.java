/*
 * Looks up license codes and groups in the static enum tables of TaxcLicenseDefineService. A
 * txLicenseVerEnum entry carries a version, model type and license type, plus a list of
 * txLicenseEnum items. A LicenseEnum entry ties a version, model type and license type to app ids
 * and a group. Most lookups scan enum values in declaration order and return the first match, or
 * an empty string, null or false when nothing matches. Ids, module keys and app ids are compared
 * ignoring case. Version "3.0" is handled apart, by trying three fixed LicenseEnum entries in
 * turn.
 */
package kd.taxc.tctb.business.taxclicense.service.impl;

import kd.taxc.enums.MultiLangEnumBridge;
import kd.taxc.tctb.business.taxclicense.TaxcLicenseDefineService;
import kd.taxc.tctb.business.taxclicense.service.LicenseDefineService;

public class LicenseDefineServiceImpl implements LicenseDefineService {


    /**
     * Only items under a version entry that matches version, model type and license type are
     * searched. The first item whose id equals fid, ignoring case, gives the code. fid must be
     * non-null, since equalsIgnoreCase is called on it.
     */
    @Override
    public String getTxLicenseBmByid(String version, String fid, int modelType, int licType) {
        for (TaxcLicenseDefineService.txLicenseVerEnum t : TaxcLicenseDefineService.txLicenseVerEnum.values()) {
            if (t.getVer().equals(version) && t.getModelType() == modelType && t.getLicType() == licType) {
                TaxcLicenseDefineService.txLicenseEnum[] values = t.getEnumver();
                for (TaxcLicenseDefineService.txLicenseEnum v : values) {
                    if (fid.equalsIgnoreCase(v.getId())) {
                        return v.getBm();
                    }
                }
            }
        }
        return "";
    }

    @Override
    public MultiLangEnumBridge getTxLicenseNameByMk(String mk, int modelType, int licType) {
        // Searches every txLicenseEnum value regardless of version, matching model type and
        // license type on the item itself. mk must be non-null.
        TaxcLicenseDefineService.txLicenseEnum[] values = TaxcLicenseDefineService.txLicenseEnum.values();
        for(TaxcLicenseDefineService.txLicenseEnum v : values){
            if(mk.equalsIgnoreCase(v.getMk()) && v.getModelType() == modelType&& v.getLicType() == licType){
                return v.getName();
            }
        }
        return null;
    }

    /**
     * Walks the entries the same way as getTxLicenseBmByid, but keys on the module key. A matching
     * version entry with no matching item still lets later entries be tried.
     */
    @Override
    public String getTxLicenseBmByMk(String version, String mk, int modelType, int licType) {
        for (TaxcLicenseDefineService.txLicenseVerEnum t : TaxcLicenseDefineService.txLicenseVerEnum.values()) {
            if (t.getVer().equals(version) && t.getModelType() == modelType && t.getLicType() == licType) {
                TaxcLicenseDefineService.txLicenseEnum[] values = t.getEnumver();
                for (TaxcLicenseDefineService.txLicenseEnum v : values) {
                    if(mk.equalsIgnoreCase(v.getMk())){
                        return v.getBm();
                    }
                }
            }
        }
        return "";
    }

    @Override
    public boolean isTxLicense(String version, String appid, int modelType, int licType) {
        // Versioned check: true as soon as any item of a matching version entry has a module key
        // equal to appid, ignoring case.
        for (TaxcLicenseDefineService.txLicenseVerEnum t : TaxcLicenseDefineService.txLicenseVerEnum.values()) {
            if (t.getVer().equals(version) && t.getModelType() == modelType && t.getLicType() == licType) {
                TaxcLicenseDefineService.txLicenseEnum[] tx = t.getEnumver();
                for (TaxcLicenseDefineService.txLicenseEnum tt : tx) {
                    if (tt.getMk().equalsIgnoreCase(appid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isTxLicense(String appid, int modelType, int licType) {
        // Unversioned overload: checks every txLicenseEnum value against its own model type and
        // license type.
        TaxcLicenseDefineService.txLicenseEnum[] tx = TaxcLicenseDefineService.txLicenseEnum.values();
        for (TaxcLicenseDefineService.txLicenseEnum tt : tx) {
            if (tt.getMk().equalsIgnoreCase(appid)
                    && tt.getModelType() == modelType && tt.getLicType() == licType) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean isLicenseByAppid(String appid, String ver, int modelType, int licType) {
        // True when any LicenseEnum entry with this exact version, model type and license type
        // lists appid, ignoring case.
        for (TaxcLicenseDefineService.LicenseEnum v : TaxcLicenseDefineService.LicenseEnum.values()) {
            if (v.getVersion().equals(ver)
                    && v.getModelType() == modelType && v.getLicType() == licType) {
                for (String app : v.getAppid()) {
                    if (app.equalsIgnoreCase(appid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public String getLicenseByAppid(String appid, String ver, int modelType, int licType) {
        // Versions other than "3.0" resolve to at most one LicenseEnum entry, and a null entry
        // gives an empty string. ver must be non-null, since equals is called on it.
        if (!ver.equals("3.0")) {
            return getGroup(getLicenseEnumByVer(ver, modelType, licType), appid, modelType, licType);
        } else {
            return getV3LicenseByAppid(appid, modelType, licType);
        }
    }

    /**
     * 3.0的根据appid,去判断3个含税的bm的值
     */
    @Override
    public String getV3LicenseByAppid(String appid, int modelType, int licType) {
        // Stops at the first non-empty group in the order TAXB, TAXM, TAXP. An app found in none
        // of them yields an empty string.
        String group = getGroup(TaxcLicenseDefineService.LicenseEnum.v_3_PRO_TAXB, appid, modelType, licType);
        if ("".equals(group)) {
            group = getGroup(TaxcLicenseDefineService.LicenseEnum.v_3_PRO_TAXM, appid, modelType, licType);
            if ("".equals(group)) {
                group = getGroup(TaxcLicenseDefineService.LicenseEnum.v_3_PRO_TAXP, appid, modelType, licType);
            }
        }
        return group;
    }

    /**
     * Returns the entry's group when appid is in its app list and the entry's model type and
     * license type match. A null entry or no match gives an empty string. The loop does not break,
     * but every hit assigns the same group.
     */
    private String getGroup(TaxcLicenseDefineService.LicenseEnum l, String appid, int modelType, int licType) {
        String valgroup = "";
        if (l == null) {
            return valgroup;
        }
        for (String id : l.getAppid()) {
            if (id.equalsIgnoreCase(appid) && l.getModelType() == modelType && l.getLicType() == licType) {
                valgroup = l.getGroup();
            }
        }
        return valgroup;
    }

    /**
     * Compares the version ignoring case, unlike the other lookups. It returns the first matching
     * entry or null.
     */
    private TaxcLicenseDefineService.LicenseEnum getLicenseEnumByVer(String ver, int modelType, int licType) {
        TaxcLicenseDefineService.LicenseEnum[] LicenseEnum = TaxcLicenseDefineService.LicenseEnum.values();
        for (TaxcLicenseDefineService.LicenseEnum l : LicenseEnum) {
            if (l.getVersion().equalsIgnoreCase(ver) && l.getModelType() == modelType && l.getLicType() == licType) {
                return l;
            }
        }
        return null;
    }
}
