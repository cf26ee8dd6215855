/*
 * Static facade over the tax license services: it answers whether an app, feature node or
 * organisation and tax-system pair is licensed, and it releases license records when holdings
 * exceed purchases. Most lookups read the current version, model type and license type from
 * TaxcLicensePurchaseService on each call. They pass them to TaxcLicenseDefineService to map an
 * app id to a license group or feature code, then to TaxcLicensePurchaseService or
 * TaxcLicenseCheckService for the verdict. The release path loads status-B records, picks a
 * per-count rule or a global-suite rule by model type, sets the chosen records to status D and
 * saves them in one update. createTaxcLicenseTable builds a per-tax-system table of free,
 * authorized and remaining counts, which the release path and both global-suite checks read.
 */
package kd.taxc.tctb.business.taxclicense;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckQueryDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseCheckResultDto;
import kd.taxc.bdtaxr.common.dto.license.LicenseDtoHelper;
import kd.taxc.common.util.StringUtil;
import kd.taxc.constant.TaxcLicenseConstant;
import kd.taxc.enums.MultiLangEnumBridge;
import kd.taxc.tctb.business.taxclicense.service.LicenseServiceEnum;
import kd.taxc.tctb.business.taxclicense.service.impl.BosLicenseServiceImpl;

import org.apache.commons.lang3.ObjectUtils;

public class TaxcLicenseBusiness {

    private static final Log logger = LogFactory.getLog(TaxcLicenseBusiness.class);
    /**
     *	许可释放功能
     */
    public static void licenseReduce(){
        // Only the current license version is put into the set, so only records of that version
        // can be released.
        Set<String> vers = new HashSet<>(2);
        String ver = TaxcLicensePurchaseService.getVersion();
        vers.add(ver);
        logger.info("sys license ver:"+ver);
        // MODEL_TYPE_XH selects the per-count rule of licenseReduce(Set); any other model type
        // goes to the global-suite rule.
        if(getModelType() == TaxcLicenseDefineService.MODEL_TYPE_XH){
            licenseReduce(vers);
        }else{
            licenseReduceGlobalSuite(vers);
        }
    }

    /**
     * Releases by a single count. When the purchased total for GROUP_TAXB is positive and the
     * number of status-B records exceeds it, every status-B record whose ver is in vers is set to
     * D, not only the excess. For example, total 10 with 12 records of the current version gives
     * 12 updates, while total 0 or total 12 changes nothing.
     */
    public static void licenseReduce(Set<String> vers){
        DynamicObject[] objs = loadTaxLicenseFormByStatus("B");
        // A null result counts as zero used, which also keeps the loop below from running.
        int usedNumber = objs!=null?objs.length:0;
        int totalNumber = TaxcLicensePurchaseService.getTotalNumber(TaxcLicenseConstant.GROUP_TAXB+"");
        List<DynamicObject> needUpdate = new ArrayList<>(100);
        logger.info("license info: used-"+usedNumber+"  total-"+totalNumber);
        if(totalNumber>0 && usedNumber > totalNumber){
            for(DynamicObject o:objs){
                if(vers.contains(o.getString("ver"))){
                    o.set("licensestatus","D");
                    needUpdate.add(o);
                }
            }
            // Nothing is saved when no record matched the versions.
            if(needUpdate.size()>0) {
                logger.info("license reduce num:"+needUpdate.size());
                SaveServiceHelper.update(needUpdate.toArray(new DynamicObject[0]));
            }
        }
    }

    public static void licenseReduceGlobalSuite(Set<String> vers){
        DynamicObject[] objs = loadTaxLicenseFormByStatus("B");
        // Only records of the given versions are grouped, keyed by the id of their taxsys
        // reference; these keys become the tax systems the table must cover.
        Map<Long,List<DynamicObject>> taxSysMap = Arrays.stream(objs).filter(o->vers.contains(o.get("ver"))).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("taxsys").getLong("id")));
        // The table is built for group 38, with rows for the tax systems of the group records
        // loaded by TaxcLicenseDao plus any found here.
        Map<Long, Map<String,Integer>> taxLicMap = createTaxcLicenseTable(Long.parseLong("38"),taxSysMap.keySet().stream().collect(Collectors.toList()));
        // createTaxcLicenseTable writes the same taxSystemLimit into every row, so this count is
        // either zero or the row count. A positive value means the global-suite number is below
        // the number of tax systems in the table.
        long taxSystemLimit = taxLicMap.values().stream().filter(row->row.get("taxSystemLimit").intValue()==1).count();
        List<DynamicObject> needUpdate = new ArrayList<>(100);
        if(taxSystemLimit>0){
            // Under that limit, every record of the given versions outside the China tax system is
            // released, and China records stay as they are.
            taxSysMap.entrySet().stream().filter(entry->AccrualConstant.TAXSYSTEM_CHINA.compareTo(entry.getKey()) !=0).forEach(entry->{
                List<DynamicObject> list = entry.getValue();
                for(DynamicObject o : list){
                    if(!vers.contains(o.getString("ver")))continue;
                    o.set("licensestatus","D");
                    needUpdate.add(o);
                }
            });
        }
        int tcsLicenseNumber = TaxcLicensePurchaseService.getTotalNumber("38");
        // Only rows built from existing records of a non-China system carry authorized_free 1, so
        // this sum is the number of such tax systems; authorizedPurchased counts every status-B
        // record of the given versions.
        int authorizedFree = taxLicMap.values().stream().mapToInt(row->row.get("authorized_free").intValue()).sum();
        int authorizedPurchased = (int) Arrays.stream(objs).filter(o->vers.contains(o.getString("ver"))).count();
        // For example, 5 purchased, 2 free and 8 records gives 5 + 2 - 8 = -1, so all those
        // records are released; 5, 2 and 7 gives zero, and nothing is released by this rule.
        if(tcsLicenseNumber + authorizedFree - authorizedPurchased < 0){
            for(DynamicObject o:objs){
                if(vers.contains(o.getString("ver"))){
                    o.set("licensestatus","D");
                    needUpdate.add(o);
                }
            }
        }
        // Both rules feed one list, so a single update saves everything marked by either.
        if(needUpdate.size()>0) {
            logger.info("license reduce num:"+needUpdate.size());
            SaveServiceHelper.update(needUpdate.toArray(new DynamicObject[0]));
        }
    }
    /**
     * 已获取授权客户端列表
      * @return objs
     */
    public static DynamicObject[] loadTaxLicenseFormByStatus(String licensestatus){
        return TaxcLicenseDao.loadTaxLicenseFormByStatus(licensestatus);
    }

    /**
     * 获取国地税购买数量
     * @param groupId
     * @return int
     */
    public static int getLicensePurchaseQuantity(String groupId) {
        return TaxcLicensePurchaseService.getTotalNumber(groupId);

    }

    /**
     * 获取国地税已授权已获取的客户端数
     * @param groupId
     * @return int
     */
    public static int getLicenseEmpowerQuantity(String groupId) {
       // groupId must be a numeric string, or Long.valueOf throws NumberFormatException.
       return TaxcLicenseService.getLicenseUsedCount(Long.valueOf(groupId));
    }

    public static String getLicenseVersion() {
        return TaxcLicensePurchaseService.getVersion();
    }

    public static int getLicType(){

        return TaxcLicensePurchaseService.getLicType();
    }

    public static int getModelType(){

        return TaxcLicensePurchaseService.getModelType();
    }
    /**
     * 获取特性购买数量
     * @return boolean
     */
    public static boolean isFeaturesPurchaseQuantityByNodeId(String nodeid){
        int modelType =  TaxcLicensePurchaseService.getModelType();
        int licType = TaxcLicensePurchaseService.getLicType();

        // The node is first mapped to a feature code for the current version, model type and
        // license type; the purchase check on that code gives the answer.
        String bm = TaxcLicenseDefineService.getTxLicenseBmByid(TaxcLicensePurchaseService.getVersion(),nodeid,modelType,licType);
        return TaxcLicensePurchaseService.checkPurchaseGroup(bm).getHasLicense();

    }

    /**
     * 获取app是否有许可权
     * @return Map
     */
    public static Map<String,String> getAppPurchaseQuantity(){
        return TaxcLicensePurchaseService.getGmLicense();
    }

    /**
     * 判断当前版本是否为报价模式
     * @return boolean
     */
    public static boolean isQuotationMode(){
        return TaxcLicensePurchaseService.isQuotationMode(TaxcLicensePurchaseService.getVersion());
    }

    /**
     * 按当前版本同步许可数据
     */
    public static void syncData(String nodeId){
        // The current version is read here, so callers only supply the node.
        TaxcLicenseDataSynService.syncData(TaxcLicensePurchaseService.getVersion(),nodeId);
    }

    /**
     * 删除许可数据
     */
    public static void delDate(){
        TaxcLicenseDataSynService.delDate();
    }

    /**
     * TaxLicenseGroup基础数据（tctb_lic_group）
     * @param groupid
     * @return
     */
    public static DynamicObject queryTaxLicenseGroupById(Long groupid){
        return TaxcLicenseService.queryTaxLicenseGroupById(groupid);
    }

    /**
     * Taxlicense基础数据（TaxLicenseGroup：tctb_lic_group）
     * @param ids
     * @return
     */
    public static DynamicObject[] queryTaxLicenseByIds(List<Long> ids){
        return  TaxcLicenseService.queryTaxLicenseByIds(ids);
    }

    /**
     *
     * @param coll coll
     * @return Optional<String> Optional<String>
     */
    public static Optional<String> checkUnifiedsocialcode(DynamicObject[] coll){

        return TaxcLicenseService.checkUnifiedsocialcode(coll);
    }

    /**
     *
     * @param licenseIds list
     * @return Optional<String> Optional<String>
     */
    public static Optional<String> checkOnTheWay( List<Long> licenseIds){
        return TaxcLicenseService.checkOnTheWay(licenseIds);
    }

    /**
     * 检查授权数量是否足够
     * @param groupId groupId
     * @param applyCount applyCount
     * @param cancelCount cancelCount
     * @return Optional<String> Optional<String>
     */
    public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount) {
        return TaxcLicenseService.checkLicenseEnough(groupId,applyCount,cancelCount);
    }

    /**
     * 检查授权数量是否足够
     * @param groupId groupId
     * @param applyCount applyCount
     * @param cancelCount cancelCount
     * @param usedCount usedCount
     * @return Optional<String> Optional<String>
     */
    public static Optional<String> checkLicenseEnough(Long groupId, int applyCount, int cancelCount, int usedCount) {
        return TaxcLicenseService.checkLicenseEnough(groupId,applyCount,cancelCount,usedCount);

    }

    /**
     * 通过app区分是否有许可权
     * @param appid
     * @return
     */
    public static LicenseCheckResult checkTxftPerformGroup(String appid){

        // Checks run in a fixed order and the first match wins: app ids in the fixed
        // always-licensed set and gray-licensed apps pass before any version lookup.
        if(appAlwaysHasLicense(appid)){
            return new LicenseCheckResult(Boolean.TRUE,"success");
        }
        if(checkGrayLicense(appid)){
            return new LicenseCheckResult(Boolean.TRUE,"success");
        }
        String verion =  TaxcLicensePurchaseService.getVersion();
        int modelType = TaxcLicensePurchaseService.getModelType();
        int licType = TaxcLicensePurchaseService.getLicType();
        // When the tx check service does not check this version, every remaining app passes with
        // success.
        if(LicenseServiceEnum.getLicenseCheckTxService().isCheckTx(verion)) {
            // Version 3.0 skips the feature-code lookup and goes straight to the group check for
            // the app.
            if(verion.equals("3.0")){
                return TaxcLicensePurchaseService.checkTAXBPerformGroup(appid);
            } else {
                if (TaxcLicenseDefineService.isTxLicense(appid, modelType,licType)) {
                    String bm = TaxcLicenseDefineService.getTxLicenseBmByMk(verion, appid, modelType, licType);
                    // An empty feature code means the tx app has no code for this version. The app
                    // then falls back to its license group if it has one, and otherwise fails with
                    // a message naming the feature to buy.
                    if ("".equals(bm)) {
                        if (TaxcLicenseDefineService.isLicenseByAppid(appid, verion, modelType, licType)) {
                            return TaxcLicensePurchaseService.checkTAXBPerformGroup(appid);
                        } else {
                            MultiLangEnumBridge name = TaxcLicenseDefineService.getTxLicenseNameByMk(appid, modelType,licType);
                            String str = ResManager.loadKDString("请购买%s特性许可","TaxcLicenseBusiness_3", "taxc-tctb-business", new Object[0]);
                            // A null feature name leaves the %s slot empty rather than failing.
                            return new LicenseCheckResult(Boolean.FALSE, String.format(str, name != null ? name.getDescription() : ""));
                        }
                    } else {
                        // A non-empty code is decided by the purchase state of that code alone.
                        return TaxcLicensePurchaseService.checkPurchaseGroup(bm);
                    }
                } else if (LicenseServiceEnum.getLicenseCheckTxService().isCheckGroup(verion)) {
                    return TaxcLicensePurchaseService.checkTAXBPerformGroup(appid);
                } else {
                    return new LicenseCheckResult(Boolean.TRUE, "success");
                }
            }
        }else {
            return new LicenseCheckResult(Boolean.TRUE, "success");
        }
    }
    /**
     * 获取专业版和高级版授权信息（获取购买的，以及以使用的）
     * @return
     */
    public static Map<String,Object> getTaxcLicenseInfo(){
        Map<String,Integer> pro = new HashMap<>(4);
        // Group 38 supplies both the purchased total and the used count under the pro key.
        int total = TaxcLicensePurchaseService.getTotalNumber("38");
        int used = TaxcLicenseService.getLicenseUsedCount(Long.valueOf("38"));
        pro.put("total",total);
        pro.put("used",used);
        Map<String,Integer> advance = new HashMap<>(8);
        // Each advance entry is 1 when the matching feature code is purchased and 0 otherwise; the
        // tctf entry is taken from the PRO_TKDR code.
        int txft = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.TXFT.bm).getHasLicense()?1:0;
        int txcd = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.TXCD.bm).getHasLicense()?1:0;
        int qhzdsy = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.QHZDSY.bm).getHasLicense()?1:0;
        int tctsa = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.TCTSA.bm).getHasLicense()?1:0;
        int tam = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.TAM.bm).getHasLicense()?1:0;
        int tctf = TaxcLicensePurchaseService.checkPurchaseGroup(TaxcLicenseDefineService.txLicenseEnum.PRO_TKDR.bm).getHasLicense()?1:0;
        advance.put("txft",txft);
        advance.put("txcd",txcd);
        advance.put("qhzdsy",qhzdsy);
        advance.put("tctsa",tctsa);
        advance.put("tam",tam);
        advance.put("tctf",tctf);
        Map<String,Object> licenseInfo = new HashMap<>(4);
        licenseInfo.put("pro",pro);
        licenseInfo.put("advance",advance);
        return licenseInfo;
    }


    /**
     * 通过app获取组织信息
     * @param appid
     * @return List<Long>
     */
    public static List<Long> getOrgByAppId(String appid,String licensestatus){
        String ver = getLicenseVersion();
        int modelType = TaxcLicensePurchaseService.getModelType();
        int licType = TaxcLicensePurchaseService.getLicType();

        String group = TaxcLicenseDefineService.getLicenseByAppid(appid,ver,modelType,licType);
        List<Long> orgids = new ArrayList<>();
        // An app with no license group, null or empty, yields an empty list without any query.
        if(null!=group&&!"".equals(group)){
            // The group string must be numeric for Long.valueOf.
            DynamicObject[] dynamicObjects = TaxcLicenseService.getLicenseOrgIdByGroupAndstatus(Long.valueOf(group),licensestatus);
           for (DynamicObject v : dynamicObjects
                ) {
               // Records without an orgid reference are skipped, so the list can be shorter than
               // the record array.
               if(null!=v.getDynamicObject("orgid")){
                   orgids.add(v.getDynamicObject("orgid").getLong("id"));
               }
           }
        }

        return orgids;
    }

    /**
     * 通过应用id判断是否已授权
     * @param queryDto 校验对象
     * @param appid 应用ID
     * @return 校验结果
     */
    public static LicenseCheckResultDto check(LicenseCheckQueryDto queryDto, String appid){

        String ver = getLicenseVersion();
        int modelType = TaxcLicensePurchaseService.getModelType();
        int licType = TaxcLicensePurchaseService.getLicType();

        // The development app id is mapped to its tx code first. Only that code is used for the tx
        // branch, while the gray check and the later steps use the original appid.
        String txAppId = TaxcLicenseDefineService.getTxCodeByDevAppId(appid);
        // The tx branch applies only when the tx code has no license group of its own and the tx
        // enum recognises it; see checkIfTx.
        if(checkIfTx(txAppId, ver, modelType, licType)) {
            LicenseCheckResult txResult = checkTxftPerformGroup(txAppId);
            LicenseCheckResultDto resultDto = LicenseDtoHelper.initResultByQueryDto(queryDto);
            // A null result is treated as unlicensed with an empty message.
            if(txResult != null && txResult.getHasLicense()) {
                resultDto.setHasLicense(true);
            }else {
                resultDto.setHasLicense(false);
                String msg = txResult != null ? txResult.getMsg(): "" ;
                resultDto.setMsg(msg);
            }
            return resultDto;
        }
        if(checkGrayLicense(appid)) {
            LicenseCheckResultDto resultDto = LicenseDtoHelper.initResultByQueryDto(queryDto);
            resultDto.setHasLicense(true);
            return resultDto;
        }
        // Version 3.0 has its own check, which takes the model and license type instead of a
        // group.
        if(ver.equals("3.0")) {
            return TaxcLicenseCheckService.check3(queryDto, appid, "3.0", modelType, licType);
        }
        // 查看此应用id对应的授权组
        String group = TaxcLicenseDefineService.getLicenseByAppid(appid,ver,modelType,licType);
        // 校验授权
        return TaxcLicenseCheckService.check(queryDto, appid, ver,group);
    }

    /**
     * 批量check
     * @param queryDtos 批量校验条件
     * @param appid 应用ID
     * @return 校验结果列表
     */
    public static List<LicenseCheckResultDto> checkBatch(List<LicenseCheckQueryDto> queryDtos, String appid) {
        List<LicenseCheckResultDto> result = new ArrayList<>(10);
        // Null or empty input returns an empty list before any version lookup.
        if (ObjectUtils.isEmpty(queryDtos)) {
            return  result;
        }
        // 分批校验，每批最多500条
        List<List<LicenseCheckQueryDto>> partition = Lists.partition(queryDtos, 500);
        partition.forEach(org -> result.addAll(checkLicenseBatch(org, appid)));
        return result;
    }

    /**
     * Mirrors check for a whole chunk. The version, model type and license type are read once per
     * chunk, and in the tx and gray branches every entry in the chunk gets the same verdict.
     */
    private static List<LicenseCheckResultDto> checkLicenseBatch(List<LicenseCheckQueryDto> queryDtos, String appid) {
        String ver = getLicenseVersion();
        int modelType = TaxcLicensePurchaseService.getModelType();
        int licType = TaxcLicensePurchaseService.getLicType();

        String txAppId = TaxcLicenseDefineService.getTxCodeByDevAppId(appid);
        if(checkIfTx(txAppId, ver, modelType, licType)) {
            LicenseCheckResult txResult = checkTxftPerformGroup(txAppId);
            if(txResult != null && txResult.getHasLicense()) {
                return LicenseDtoHelper.initResultByQueryDto(queryDtos, true);
            }
            String msg = txResult != null ? txResult.getMsg(): "" ;
            return LicenseDtoHelper.initResultByQueryDto(queryDtos, false, msg);
        }
        if(checkGrayLicense(appid)) {
            return LicenseDtoHelper.initResultByQueryDto(queryDtos, true);
        }
        if(ver.equals("3.0")) {
            return TaxcLicenseCheckService.check3Batch(queryDtos, appid, "3.0", modelType, licType);
        }
        // 查看此应用id对应的授权组
        String group = TaxcLicenseDefineService.getLicenseByAppid(appid,ver,modelType,licType);
        // 校验授权
        return TaxcLicenseCheckService.checkBatch(queryDtos, appid, ver,group);
    }

    /**
     * 检查组织和税种有效性
     * @param orgTaxsysInfoList 要检查的组织，税种，纳税人识别号
     * @param licenseStatus 有效的状态
     * @return
     */
    public static List<Map<String, Object>> checkLicenseByStatus(List<Map<String, Object>> orgTaxsysInfoList, Set<String> licenseStatus) {
        List<Map<String, Object>> orgIdWithTaxsysAfterValid = new ArrayList<>(10);

        // Records are filtered to the current version and the requested org ids.
        QFilter q  = new QFilter("ver", "=", getLicenseVersion());
        List<Object> orgIds = orgTaxsysInfoList.stream().map(v -> v.get("orgid")).collect(Collectors.toList());
        q.and("orgid", "in", orgIds);

        DynamicObjectCollection dyns = QueryServiceHelper.query("tctb_license_from",
                "id,orgid,taxsys,licensestatus,unifiedsocialcode", new QFilter[]{q});

        Map<Long, Map<Long, Map<String, String>>> licenseInfoIndex = new HashMap<>(8);
        for (DynamicObject dyn : dyns) {
            Long orgId = dyn.getLong("orgid");
            Long taxsys = dyn.getLong("taxsys");
            String nsrsbh = dyn.getString("unifiedsocialcode");
            String status = dyn.getString("licensestatus");
            // The index goes org id, then tax system id, then tax number, to status; when several
            // records share all three keys, the last one read wins.
            Map<Long, Map<String, String>> taxsysMap = licenseInfoIndex.computeIfAbsent(orgId, k -> new HashMap<>(8));
            Map<String, String> nsrsbhMap = taxsysMap.computeIfAbsent(taxsys, k -> new HashMap<>(8));
            nsrsbhMap.put(nsrsbh, status);
        }

        for (Map<String, Object> orgTaxsysInfo : orgTaxsysInfoList) {
            // Each input map must hold orgid and taxsysid as Long and nsrsbh as String, or the
            // casts fail.
            Long orgId  =  (Long) orgTaxsysInfo.get("orgid");
            Long taxsysId =  (Long) orgTaxsysInfo.get("taxsysid");
            String nsrsbh  = (String) orgTaxsysInfo.get("nsrsbh");


            Map<Long, Map<String, String>> taxsysMap = licenseInfoIndex.getOrDefault(orgId, new HashMap<>(8));
            Map<String, String> nsrsbhMap = taxsysMap.getOrDefault(taxsysId, new HashMap<>(8));
            // A missing org, tax system or tax number gives the status none, so a caller that puts
            // none into licenseStatus also keeps entries that have no record.
            String status = nsrsbhMap.getOrDefault(nsrsbh, "none");
            if(licenseStatus.contains(status)) {
                // The kept entries are the same map objects as in the input, in input order.
                orgIdWithTaxsysAfterValid.add(orgTaxsysInfo);
            }
        }


        return orgIdWithTaxsysAfterValid;
    }

    /**
     * 检查组织和税种状态
     * @param orgTaxsysInfoList 要检查的组织税种纳税人识别号
     * @param billstatus 有效的状态
     * @return
     */
    public static List<Map<String, Object>> checkLicenseApplyByStatus(List<Map<String, Object>> orgTaxsysInfoList, Set<String> billstatus) {
        List<Map<String, Object>> orgIdWithTaxsysAfterValid = new ArrayList<>(10);

        List<Object> orgIds = orgTaxsysInfoList.stream().map(v -> v.get("orgid")).collect(Collectors.toList());
        // Apply bills are found by entry org only, with no version filter, unlike
        // checkLicenseByStatus.
        QFilter q  = new QFilter("entryentity.org", "in", orgIds);

        DynamicObjectCollection dyns = QueryServiceHelper.query("tctb_license_apply",
                        "id,entryentity.org,entryentity.taxsys,billstatus,entryentity.licenseid", new QFilter[]{q});
        // The license ids of all entries are collected first, so the tax numbers can be fetched in
        // one query on tctb_license_from.
        List<Long> taxlicenseIds = new ArrayList<>(10);
        for (DynamicObject dyn : dyns) {

            Long taxlicenseid = dyn.getLong("entryentity.licenseid");
            taxlicenseIds.add(taxlicenseid);
        }

        DynamicObjectCollection licenseDyns = QueryServiceHelper.query("tctb_license_from",
                "id,unifiedsocialcode", new QFilter[]{new QFilter("id", "in", taxlicenseIds)});
        Map<Long, String> licenseIdWithNsrsbh = new HashMap<>(8);
        for (DynamicObject dyn : licenseDyns) {
            licenseIdWithNsrsbh.put(dyn.getLong("id"), dyn.getString("unifiedsocialcode"));
        }



        Map<Long, Map<Long, Map<String, String>>> licenseInfoIndex = new HashMap<>(8);
        for (DynamicObject dyn : dyns) {

            Long licenseid = dyn.getLong("entryentity.licenseid");
            Long orgId = dyn.getLong("entryentity.org");
            Long taxsys = dyn.getLong("entryentity.taxsys");
            // An entry whose license id has no record gets a null tax number key, which only
            // matches an input whose nsrsbh is null.
            String nsrsbh = licenseIdWithNsrsbh.get(licenseid);
            // The stored status is the bill's billstatus, so all entries of one bill share it.
            String status = dyn.getString("billstatus");
            Map<Long, Map<String, String>> taxsysMap = licenseInfoIndex.computeIfAbsent(orgId, k -> new HashMap<>(8));
            Map<String, String> nsrsbhMap = taxsysMap.computeIfAbsent(taxsys, k -> new HashMap<>(8));
            nsrsbhMap.put(nsrsbh, status);
        }
        for (Map<String, Object> orgTaxsysInfo : orgTaxsysInfoList) {
            Long orgId  =  (Long) orgTaxsysInfo.get("orgid");
            Long taxsysId =  (Long) orgTaxsysInfo.get("taxsysid");
            String nsrsbh  = (String) orgTaxsysInfo.get("nsrsbh");


            Map<Long, Map<String, String>> taxsysMap = licenseInfoIndex.getOrDefault(orgId, new HashMap<>(8));
            Map<String, String> nsrsbhMap = taxsysMap.getOrDefault(taxsysId, new HashMap<>(8));
            // Unmatched entries become none, as in checkLicenseByStatus.
            String status = nsrsbhMap.getOrDefault(nsrsbh, "none");
            if(billstatus.contains(status)) {
                orgIdWithTaxsysAfterValid.add(orgTaxsysInfo);
            }
        }

        return orgIdWithTaxsysAfterValid;
    }
    /**
     * 授权删除时的check
     * @param orgTaxsysInfoList 获取授权组织和税种
     * @return
     */
    public static List<Map<String, Object>> checkLicenseCanBeDelete(List<Map<String, Object>> orgTaxsysInfoList) {
        Set<String> licensStatus = new HashSet<>();
        // Only status B counts on the license side.
        licensStatus.add("B");
        List<Map<String, Object>> orgIdWithTaxsysAfterLicenseStatusValid = checkLicenseByStatus(orgTaxsysInfoList, licensStatus);

        Set<String> applyBillStatus = new HashSet<>();
        applyBillStatus.add("A");
        applyBillStatus.add("B");
        List<Map<String, Object>> orgIdWithTaxsysAfterApplyStatusValid = checkLicenseApplyByStatus(orgTaxsysInfoList, applyBillStatus);

        List<Map<String, Object>> resultList = new ArrayList<>(10);
        resultList.addAll(orgIdWithTaxsysAfterLicenseStatusValid);
        // The result holds the entries with license status B plus the entries with an apply bill
        // in status A or B. Removing the second list before adding it back keeps an entry found in
        // both from appearing twice.
        resultList.removeAll(orgIdWithTaxsysAfterApplyStatusValid);
        resultList.addAll(orgIdWithTaxsysAfterApplyStatusValid);
        return resultList;

    }

    public static boolean checkGrayLicense(String appId){
        // A new BosLicenseServiceImpl is created on each call.
        boolean paas = new BosLicenseServiceImpl().checkGrayLicense (appId);
        return paas;
    }

    private static boolean checkIfTx(String appId, String ver, int modelType, int licType) {
        // An app counts as tx only when it has no license group for this version, model type and
        // license type and the tx version enum recognises it; an app with a group returns false
        // without consulting the enum.
        String group = TaxcLicenseDefineService.getLicenseByAppid(appId, ver, modelType, licType);
        if(StringUtil.isEmpty(group)) {
            return TaxcLicenseDefineService.txLicenseVerEnum.isTxAppid(appId, modelType, licType);
        }
        return false;
    }

    /**
     * 判断海外税种授权状态是否是释放状态
     * @param taxsysId 税制
     * @return boolean boolean
     */
    public static boolean checkOverseasTaxStateIsRelease(Long taxsysId) {

        // True when no overseas license record exists for the tax system.
        return TaxcLicenseDao.queryOverseasTaxLicenseByTaxationsys(taxsysId).isEmpty();

    }

    public static Optional<String> checkGlobalSuiteLimit(Map<Long, Map<String,Integer>> taxLicMap, Long taxsysId){
        // taxLicMap must hold a row for taxsysId, as built by createTaxcLicenseTable, or a
        // NullPointerException follows. Every row carries the same taxSystemLimit, so the answer
        // does not depend on which listed tax system is passed.
        if(taxLicMap.get(taxsysId).get("taxSystemLimit").intValue() == 1){
            return Optional.of(String.format(ResManager.loadKDString("您申请授权的税制种类超过当前可授权的税制种类，建议您增购许可。","TaxcLicenseBusiness_5","taxc-tctb-business",new Object[0])));
        }
        return Optional.empty();
    }

    public static Optional<String> checkLicenseEnoughIncludeGlobalSuite(Map<Long, Map<String,Integer>> taxLicMap,  Long taxsysId,int applyCount, int cancelCount) {
        // A request that adds no net licenses passes without reading the table.
        if(applyCount <= cancelCount) {
            return Optional.empty();
        }
        Map<String,Integer> row = taxLicMap.get(taxsysId);
        int unauthorizedTotal = row.get("unauthorized_total").intValue();
        logger.info("checkLicenseEnoughIncludeGlobalSuite applyCount应授权税号数量：{}，unauthorizedTotal可授权税号数量：{}",applyCount,unauthorizedTotal);
        // The full applyCount, not the difference with cancelCount, is compared with
        // unauthorized_total; apply 3, cancel 1 and unauthorized_total 2 returns the message
        // because 3 > 2.
        if(applyCount > unauthorizedTotal) {
            return Optional.of(String.format(ResManager.loadKDString("您申请授权的税号数量：{%1$s}，超过当前税制可授权的税号数量：{%2$s}，建议您减少申请的税号或者增购许可。","TaxcLicenseBusiness_4","taxc-tctb-business",new Object[0]),applyCount,unauthorizedTotal));
        }
        return Optional.empty();
    }
    /**
     * Builds one row per tax system: rows for the tax systems found among the group 38 records,
     * plus a row for each id in taxsysIds not yet present. groupId only selects the purchased
     * total; the records are always loaded for group 38.
     */
    public static Map<Long, Map<String,Integer>> createTaxcLicenseTable(Long groupId,List<Long> taxsysIds){
        int tcsLicenseNumber = TaxcLicensePurchaseService.getTotalNumber(groupId+"");
        int globalSuiteNumber = TaxcLicensePurchaseService.getGlobalSuiteTotalNumber();
        DynamicObject[] coll = TaxcLicenseDao.queryTaxLicenseByGroupId(Long.parseLong("38"));
        Map<Long, List<DynamicObject>> taxSysMap = Stream.of(coll).collect(Collectors.groupingBy(obj -> obj.getLong("taxsys.id")));
        Map<Long, Map<String,Integer>> rows = Maps.newHashMapWithExpectedSize(512);
        // 已授权税号
        int authorizedTotal = 0;
        for(Map.Entry<Long,List<DynamicObject>> entry : taxSysMap.entrySet()){
            int total = entry.getValue().size();
            // 中国税制按全部数量计入，其他税制扣除1个免费授权
            if(entry.getKey().compareTo(AccrualConstant.TAXSYSTEM_CHINA)==0){
                authorizedTotal += total;
                continue;
            }
            // Each non-China tax system has one free grant, so it adds its total minus one. For
            // example, 3 China records and 2 records in another system give authorizedTotal 3 + 1
            // = 4, and with 10 purchased, unauthorizedPurchased is 6.
            authorizedTotal = authorizedTotal + total - 1;
        }
        // 剩余可购买的全额授权
        int unauthorizedPurchased =  tcsLicenseNumber - authorizedTotal > 0 ? tcsLicenseNumber - authorizedTotal : 0;
        logger.info("createTaxcLicenseAuthorizaTables 购买的税号总数：{}, 已授权税号：{}，可授权购买税号：{}",tcsLicenseNumber,authorizedTotal,unauthorizedPurchased);

        // 创建税制表格
        for(Map.Entry<Long,List<DynamicObject>> entry : taxSysMap.entrySet()){
            Long taxsys = entry.getKey();
            boolean isChina = taxsys.compareTo(AccrualConstant.TAXSYSTEM_CHINA)==0;
            int total = entry.getValue().size();
            Map<String,Integer> row = new HashMap<>();
            // Existing rows mark the free grant of a non-China system as used; China rows have
            // none.
            row.put("free", isChina ? 0 : 1);
            row.put("authorized_free",isChina ? 0 : 1);
            row.put("unauthorized_free",0);
            row.put("total_purchased",tcsLicenseNumber);
            row.put("authorized_purchased", isChina ? total : total -1);
            row.put("unauthorized_purchased",unauthorizedPurchased);
            row.put("unauthorized_total",unauthorizedPurchased);
            row.put("taxSystemLimit",0);
            row.put("globalSuiteNumber",globalSuiteNumber);
            rows.put(taxsys,row);
        }
        // 补充尚未授权的税制
        for(Long taxsysId : taxsysIds){
            boolean currentTaxSysIsChina = taxsysId.compareTo(AccrualConstant.TAXSYSTEM_CHINA)==0;
            if(!rows.containsKey(taxsysId)){
                Map<String,Integer> row = new HashMap<>();
                row.put("free", currentTaxSysIsChina ? 0 : 1);
                row.put("authorized_free",0);
                row.put("unauthorized_free",currentTaxSysIsChina ? 0 : 1);
                row.put("total_purchased",tcsLicenseNumber);
                row.put("authorized_purchased", 0);
                row.put("unauthorized_purchased",unauthorizedPurchased);
                // A new non-China system still has its free grant, so its unauthorized_total is
                // one above the shared remainder: 7 in the example above, while a new China row
                // gets 6.
                row.put("unauthorized_total",currentTaxSysIsChina ? unauthorizedPurchased : unauthorizedPurchased + 1);
                row.put("taxSystemLimit",0);
                row.put("globalSuiteNumber",globalSuiteNumber);
                rows.put(taxsysId,row);
            }
        }

        // The limit applies when the global-suite number is below the row count; for example, 2
        // against the 3 rows of the example sets taxSystemLimit to 1 in every row.
        int taxSystemLimit = globalSuiteNumber < rows.size() ? 1 : 0;
        rows.values().stream().forEach(row->row.put("taxSystemLimit",taxSystemLimit));

        logger.info("createTaxcLicenseTable-rows:"+rows);
        return rows;
    }

    public static boolean appAlwaysHasLicense(String appid){
        // Membership is an exact, case-sensitive match against eight fixed app ids, and a null
        // appid returns false. The set is rebuilt on each call.
        Set<String> ignorAppIds = new HashSet<>(8);
        ignorAppIds.add("tctb");
        ignorAppIds.add("tdm");
        ignorAppIds.add("til");
        ignorAppIds.add("tpo");
        ignorAppIds.add("bdtaxr");
        ignorAppIds.add("tcsd");
        ignorAppIds.add("ictm");
        ignorAppIds.add("gtcp");
        return ignorAppIds.contains(appid);
    }

    /**
     * 校验海外授权
     * @param taxOrgId
     * @param taxationSysId
     * @param taxCategoryId
     * @param operateKey
     * @return
     */
    public static LicenseCheckResultDto checkOverseaTaxLicense(Long taxOrgId, Long taxationSysId, Long taxCategoryId, String operateKey) {
        // The check is made against the current time.
        return TaxcLicenseCheckService.checkOverseaTaxLicense(taxOrgId,taxationSysId,taxCategoryId,operateKey, new Date());
    }

}
