/*
 * Holds the static licence tables for the tax applications: version strings, model-type and
 * licence-type codes, and enums that tie a (version, model type, licence type) triple to licence
 * entries or to app ids. The static methods that take an appid, id or mk only forward to the
 * service returned by LicenseServiceEnum.getLicenseDefineService(), so their results come from
 * that service and not from these tables. The enum lookups (valueOfVersion, findByAppid,
 * valueOfVer) and compareVerToGetAddedApp read the tables here directly. The enum setters change
 * shared constants, so any change is seen by every later lookup.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kd.bos.util.StringUtils;
import kd.taxc.enums.MultiLangEnumBridge;
import kd.taxc.tctb.business.taxclicense.service.LicenseServiceEnum;

/**
 * 当前的接口都是静态接口，实际真正生效的入口在于LicenseServiceEnum路由<br>
 * 这里的配置方式都是静态的
 */
public class TaxcLicenseDefineService {

    public final static String LICENSE_LOCK_KEY= "taxc/license/syncData";
    /**
     * Group codes stored in LicenseEnum.group: each of the three 3.0 rows carries one of the PRO_
     * codes, and every other row carries TAXB.
     */
    public static final String PRO_TAXB = "34";
    public static final String PRO_TAXP = "35";
    public static final String PRO_TAXM = "37";
    public static final String TAXB= "38";

    /**
     * Version keys are matched with String.equals in valueOfVersion and valueOfVer, so a caller
     * must pass the exact text, such as "8.0" rather than "8".
     */
    public static final String v_8 = "8.0";
    public static final String v_7 = "7.0";
    public static final String v_6 = "6.0";
    public static final String v_5 = "5.0";
    public static final String v_4 = "4.0";
    public static final String v_3 = "3.0";


    /**
     * Model-type codes carried by every row of the enums below; each enum row copies the value it
     * had when that enum was initialised.
     */
    public static int MODEL_TYPE_XH = 3;
    public static int MODEL_TYPE_XK = 4;
    /**
     * Licence-type codes: the XH rows use only 0, while the XK rows exist for 0, 1 and 2 for each
     * of versions 5.0 to 8.0.
     */
    public static int LIC_TYPE_MK_0=0;
    public static int LIC_TYPE_MK_1=1;
    public static int LIC_TYPE_MK_2=2;

    /**
     * Forwards to the service LicenseServiceEnum currently returns; this class adds no logic of
     * its own.
     */
    public static String getTxLicenseBmByid(String version, String fid, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().getTxLicenseBmByid(version, fid, modelType, licType);
    }

    public static MultiLangEnumBridge getTxLicenseNameByMk(String mk, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().getTxLicenseNameByMk(mk, modelType, licType);
    }

    public static String getTxLicenseBmByMk(String version, String mk, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().getTxLicenseBmByMk(version, mk, modelType, licType);
    }

    public static boolean isTxLicense(String version, String appid, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().isTxLicense(version, appid, modelType, licType);
    }
    /**
     * Same as the four-argument form but without a version, so the routed service decides which
     * versions count.
     */
    public static boolean isTxLicense(String appid, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().isTxLicense(appid, modelType, licType);
    }

    /**
     * Maps the dev app id "tsate" to TXCD's mk "TSDCS", which is the value findByAppid matches
     * against; any other value, including null, is returned unchanged because "tsate".equals(null)
     * is false.
     */
    public static String getTxCodeByDevAppId(String devAppId) {
        if("tsate".equals(devAppId)){
            return txLicenseEnum.TXCD.getMk();
        }
        return devAppId;
    }

    /**
     * Each row pairs a version, model type and licence type with the licence entries that row
     * includes. Lookups filter on the row's own model and licence type, not on the entries'
     * fields, so an XK row such as v_8_0_xk can list entries like TXCD that are declared with
     * MODEL_TYPE_XH.
     */
    public enum txLicenseVerEnum {
        /**
         * Among the XH rows, v_8 adds PRO_TKDR to v_7, v_7 drops the TXFT that v_6 has, and v_4
         * holds only TXFT.
         */
        v_8(TaxcLicenseDefineService.v_8,MODEL_TYPE_XH,LIC_TYPE_MK_0,new txLicenseEnum[]{txLicenseEnum.TXCD,txLicenseEnum.QHZDSY,txLicenseEnum.TCTSA,txLicenseEnum.TAM,txLicenseEnum.PRO_TKDR}),
        v_7(TaxcLicenseDefineService.v_7,MODEL_TYPE_XH,LIC_TYPE_MK_0,new txLicenseEnum[]{txLicenseEnum.TXCD,txLicenseEnum.QHZDSY,txLicenseEnum.TCTSA,txLicenseEnum.TAM}),
        v_6(TaxcLicenseDefineService.v_6,MODEL_TYPE_XH,LIC_TYPE_MK_0,new txLicenseEnum[]{txLicenseEnum.TXFT,txLicenseEnum.TXCD,txLicenseEnum.QHZDSY,txLicenseEnum.TCTSA,txLicenseEnum.TAM}),
        v_5(TaxcLicenseDefineService.v_5,MODEL_TYPE_XH,LIC_TYPE_MK_0,new txLicenseEnum[]{txLicenseEnum.TXFT,txLicenseEnum.TXCD}),
        v_4(TaxcLicenseDefineService.v_4,MODEL_TYPE_XH,LIC_TYPE_MK_0,new txLicenseEnum[]{txLicenseEnum.TXFT}),

        /**
         * Versions 5.0 to 8.0 use identical XK arrays: licence type 2 lists six entries, type 1
         * lists two (PRO_TCETR and PRO_RDESD_ULTRA), and type 0 lists five, with PRO_TCETR_TAX in
         * place of PRO_TCETR.
         */
        v_8_2_xk(TaxcLicenseDefineService.v_8,MODEL_TYPE_XK,LIC_TYPE_MK_2,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_ITP_ULTRA,
                        txLicenseEnum.PRO_QHZDSY_ULTRA, txLicenseEnum.PRO_RDESD_ULTRA,
                        txLicenseEnum.PRO_TCNFEP_ULTRA, txLicenseEnum.PRO_TKDR_ULTRA}),
        v_8_1_xk(TaxcLicenseDefineService.v_8,MODEL_TYPE_XK,LIC_TYPE_MK_1,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_RDESD_ULTRA}),
        v_8_0_xk(TaxcLicenseDefineService.v_8,MODEL_TYPE_XK,LIC_TYPE_MK_0,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR_TAX,txLicenseEnum.TAM,txLicenseEnum.TXCD,txLicenseEnum.TCTSA,txLicenseEnum.PRO_RDESD_ULTRA}),

        v_7_2_xk(TaxcLicenseDefineService.v_7,MODEL_TYPE_XK,LIC_TYPE_MK_2,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_ITP_ULTRA,
                        txLicenseEnum.PRO_QHZDSY_ULTRA, txLicenseEnum.PRO_RDESD_ULTRA,
                        txLicenseEnum.PRO_TCNFEP_ULTRA, txLicenseEnum.PRO_TKDR_ULTRA}),
        v_7_1_xk(TaxcLicenseDefineService.v_7,MODEL_TYPE_XK,LIC_TYPE_MK_1,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_RDESD_ULTRA}),
        v_7_0_xk(TaxcLicenseDefineService.v_7,MODEL_TYPE_XK,LIC_TYPE_MK_0,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR_TAX,txLicenseEnum.TAM,txLicenseEnum.TXCD,txLicenseEnum.TCTSA,txLicenseEnum.PRO_RDESD_ULTRA}),

        v_6_2_xk(TaxcLicenseDefineService.v_6,MODEL_TYPE_XK,LIC_TYPE_MK_2,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_ITP_ULTRA,
                        txLicenseEnum.PRO_QHZDSY_ULTRA, txLicenseEnum.PRO_RDESD_ULTRA,
                        txLicenseEnum.PRO_TCNFEP_ULTRA, txLicenseEnum.PRO_TKDR_ULTRA}),
        v_6_1_xk(TaxcLicenseDefineService.v_6,MODEL_TYPE_XK,LIC_TYPE_MK_1,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_RDESD_ULTRA}),
        v_6_0_xk(TaxcLicenseDefineService.v_6,MODEL_TYPE_XK,LIC_TYPE_MK_0,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR_TAX,txLicenseEnum.TAM,txLicenseEnum.TXCD,txLicenseEnum.TCTSA,txLicenseEnum.PRO_RDESD_ULTRA}),

        v_5_2_xk(TaxcLicenseDefineService.v_5,MODEL_TYPE_XK,LIC_TYPE_MK_2,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_ITP_ULTRA,
                        txLicenseEnum.PRO_QHZDSY_ULTRA, txLicenseEnum.PRO_RDESD_ULTRA,
                        txLicenseEnum.PRO_TCNFEP_ULTRA, txLicenseEnum.PRO_TKDR_ULTRA}),
        v_5_1_xk(TaxcLicenseDefineService.v_5,MODEL_TYPE_XK,LIC_TYPE_MK_1,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR, txLicenseEnum.PRO_RDESD_ULTRA}),
        v_5_0_xk(TaxcLicenseDefineService.v_5,MODEL_TYPE_XK,LIC_TYPE_MK_0,new txLicenseEnum[]{
                        txLicenseEnum.PRO_TCETR_TAX,txLicenseEnum.TAM,txLicenseEnum.TXCD,txLicenseEnum.TCTSA,txLicenseEnum.PRO_RDESD_ULTRA});


        private String ver;
        private txLicenseEnum[] enumver;
        private int modelType;
        private int licType;

        txLicenseVerEnum(String ver, int modelType, int licType, txLicenseEnum[] enumver) {
            this.ver = ver;
            this.enumver = enumver;
            this.modelType = modelType;
            this.licType = licType;
        }

        public int getLicType() {
            return licType;
        }

        /**
         * Enum constants are single shared instances, so each setter here changes the row for
         * every caller of values() and for the lookups below.
         */
        public void setLicType(int licType) {
            this.licType = licType;
        }

        public int getModelType() {
            return modelType;
        }

        public void setModelType(int modelType) {
            this.modelType = modelType;
        }

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public txLicenseEnum[] getEnumver() {
            return enumver;
        }

        public void setEnumver(txLicenseEnum[] enumver) {
            this.enumver = enumver;
        }

        /**
         * Scans the rows in declaration order and returns the first one whose version, model type
         * and licence type all match, or null if none does. For example, ("8.0", 4, 1) gives
         * v_8_1_xk, while ("3.0", 3, 0) gives null because this enum has no 3.0 row. A null
         * version also gives null, since getVer().equals(null) is false.
         */
        public static txLicenseVerEnum valueOfVersion(String version, int modelType, int licType) {
            Optional<txLicenseVerEnum> op = Arrays.stream(txLicenseVerEnum.values()).filter(v -> v.getVer().equals(version)
                    && v.getModelType() == modelType && v.getLicType() == licType).findFirst();
            return op.isPresent() ? op.get() : null;
        }

        /**
         * Returns every row of the given model and licence type that holds an entry whose mk
         * equals appid, ignoring case. For example, ("rdesd", 4, 1) yields v_8_1_xk, v_7_1_xk,
         * v_6_1_xk and v_5_1_xk in declaration order. The match is on mk only, never on id or bm.
         */
        public static List<txLicenseVerEnum> findByAppid(String appid, int modelType, int licType) {
            List<txLicenseVerEnum> list = new ArrayList<>(10);
            // A null or empty appid returns the empty list at once, which also keeps the later
            // appid.toLowerCase() from running on null.
            if (StringUtils.isEmpty(appid)) {
                return list;
            }
            txLicenseVerEnum[] enums = txLicenseVerEnum.values();
            for (txLicenseVerEnum verEnum : enums) {
                if (verEnum.getModelType() == modelType && verEnum.getLicType() == licType) {
                    txLicenseEnum[] vers = verEnum.getEnumver();
                    for (txLicenseEnum vlic : vers) {
                        String mk = vlic.getMk();
                        // Both sides are lower-cased with the default locale, so "TCETR" and
                        // "tcetr" match. A row is added once for each matching entry, so it would
                        // appear twice if two of its entries shared an mk; none of the current
                        // rows do.
                        if (mk.toLowerCase().equals(appid.toLowerCase())) {
                            list.add(verEnum);
                        }
                    }
                }
            }
            return list;
        }

        /**
         * True when at least one row matches. The full list is still built first, so the cost is
         * the same as findByAppid.
         */
        public static boolean isTxAppid(String appid, int modelType, int licType) {
            return findByAppid(appid,modelType,licType).size() > 0;
        }
    }

    /**
     * Each licence entry has an id, a model type, a licence type, a bm code, an mk code and a
     * localized name. Several entries share an mk ("TCTF", "QHZDSY", "TCETR") and the same name
     * resource key, so an mk alone does not identify one entry. Every XK entry is declared with
     * licence type 0, even when it appears in type 1 or 2 rows.
     */
    public enum txLicenseEnum {
        TXFT("3901", MODEL_TYPE_XH,LIC_TYPE_MK_0,"TXFT", "TCDRS", new MultiLangEnumBridge("计税底稿", "txLicenseEnum_0", "taxc-tctb-business")),
        TXCD("3902",MODEL_TYPE_XH,LIC_TYPE_MK_0, "TXCD", "TSDCS", new MultiLangEnumBridge("税企直连", "txLicenseEnum_1", "taxc-tctb-business")),
        QHZDSY("3903",MODEL_TYPE_XH,LIC_TYPE_MK_0, "PRO_QHZDSY", "QHZDSY", new MultiLangEnumBridge("千户及重点税源", "txLicenseEnum_2", "taxc-tctb-business")),
        TCTSA("3904",MODEL_TYPE_XH,LIC_TYPE_MK_0, "PRO_TCTSA", "TCTSA", new MultiLangEnumBridge("统计分析", "txLicenseEnum_3", "taxc-tctb-business")),
        TAM("3905", MODEL_TYPE_XH,LIC_TYPE_MK_0,"PRO_TAM", "TAM", new MultiLangEnumBridge("报税工作台", "txLicenseEnum_4", "taxc-tctb-business")),
        PRO_TKDR("3906", MODEL_TYPE_XH,LIC_TYPE_MK_0,"PRO_TKDR", "TCTF", new MultiLangEnumBridge("税务知识文件库", "txLicenseEnum_5", "taxc-tctb-business")),

        PRO_TKDR_ULTRA("3907", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_TKDR_ULTRA", "TCTF", new MultiLangEnumBridge("税务知识文件库", "txLicenseEnum_5", "taxc-tctb-business")),
        PRO_QHZDSY_ULTRA("3908", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_QHZDSY_ULTRA", "QHZDSY", new MultiLangEnumBridge("千户及重点税源", "txLicenseEnum_2", "taxc-tctb-business")),
        PRO_RDESD_ULTRA("3909", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_RDESD_ULTRA", "RDESD", new MultiLangEnumBridge("研发加计与高新认定", "txLicenseEnum_6", "taxc-tctb-business")),
        PRO_TCNFEP_ULTRA("3910", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_TCNFEP_ULTRA", "TCNFEP", new MultiLangEnumBridge("非贸付汇税务管理", "txLicenseEnum_7", "taxc-tctb-business")),
        PRO_ITP_ULTRA("3911", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_ITP_ULTRA", "ITP", new MultiLangEnumBridge("递延所得税管理", "txLicenseEnum_8", "taxc-tctb-business")),
        PRO_TCETR("3912", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_TCETR", "TCETR", new MultiLangEnumBridge("出口退税", "txLicenseEnum_9", "taxc-tctb-business")),
        PRO_TCETR_TAX("3913", MODEL_TYPE_XK,LIC_TYPE_MK_0,"PRO_TCETR_TAX", "TCETR", new MultiLangEnumBridge("出口退税", "txLicenseEnum_9", "taxc-tctb-business"));

        /**
         * These fields are package-private, so code in this package can change them without the
         * setters.
         */
        String id;
        String bm;
        String mk;

        int modelType;
        int licType;

        MultiLangEnumBridge name;

        /**
         * The parameter order is id, modelType, licType, bm, mk, name, with bm before mk, which is
         * easy to swap when adding an entry.
         */
        txLicenseEnum(String id, int modelType, int licType, String bm, String mk,MultiLangEnumBridge name) {
            this.id = id;
            this.modelType = modelType;
            this.licType = licType;
            this.bm = bm;
            this.mk = mk;
            this.name=name;
        }

        public int getLicType() {
            return licType;
        }

        public void setLicType(int licType) {
            this.licType = licType;
        }

        public int getModelType() {
            return modelType;
        }

        public void setModelType(int modelType) {
            this.modelType = modelType;
        }

        public MultiLangEnumBridge getName() {
            return name;
        }

        public void setName(MultiLangEnumBridge name) {
            this.name = name;
        }

        /**
         * Changing bm or mk changes the shared constant, and a new mk changes which appids
         * findByAppid matches for every row listing this entry.
         */
        public void setBm(String bm) {
            this.bm = bm;
        }

        public void setMk(String mk) {
            this.mk = mk;
        }


        public  String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
        public String getBm(){
            return bm;
        }
        public String getMk(){
            return mk;
        }

    }

    /**
     * Each of these three methods forwards unchanged to the routed service.
     */
    public static boolean isLicenseByAppid(String appid, String ver, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().isLicenseByAppid(appid, ver, modelType, licType);
    }

    public static String getLicenseByAppid(String appid, String ver, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().getLicenseByAppid(appid, ver, modelType, licType);
    }

    public static String getV3LicenseByAppid(String appid, int modelType, int licType) {
        return LicenseServiceEnum.getLicenseDefineService().getV3LicenseByAppid(appid, modelType, licType);
    }

    /**
     * Each row lists the lowercase app ids covered by a version, model type and licence type, plus
     * a group code. The XH rows cover 4.0 to 8.0 with group TAXB and 3.0 as three rows with
     * separate groups. The XK rows cover 5.0 to 8.0 for licence types 0, 1 and 2.
     */
    public enum LicenseEnum {    //各版本定义
        v_8(TaxcLicenseDefineService.v_8,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tcvvt","rdesd","tcetr","tcnfep","tctrc","itp","tcct"}, TAXB),
        v_7(TaxcLicenseDefineService.v_7,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tcvvt","rdesd","tcetr","tcnfep","tctrc","itp"}, TAXB),
        v_6(TaxcLicenseDefineService.v_6,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tcvvt","rdesd","tcetr","tcnfep","tctrc"}, TAXB),
        v_5(TaxcLicenseDefineService.v_5,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","tctsa","tctrc"}, TAXB),
        v_4(TaxcLicenseDefineService.v_4,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcvat", "tccit", "tcret", "tctsa", "tctrc"}, TAXB),

        /**
         * The three 3.0 rows share the same version, model type and licence type, so
         * valueOfVer("3.0", 3, 0) returns v_3_PRO_TAXB, the first declared; the other two are
         * reached only by naming them directly.
         */
        v_3_PRO_TAXB(v_3,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tccit","tcvat","fjsf"}, PRO_TAXB),
        v_3_PRO_TAXP(v_3,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tcct","tcsd","tcret"}, PRO_TAXP),
        v_3_PRO_TAXM(v_3,MODEL_TYPE_XH,LIC_TYPE_MK_0,new String[]{"tctrc"}, PRO_TAXM),


        //新空间模式
        v_8_2_xk(TaxcLicenseDefineService.v_8, MODEL_TYPE_XK,LIC_TYPE_MK_2,new String[]{"tcvat","tcct","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        /**
         * For each XK version, licence type 2 lists 11 ids, type 1 lists the same ids without
         * "tcct" (10), and type 0 lists six.
         */
        v_8_1_xk(TaxcLicenseDefineService.v_8, MODEL_TYPE_XK,LIC_TYPE_MK_1,new String[]{"tcvat","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_8_0_xk(TaxcLicenseDefineService.v_8, MODEL_TYPE_XK,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tctrc","tcvvt"}, TAXB),

        v_7_2_xk(TaxcLicenseDefineService.v_7, MODEL_TYPE_XK,LIC_TYPE_MK_2,new String[]{"tcvat","tcct","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_7_1_xk(TaxcLicenseDefineService.v_7, MODEL_TYPE_XK,LIC_TYPE_MK_1,new String[]{"tcvat","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_7_0_xk(TaxcLicenseDefineService.v_7, MODEL_TYPE_XK,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tctrc","tcvvt"}, TAXB),

        v_6_2_xk(TaxcLicenseDefineService.v_6, MODEL_TYPE_XK,LIC_TYPE_MK_2,new String[]{"tcvat","tcct","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_6_1_xk(TaxcLicenseDefineService.v_6, MODEL_TYPE_XK,LIC_TYPE_MK_1,new String[]{"tcvat","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_6_0_xk(TaxcLicenseDefineService.v_6, MODEL_TYPE_XK,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tctrc","tcvvt"}, TAXB),

        v_5_2_xk(TaxcLicenseDefineService.v_5, MODEL_TYPE_XK,LIC_TYPE_MK_2,new String[]{"tcvat","tcct","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_5_1_xk(TaxcLicenseDefineService.v_5, MODEL_TYPE_XK,LIC_TYPE_MK_1,new String[]{"tcvat","tccit","tcret","tsate","totf","tctrc","tcvvt","tam","tctsa","gtcp"}, TAXB),
        v_5_0_xk(TaxcLicenseDefineService.v_5, MODEL_TYPE_XK,LIC_TYPE_MK_0,new String[]{"tcvat","tccit","tcret","totf","tctrc","tcvvt"}, TAXB);


        /**
         * Package-private like the txLicenseEnum fields; getAppid returns the array itself, so a
         * caller that writes into it changes the row.
         */
        int modelType;
        int licType;
        String version;
        String[] appid;
        String group;

        LicenseEnum(String version, int modelType, int licType, String[] appid, String group) {
            this.version = version;
            this.modelType = modelType;
            this.licType = licType;
            this.appid = appid;
            this.group = group;
        }

        public int getLicType() {
            return licType;
        }

        public void setLicType(int licType) {
            this.licType = licType;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String[] getAppid() {
            return appid;
        }

        public void setAppid(String[] appid) {
            this.appid = appid;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getModelType() {
            return modelType;
        }

        public void setModelType(int modelType) {
            this.modelType = modelType;
        }

        /**
         * Returns the first row in declaration order whose version, model type and licence type
         * match, or null. For example, ("7.0", 4, 2) gives v_7_2_xk, and ("4.0", 4, 0) gives null
         * because no XK row exists for 4.0.
         */
        public static LicenseEnum valueOfVer(String ver, int modelType, int licType){
            Optional<LicenseEnum> op = Arrays.stream(LicenseEnum.values()).filter(item -> item.getVersion().equals(ver)
                    && item.getModelType() == modelType && item.getLicType() == licType).findFirst();
            return op.isPresent() ? op.get() : null;
        }
    }


    /**
     * Resolves both versions with the same model and licence type, then compares the rows. For
     * example, ("5.0", "6.0", 3, 0) returns [totf, tcvvt, rdesd, tcetr, tcnfep], and a downgrade
     * such as "8.0" to "7.0" returns an empty list.
     */
    public static List<String> compareVerToGetAddedApp(String oldVer, String newVer, int modelType, int licType){
        LicenseEnum oldLicense = LicenseEnum.valueOfVer(oldVer, modelType, licType);
        LicenseEnum newLicense = LicenseEnum.valueOfVer(newVer, modelType, licType);
        return compareVerToGetAddedApp(oldLicense,newLicense);
    }

    /**
     * Returns a new mutable list with the new row's app ids, in their array order, that the old
     * row lacks. The ids are copied into lists, so the enum arrays are not changed.
     */
    public static List<String> compareVerToGetAddedApp(LicenseEnum oldLicense, LicenseEnum newLicense){
        //对比两个授权版本获得新授权具备的模块
        List<String> oldApps = new ArrayList<>(10);
        List<String> newApps = new ArrayList<>(10);
        // An unknown new version gives an empty list rather than null, so callers can iterate the
        // result without a null check.
        if(newLicense == null){
            return newApps;
        }
        Collections.addAll(newApps,newLicense.getAppid());
        // With no old row, every app id of the new row counts as added.
        if(oldLicense == null){
            return newApps;
        }
        Collections.addAll(oldApps,oldLicense.getAppid());
        // removeAll compares with String.equals, so the comparison is case-sensitive and removes
        // every copy of each old id.
        newApps.removeAll(oldApps);
        return newApps;
    }

}
