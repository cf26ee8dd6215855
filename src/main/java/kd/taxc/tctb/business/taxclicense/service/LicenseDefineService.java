package kd.taxc.tctb.business.taxclicense.service;

import kd.taxc.enums.MultiLangEnumBridge;

/**
 * Maps ids, product codes and app ids to license codes, names and check decisions. The
 * implementation is picked through LicenseServiceEnum from the platform mode type. The type and
 * licType arguments are passed to the implementation as given.
 */
public interface LicenseDefineService {

    /**
     * 根据Id获得造税中心产品编码
     *
     * @param id
     * @param groupName
     * @return
     */
    String getTxLicenseBmByid(String id, String groupName, int type, int licType);
    /**
     * 根据产品编码获得造税中心产品名称
     *
     * @param mk
     * @return
     */
    MultiLangEnumBridge getTxLicenseNameByMk(String mk, int modelType, int licType);

    /**
     * 根据产品编码获得标签
     *
     * @param mk
     * @param groupName
     * @return
     */
    String getTxLicenseBmByMk(String mk, String groupName, int type, int licType);

    /**
     * 根据产品编码根据检测配置判断是否在造税中心检测
     *
     * @param mk
     * @param type
     * @return
     */
    boolean isTxLicense(String mk, int type, int licType);

    /**
     * 根据产品编码根据检测配置判断是否在造税中心检测
     *
     * @param mk
     * @param groupName
     * @param type
     * @return
     */
    boolean isTxLicense(String mk, String groupName, int type, int licType);

    /**
     * 根据appid获得造税中心产品编码
     *
     * @param appid
     * @param groupName
     * @param type
     * @return
     */
    String getLicenseByAppid(String appid, String groupName, int type, int licType);

    /**
     * 根据appid获得造税中心产品编码
     *
     * @param appid
     * @param type
     * @return
     */
    String getV3LicenseByAppid(String appid, int type, int licType);

    /**
     * 根据appid判断是否在造税中心检测
     *
     * @param appid
     * @param tabLabel
     * @param type
     * @return
     */
    boolean isLicenseByAppid(String appid, String tabLabel, int type, int licType);
}
