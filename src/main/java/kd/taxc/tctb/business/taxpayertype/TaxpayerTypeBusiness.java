/*
 * Copies each enabled VAT taxpayer type found on qualification records onto the matching
 * organizations' taxpayertype property, using "1" for ybnsr and "2" for xgmnsr. updateTaxpayerType
 * loads the current organizations and, through getMaxVerMap, the highest VAT version record for
 * each organization. It then compares each record's type with the organization's type as
 * translated by getTaxPayerType. On a mismatch, updateTaxpayerTypeToSys appends an OrgParam built
 * by getOrgParam to a shared list. It does so at once when no version exists, or when the
 * version's end-date change is already in effect, and the whole list is written in one org-service
 * call at the end.
 */
package kd.taxc.tctb.business.taxpayertype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;

public class TaxpayerTypeBusiness {

    private static final Log LOGGER = LogFactory.getLog(TaxpayerTypeBusiness.class);

    /**
     * 资质信息批量更新到组织的纳税人类型
     * @param taxMains 资质记录main
     * @param effectiveDateMap 与资质记录main对应的生效日期
     */
    public static void updateTaxpayerType(List<DynamicObject> taxMains, Map<Long, String> effectiveDateMap){
        if(EmptyCheckUtils.isEmpty(taxMains)){
            return;
        }

        //资质记录Main组织
        List<Long> orgIds = taxMains.stream().map(v -> v.getLong("orgid.id")).collect(Collectors.toList());
        //最新组织
        DynamicObject[] bosOrgCollection = BusinessDataServiceHelper.load(orgIds.toArray(), EntityMetadataCache.getDataEntityType("bos_org"));
        // Keys the loaded organizations by id so each record can find its own organization; a
        // record whose organization did not load gets null here, and getTaxPayerType turns that
        // into null.
        Map<Long, DynamicObject> bosOrgMap = Arrays.stream(bosOrgCollection).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

        //版本
        Map<Long, Optional<DynamicObject>> maxVerMap = getMaxVerMap(orgIds);

        //待更新资质列表
        List<OrgParam> updateList = new ArrayList<>(8);
        for(DynamicObject taxMain:taxMains){
            Long pkid = taxMain.getLong("id");
            Long orgid = taxMain.getLong("orgid.id");
            //征收品目
            DynamicObjectCollection taxTypes = taxMain.getDynamicObjectCollection("categoryentryentity");
            //版本
            DynamicObject lastVer = null;
            // Organizations with no VAT version record leave lastVer null, which makes
            // updateTaxpayerTypeToSys queue the update without any date check.
            if(maxVerMap.get(orgid)!=null && maxVerMap.get(orgid).isPresent()){
                lastVer = maxVerMap.get(orgid).get();
            }

            /** ****************修改资质信息***************** **/
            //判断 且 增值税征收品目存在 且 启用
            List<DynamicObject> fitTaxTypes = taxTypes.stream().filter(v -> "zzs".equalsIgnoreCase(v.getString("taxtype"))).collect(Collectors.toList());
            // If several zzs entries exist, only the first one is used.
            if(EmptyCheckUtils.isNotEmpty(fitTaxTypes)){
                //并且征收品目是增值税且启用
                DynamicObject fitTaxType = fitTaxTypes.get(0);
                DynamicObject bosOrg = bosOrgMap.get(orgid);
                String effectiveDate = effectiveDateMap.get(pkid);
                String currentTaxType = fitTaxType.getString("taxpayertype");
                String enable = fitTaxType.getString("enable");
                String taxPayerType = getTaxPayerType(bosOrg);
                // Example: the organization stores "2" (read as xgmnsr) and the entry says ybnsr
                // with enable "1", so the types differ and an update to "1" is queued; equal types
                // or a disabled entry queue nothing.
                if(!Objects.equals(currentTaxType,taxPayerType) && enable.equals("1")){
                    updateTaxpayerTypeToSys(orgid,currentTaxType,effectiveDate,lastVer,updateList);
                }
            }

        }
        /***更新组织扩展属性 taxpayertype **/
        if(!updateList.isEmpty()){
            //更新组织数据
            try {
                // All queued changes go out in a single call; a failure is only logged, so the
                // caller sees no error.
                IOrgService orgService = (IOrgService) ServiceFactory.getService(IOrgService.class);
                orgService.addOrUpdate(updateList);
            } catch (Exception e) {
                LOGGER.error("BosOrgService addOrUpdate cause exception",e);
            }
        }
    }


    /**
     * Loads the VAT (zzs) version records for the given organizations and keeps, per organization,
     * the one with the largest ver; organizations with no records are absent from the map rather
     * than mapped to an empty Optional.
     */
    public static Map<Long, Optional<DynamicObject>> getMaxVerMap(List<Long> orgids){
        QFilter orgQfilter = new QFilter("org.id", "in", orgids);
        QFilter taxTypeQfilter = new QFilter("taxtype","=","zzs");
        DynamicObject[] verList = BusinessDataServiceHelper.load(
                "tctb_tax_ver_normal",
                "modifydate,entryentity.modifycontexttitle,entryentity.modifycontexttitleysjbs,entryentity.modifycontexbefore,"
                        + "entryentity.modifycontexbeforecode,entryentity.modifycontexafter,entryentity.modifycontexaftercode,modifier,ver,org.id",
                new QFilter[] {orgQfilter,taxTypeQfilter},
                null
        );
        //按组织取最大版本
        return Arrays.stream(verList).collect(Collectors.groupingBy
                (k -> k.getLong("org.id"), Collectors.maxBy(Comparator.comparingLong(v -> v.getLong("ver")))));
    }

    /**
     * Translates the organization's stored code into the qualification vocabulary: "1" gives ybnsr
     * and "2" gives xgmnsr, while a null organization or any other value gives null, which differs
     * from any non-null record type.
     */
    public static String getTaxPayerType(DynamicObject bosOrg){
        if(bosOrg==null){
            return null;
        }
        String taxPayerType = bosOrg.getString("taxpayertype");
        if(StringUtils.isNotBlank(taxPayerType) && "1".equals(taxPayerType)){
            return "ybnsr";
        }else if(StringUtils.isNotBlank(taxPayerType) && "2".equals(taxPayerType)){
            return "xgmnsr";
        }
        return null;
    }

    /**
     * Appends to the caller's updateList instead of returning a value; the same list collects
     * updates for every record in one batch.
     */
    public static void updateTaxpayerTypeToSys(Long orgid,String currentPayertype,String effectiveDate,DynamicObject lastVer,List<OrgParam> updateList){
        if(lastVer==null || EmptyCheckUtils.isEmpty(lastVer)){
            updateList.add(getOrgParam(orgid,currentPayertype,effectiveDate));
        }else {
            // Only entries whose change key is taxenddate matter, and each such entry adds its own
            // OrgParam when its date check passes, so the list can hold more than one OrgParam for
            // the same organization.
            List<DynamicObject> entityList = (List<DynamicObject>) lastVer.get("entryentity");
            //按结束日期变更记录判断是否已生效
            for(DynamicObject entity : entityList){
                if(Objects.equals("taxenddate",entity.getString("modifycontexttitleysjbs"))){
                    // When neither the given effective date nor the entry's new value is set, a
                    // fixed past default date is used, so the check below lets the update through.
                    if(StringUtils.isBlank(effectiveDate) && StringUtils.isBlank(entity.getString("modifycontexafter"))){
                        effectiveDate = "2018-01-01";
                    }
                    // A result of zero or less means the effective date is not in the future: a
                    // date of yesterday passes, while one of tomorrow is skipped.
                    int compare = DateUtils.stringToDate(effectiveDate).compareTo(new Date());
                    if(compare<=0){
                        updateList.add(getOrgParam(orgid,currentPayertype,effectiveDate));
                    }
                }
            }
        }
    }

    /**
     * Builds the update for one organization, mapping ybnsr to "1" and xgmnsr to "2"; any other
     * type leaves the property map empty, so the OrgParam carries only the id.
     */
    private static OrgParam getOrgParam(Long orgid,String currentPayertype,String effectiveDate){
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgid);
        Map<String,Object> propertyMap = new HashMap<>(8);
        if(Objects.equals("ybnsr",currentPayertype)){
            propertyMap.put("taxpayertype","1");
        }else if(Objects.equals("xgmnsr", currentPayertype)){
            propertyMap.put("taxpayertype","2");
        }
        orgParam.setPropertyMap(propertyMap);
        return orgParam;
    }

}
