/*
 * Turns each row of an entry collection into a flat map of its field values, then checks those
 * maps row by row. The maps come from either an edit form's "entryentity" or a main record's
 * "yhsentity". validate creates one result array per row and passes it, mutated in place, through
 * three checks in a fixed order: required fields, then the sub-item rules, then duplicate
 * item/sub-item pairs whose validity ranges overlap. The second and third checks skip any row an
 * earlier check already failed, so each row reports the message of the first check that rejected
 * it.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class TaxcMainYhsBusiness {
    /**
     * The dotted keys are used only as keys in getInfo's maps; they hold the number, name,
     * validfrom, expired and parent number read from the referenced item and sub-item objects.
     */
    private static final String KEY_ZSPM = "taxrate";
    private static final String KEY_ZSPM_NUMBER = KEY_ZSPM+".number";
    private static final String KEY_ZSPM_NAME = KEY_ZSPM+".name";
    private static final String KEY_ZSZM = "zszm";
    private static final String KEY_ZSZM_NUMBER = KEY_ZSZM+".number";
    private static final String KEY_ZSZM_STARTTIME = KEY_ZSZM+".validfrom";
    private static final String KEY_ZSZM_ENDTIME = KEY_ZSZM+".expired";
    private static final String KEY_ZSZM_PARENT_NUMBER = KEY_ZSZM+".parent.number";
    private static final String KEY_SBQX = "declaretype";
    private static final String KEY_JNQX = "period";
    private static final String KEY_IFHDZS = "isverify";
    private static final String KEY_HDBL = "hdrate";
    private static final String KEY_STARTTIME = "effectivedate";
    private static final String KEY_ENDTIME = "expirydate";

    /**
     * Item numbers whose rows must leave the sub-item empty; validateZszm rejects a filled
     * sub-item for these, and the overlap check words its message without the sub-item.
     */
    private static final String[] disableEdit = new String[]{"01002","01003","01009","01010","01011","03001"};
    /**
     * Item numbers whose rows must fill in the sub-item.
     */
    private static final String[] mustInput = new String[]{"02001"};

    public static List<Map<String,Object>> getInfoFromYhsEdit(DynamicObject yhsEditDyn){
        DynamicObjectCollection dyns = yhsEditDyn.getDynamicObjectCollection("entryentity");
        return getInfo(dyns);
    }

    public static List<Map<String,Object>> getInfoFromTaxMain(DynamicObject taxMainDyn){
        DynamicObjectCollection dyns = taxMainDyn.getDynamicObjectCollection("yhsentity");
        return getInfo(dyns);
    }

    /**
     * Keeps the collection's order, so list index i is the row shown as i+1 in every validation
     * message. A null item stores null number and name. A null sub-item stores null under its own
     * key and writes none of its dependent keys, which then read back as null.
     */
    private static List<Map<String,Object>> getInfo(DynamicObjectCollection dyns){
        List<Map<String,Object>> list = new ArrayList<>(10);
        for (DynamicObject dyn : dyns) {
            Map<String,Object> map = new HashMap<>(16);
            map.put(KEY_ZSPM, dyn.get(KEY_ZSPM));
            //征收品目可能为空，由字段校验给出提示
            DynamicObject zspm = dyn.getDynamicObject(KEY_ZSPM);
            map.put(KEY_ZSPM_NUMBER, zspm == null ? null : zspm.getString("number"));
            map.put(KEY_ZSPM_NAME, zspm == null ? null : zspm.getString("name"));
            DynamicObject zszm = dyn.getDynamicObject(KEY_ZSZM);
            map.put(KEY_ZSZM,zszm);
            // Reading the map here gives the same result as testing zszm directly, since zszm was
            // just stored under this key.
            if(map.get(KEY_ZSZM)!=null){
                map.put(KEY_ZSZM_NUMBER, zszm.getString("number"));
                map.put(KEY_ZSZM_STARTTIME, zszm.getDate("validfrom"));
                map.put(KEY_ZSZM_ENDTIME, zszm.getDate("expired"));
                // The parent number is written only when a parent exists, so validateZszm's match
                // check is skipped for sub-items without a parent.
                DynamicObject zmParent = zszm.getDynamicObject("parent");
                if(zmParent!=null){
                    map.put(KEY_ZSZM_PARENT_NUMBER, zmParent.getString("number"));
                }
            }

            map.put(KEY_SBQX, dyn.get(KEY_SBQX));
            map.put(KEY_JNQX, dyn.get(KEY_JNQX));
            map.put(KEY_IFHDZS, dyn.get(KEY_IFHDZS));
            map.put(KEY_HDBL, dyn.get(KEY_HDBL));
            map.put(KEY_STARTTIME, dyn.get(KEY_STARTTIME));
            map.put(KEY_ENDTIME, dyn.get(KEY_ENDTIME));
            list.add(map);
        }
        return list;
    }

    /**
     * A null number returns false, because neither array contains null.
     */
    public static boolean isZszmDisableEdit(String zspmNumber){
        return Arrays.asList(disableEdit).contains(zspmNumber);
    }

    public static boolean isZszmMustInput(String zspmNumber){
        return Arrays.asList(mustInput).contains(zspmNumber);
    }

    /**
     * The order matters: the later checks trust that rows still passing have non-null dates and
     * item, which validateFileds guarantees.
     */
    public static List<Object[]> validate(List<Map<String,Object>> infoList){
        List<Object[]> validateResultList = initValidateResult(infoList.size());

        validateFileds(infoList,validateResultList);
        validateZszm(infoList, validateResultList);
        validaeZspmDimention(infoList,validateResultList);

        return validateResultList;
    }

    private static void validaeZspmDimention(List<Map<String,Object>> infoList,List<Object[]> validateResultList) {
        //校验同一有效期起止范围内，不能存在多条相同维度的缴纳信息
        Map<Integer,String> rowDimentionIndex = new HashMap<>(8);
        for(int i = 0; i< infoList.size(); i++){
            Map<String,Object> info = infoList.get(i);
            Object[] validateResult = validateResultList.get(i);
            // The pass flag is read once, before this row is compared. The row is therefore still
            // recorded below even if this comparison marks it failed, and it stays a comparison
            // target for later rows.
            boolean pass = (boolean) validateResult[1];
            if(pass){
                //征收品目与征收子目维度
                String zspmNumber = (String)info.get(KEY_ZSPM_NUMBER);
                String zszmNumber = (String)info.get(KEY_ZSZM_NUMBER);//可能为NULL
                // A missing sub-item concatenates as "null", so two rows with the same item and no
                // sub-item produce equal keys, for example "01002_null", and are compared.
                String dimentionIndex = zspmNumber+"_"+zszmNumber;
                for (Map.Entry<Integer, String> entry : rowDimentionIndex.entrySet()) {
                    String entryIndex = entry.getValue();
                    Integer rowIndex = entry.getKey();
                    if(dimentionIndex.equals(entryIndex)){
                        //判断是否有效期交叉
                        Date infoStart = (Date)info.get(KEY_STARTTIME);
                        Date infoEnd = (Date)info.get(KEY_ENDTIME);
                        Date compareStart = (Date)infoList.get(rowIndex).get(KEY_STARTTIME);
                        Date compareEnd = (Date)infoList.get(rowIndex).get(KEY_ENDTIME);
                        // A null intersection means the two ranges do not overlap, so the search
                        // moves on to the next earlier row. Example: two rows with the same key,
                        // one covering the first half of a year and the other its last quarter, do
                        // not collide.
                        if(null == DateUtils.getIntersectionDate(infoStart, infoEnd, compareStart, compareEnd)){
                            continue;
                        }
                        //存在交叉
                        if(isZszmDisableEdit(zspmNumber)){
                            String e = ResManager.loadKDString("在同一有效期起止范围内，存在两个或以上相同的“%s”记录。",
                                    "TaxcMainYhsBusiness_0", "taxc-tctb-business");
                            validateResult[1] = false;
                            validateResult[2] = String.format(e, info.get(KEY_ZSPM_NAME));
                        }else{
                            String e = ResManager.loadKDString("在同一有效期起止范围内，存在两个或以上相同的“%s”与子目的组合记录。",
                                    "TaxcMainYhsBusiness_1", "taxc-tctb-business");
                            validateResult[1] = false;
                            validateResult[2] = String.format(e, info.get(KEY_ZSPM_NAME));
                        }
                        break;
                    }
                }
                rowDimentionIndex.put(i, dimentionIndex);
            }
        }
    }

    private static void validateZszm(List<Map<String,Object>> infoList, List<Object[]> validateResultList) {
        for(int i = 0; i< infoList.size(); i++){
            Map<String,Object> map = infoList.get(i);
            Object[] validateResult = validateResultList.get(i);
            boolean pass = (boolean) validateResult[1];
            // The else-if chain below gives each row at most one message, and the checks run in
            // this order: a forbidden sub-item, a missing required sub-item, a parent mismatch,
            // then the date range.
            if(pass){
                String zspmNumber = (String)map.get(KEY_ZSPM_NUMBER);
                Object zszm = map.get(KEY_ZSZM);
                String zszmParentNumber = (String)map.get(KEY_ZSZM_PARENT_NUMBER);
                int rowNum = i+1;
                if(isZszmDisableEdit(zspmNumber) && zszm!= null ){
                    String e = ResManager.loadKDString("第%s行征收子目无需录入，请修改。",
                            "TaxcMainYhsBusiness_2", "taxc-tctb-business");
                    validateResult[1] = false;
                    validateResult[2] = String.format(e,rowNum);
                }else if(isZszmMustInput(zspmNumber) && zszm == null){
                    String e = ResManager.loadKDString("第%s行征收品目为产权转移书据，征收子目必录，请补充。",
                            "TaxcMainYhsBusiness_3", "taxc-tctb-business");
                    validateResult[1] = false;
                    validateResult[2] = String.format(e,rowNum);
                }else if(zszmParentNumber != null && !zszmParentNumber.equals(zspmNumber)){
                    String e = ResManager.loadKDString("第%s行征收品目与征收子目不匹配。",
                            "TaxcMainYhsBusiness_4", "taxc-tctb-business");
                    validateResult[1] = false;
                    validateResult[2] = String.format(e,rowNum);
                }else if(zszm != null){
                    //校验起止日期，征收子目无结束日期则不校验结束日期
                    Date zszmStartTime = (Date)map.get(KEY_ZSZM_STARTTIME);
                    Date zszmEndTime = (Date)map.get(KEY_ZSZM_ENDTIME);
                    Date startTime = (Date)map.get(KEY_STARTTIME);
                    Date endTime = (Date)map.get(KEY_ENDTIME);
                    //征收品目有效期起止,必须在征收子目有效期起止之内。
                    if(startTime.before(zszmStartTime) || (zszmEndTime != null && endTime.after(zszmEndTime))){
                        String e = ResManager.loadKDString("第%s行有效期起止不包含在征收子目有效期范围内。",
                                "TaxcMainYhsBusiness_5", "taxc-tctb-business");
                        validateResult[1] = false;
                        validateResult[2] = String.format(e,rowNum);
                    }
                }
            }
        }
    }

    /**
     * Result layout: index 0 is the 1-based row number, index 1 the Boolean pass flag, and index 2
     * the message.
     */
    private static Object[] newResult(int rowIndex,boolean pass,String msg){
        Object[] r = new Object[3];
        r[0] = rowIndex;
        r[1] = pass;
        r[2] = msg;
        return r;
    }

    /**
     * Every row starts as passing with an empty message, so the checks only ever turn rows to
     * failed.
     */
    private static List<Object[]> initValidateResult(int size){
        List<Object[]> list = new ArrayList<>(size);
        for(int i=0; i< size; i++){
            int rowNum = i+1;
            list.add(newResult(rowNum,true,""));
        }
        return list;
    }

    /**
     * Every check runs for every row, so when several fields are null the message left is the one
     * from the last failing check. Example: with both the item and the end date null, the row
     * reports the end-date message. hdrate is not checked here.
     */
    private static void validateFileds(List<Map<String,Object>> infoList, List<Object[]> validateResultList){
        for(int i = 0; i< infoList.size(); i++){
            Map<String,Object> info = infoList.get(i);
            Object[] validateResult = validateResultList.get(i);
            int rowNum = i+1;
            // This tests the raw value from dyn.get, not the item number that getInfo derived from
            // it.
            if(Objects.isNull(info.get(KEY_ZSPM))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行征收品目不能为空。", "TaxCategoryYhsDialogPlugin_5", "taxc-tctb-formplugin"), rowNum);
            }
            if(Objects.isNull(info.get(KEY_SBQX))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行申报期限类型不能为空。", "TaxCategoryYhsDialogPlugin_6", "taxc-tctb-formplugin"), rowNum);
            }
            if(Objects.isNull(info.get(KEY_JNQX))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行缴纳期限不能为空。", "TaxCategoryYhsDialogPlugin_7", "taxc-tctb-formplugin"), rowNum);
            }
            if(Objects.isNull(info.get(KEY_IFHDZS))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行“是否核定征收”不能为空。", "TaxCategoryYhsDialogPlugin_8", "taxc-tctb-formplugin"), rowNum);
            }
            if(Objects.isNull(info.get(KEY_STARTTIME))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行有效期起不能为空。", "TaxCategoryYhsDialogPlugin_9", "taxc-tctb-formplugin"), rowNum);
            }
            if(Objects.isNull(info.get(KEY_ENDTIME))){
                validateResult[1] = false;
                validateResult[2] = String.format(ResManager.loadKDString("第%s行有效期止不能为空。", "TaxCategoryYhsDialogPlugin_10", "taxc-tctb-formplugin"), rowNum);
            }
        }
    }
}
