/*
 * Static lookups over tax registration records of the tctb_tax_main entity for one taxation system
 * id, keyed by organization id, number, name, taxpayer, unified social code, tax office or
 * organization attribute. Most public methods run the same pipeline: a TaxcMainDao load with a
 * field-list constant from TaxcMainConstant, then TaxcMainService view screening, then a status
 * filter that may also test the taxpayer flag, a tax type or a category. Results come back as
 * records, Booleans, or Long lists built by DyoToDtoUtils.dyoToLong. A separate group reads
 * change-history records from loadTaxVer to work out zzs date ranges. No state is shared beyond
 * the static logger.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.common.constant.tctb.TaxcMainConstant;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;

import org.apache.commons.collections4.ListUtils;

public class TaxcMainBusiness {
	
	/**
	 * Shared logger, written to only by the zzs version lookups (getZzsTaxVer and
	 * filterTaxRecordVerByTime).
	 */
	private static Log logger = LogFactory.getLog(TaxcMainBusiness.class);
	/**
	 * 判断组织视图下的组织登记资料是否存在，判断视图状态和登记资料状态是否改动
	 * @param orgId
	 * @return
	 */
	public static Boolean isTaxcMainByOrgId(Long orgId,Long taxationsysId){
		
		// Loads with BASE_FILEDS rather than the TAXC_MAIN_BASE_INFO_FILED list the loaders below
		// use, because only the outcome of the checks is returned, not the record.
		DynamicObject obj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.BASE_FILEDS, orgId, taxationsysId);


		// The && short-circuits, so isBillStatusAndStatus runs only when orgViewEnbale has
		// returned true; whatever the DAO returned, including no record, is handed straight to
		// orgViewEnbale.
		return TaxcMainService.orgViewEnbale(obj) && TaxcMainService.isBillStatusAndStatus(obj, taxationsysId);
	}

    /**
     * Same lookup as isTaxcMainByOrgId, but the second check is
     * isBillStatusAndStatusAndIsTaxPayer, so the record must also meet the taxpayer condition for
     * true to come back.
     */
    public static Boolean isTaxcMainByOrgIdAndIsTaxpayer(Long orgId, Long taxationsysId) {

        DynamicObject obj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.BASE_FILEDS, orgId, taxationsysId);
        return TaxcMainService.orgViewEnbale(obj) && TaxcMainService.isBillStatusAndStatusAndIsTaxPayer(obj, taxationsysId);
    }

	/**
	 * 判断组织视图下的组织登记资料是否存在，判断视图状态和登记资料状态是否改动
	 * @param orgNum 
	 * @param taxationsysId 
	 * @return
	 */
	public static Boolean isTaxcMainByOrgNum(String orgNum, Long taxationsysId) {
		// Same two-step check as isTaxcMainByOrgId, with the record found by organization number
		// instead of id.
		DynamicObject obj = TaxcMainDao.loadTaxcMainFormDBByOrgNum(TaxcMainConstant.BASE_FILEDS, orgNum, taxationsysId);
		return TaxcMainService.orgViewEnbale(obj) && TaxcMainService.isBillStatusAndStatus(obj, taxationsysId);
	}
	

	public static Boolean isTaxcMainByUnifiedsocialcode(String unifiedsocialcode, Long taxationsysId) {
		// Same two-step check, with the record found by unified social code.
		DynamicObject obj = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCode(TaxcMainConstant.BASE_FILEDS, unifiedsocialcode, taxationsysId);
		return TaxcMainService.orgViewEnbale(obj) && TaxcMainService.isBillStatusAndStatus(obj, taxationsysId);
	} 
	
	/**
	 * @param orgId
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject loadTaxcMainByOrgId(Long orgId, Long taxationsysId) {
		
		// Loaders fetch the TAXC_MAIN_BASE_INFO_FILED field list because the record itself goes
		// back to the caller.
		DynamicObject dyo = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgId, taxationsysId);
		// A null return covers both a record that failed to load and one that failed either check,
		// so callers cannot tell these cases apart.
		if(TaxcMainService.orgViewEnbale(dyo) && TaxcMainService.isBillStatusAndStatus(dyo, taxationsysId)){
			return dyo;
		}
		return null;
	}
	
	public static DynamicObject loadTaxcMainByTaxpayer(String taxpayer, Long taxationsysId) {
		
		// Same gating as loadTaxcMainByOrgId, with the record found by the taxpayer string.
		DynamicObject dyo = TaxcMainDao.loadTaxcMainFormDBByTaxpayer(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxpayer, taxationsysId);
		if(TaxcMainService.orgViewEnbale(dyo) && TaxcMainService.isBillStatusAndStatus(dyo, taxationsysId)){
			return dyo;
		}
		return null;
	}
	
	public static DynamicObject loadTaxcMainByOrgName(String orgName, Long taxationsysId) {
		
		// Same gating as loadTaxcMainByOrgId, with the record found by organization name.
		DynamicObject dyo = TaxcMainDao.loadTaxcMainFormDBByOrgName(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgName, taxationsysId);
		if(TaxcMainService.orgViewEnbale(dyo) && TaxcMainService.isBillStatusAndStatus(dyo, taxationsysId)){
			return dyo;
		}
		return null;
	}
	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByOrgIds(List<Long> orgIds, Long taxationsysId) {
		
		// Batch form of the single-record gate: the array is reassigned after each filter, so the
		// status filter sees only records that passed the view filter.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	public static DynamicObject[] loadTaxcMainByOrgIds(List<Long> orgIds, Long taxationsysId, boolean isIncludeTaxationsys) {
        
        // The isIncludeTaxationsys flag goes to both the DAO load and the status filter, so
        // loading and filtering use the same setting for the taxation system.
        DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId, isIncludeTaxationsys);
        docs = TaxcMainService.filterOrgViewEnbale(docs);
        return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId, isIncludeTaxationsys);
    }

    public static DynamicObject[] loadTaxcMainByOrgIdsAndIsTaxpayer(List<Long> orgIds, Long taxationsysId, boolean isIncludeTaxationsys) {
        // Same as the three-argument loadTaxcMainByOrgIds, except the last filter also applies the
        // taxpayer condition.
        DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId, isIncludeTaxationsys);
        docs = TaxcMainService.filterOrgViewEnbale(docs);
        return TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(docs, taxationsysId, isIncludeTaxationsys);
    }

    public static DynamicObject loadTaxcMainByOrgIdAndIsTaxpayer(Long orgId, Long taxationsysId){
        DynamicObject dyo = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgId, taxationsysId);
        // Three chained checks: view, status, then isTaxPayer. Each one runs only if the one
        // before it returned true.
        if (TaxcMainService.orgViewEnbale(dyo) && TaxcMainService.isBillStatusAndStatus(dyo, taxationsysId) && TaxcMainService.isTaxPayer(dyo, taxationsysId)){
            return  dyo;
        }
        return null;
    }

    public static DynamicObject[] loadTaxcMainByOrgIdsAndIsTaxpayer(List<Long> orgIds, Long taxationsysId) {
        // Batch taxpayer variant without the isIncludeTaxationsys flag; the DAO and the filter
        // both use their two-argument forms.
        DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
        docs = TaxcMainService.filterOrgViewEnbale(docs);
        return TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(docs, taxationsysId);
    }
	
	/**
	 * @param taxofficeId
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByTaxOfficeId(Long taxofficeId, Long taxationsysId){
		
		// All records registered under one tax office, passed through the same view and status
		// filters as the org-id loaders.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByTaxOfficeId(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxofficeId, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	/**
	 * @param taxofficeIds
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByTaxOfficeIds(List<Long> taxofficeIds, Long taxationsysId) {
		
		// List form of loadTaxcMainByTaxOfficeId, done in a single DAO call over all the office
		// ids.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByTaxOfficeIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxofficeIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	/**
	 * @param orgNum
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject loadTaxcMainByOrgNum(String orgNum, Long taxationsysId){
		
		// Single-record gate keyed by organization number; null when the record is missing or
		// fails either check.
		DynamicObject doc = TaxcMainDao.loadTaxcMainFormDBByOrgNum(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgNum, taxationsysId);
		if(TaxcMainService.orgViewEnbale(doc) && TaxcMainService.isBillStatusAndStatus(doc, taxationsysId)){
			return doc;
		}
		return null;
	}
	
	/**
	 * @param orgNums
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByOrgNums(List<String> orgNums, Long taxationsysId) {
		
		// Batch counterpart of loadTaxcMainByOrgNum.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgNums(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgNums, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	/**
	 * @param unifiedsocialcode
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject loadTaxcMainByUnifiedsocialCode(String unifiedsocialcode, Long taxationsysId){
		
		DynamicObject doc = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCode(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, unifiedsocialcode, taxationsysId);
		// The nested ifs behave like the && chain in the other single-record loaders: the status
		// check runs only after the view check passes.
		if(TaxcMainService.orgViewEnbale(doc)){
			if(TaxcMainService.isBillStatusAndStatus(doc, taxationsysId)){
				return doc;
			}
		}
		return null;
	}
	
	/**
	 * @param unifiedsocialcodes
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByUnifiedsocialCodes(List<String> unifiedsocialcodes, Long taxationsysId){
		
		// Batch counterpart of loadTaxcMainByUnifiedsocialCode.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCodes(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, unifiedsocialcodes, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	/**
	 * 根据统一社会信用代码加载登记资料信息.<br>
     * 视图可用.业务主体和是否是跨区政策适用主体
	 * 
	 * @param unifiedsocialcode
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject loadTaxcMainByUnifiedsocialCodeAndTrasAndIsTaxpayer(String unifiedsocialcode, Long taxationsysId){
		
		// Adds a third gate, isTras, after the view and status checks; the record comes back only
		// if all three hold.
		DynamicObject doc = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCode(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, unifiedsocialcode, taxationsysId);
		if(TaxcMainService.orgViewEnbale(doc)){
			if(TaxcMainService.isBillStatusAndStatus(doc, taxationsysId)){
				if(TaxcMainService.isTras(doc)){
					return doc;
				}
			}
		}
		return null;
	}
	
	public static DynamicObject[] loadTaxcMainByUnifiedsocialCodesAndTrasAndIsTaxpayer(List<String> unifiedsocialcodes, 
			Long taxationsysId){
		// Batch counterpart of the method above; filterBillStatusAndStatusAndIsTras applies the
		// status and isTras conditions in one step.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCodes(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, unifiedsocialcodes, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatusAndIsTras(docs, taxationsysId);
		
	}
	
	/**
	 * 是否为税务事项负责人
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByIsTaxpayer(Long taxationsysId){
		
		// loadTaxcMainFormDB takes no org key, so the load is bounded only by the taxation system
		// id before the view and taxpayer-aware status filters run.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(docs, taxationsysId);		
	}


	/**
	 * @param orgIds 
	 * @param taxationsysId
	 * @title 是否为税务事项负责人
	 */
	public static DynamicObject[] loadTaxcMainByOrgIdsAndTaxpayer(List<Long> orgIds, Long taxationsysId){
		// Unlike the other org-id loaders, this one goes straight from the view filter to
		// filterTaxPayer, with no filterBillStatusAndStatus step in this method.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterTaxPayer(docs, taxationsysId);
	}
	
	/**
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMain(Long taxationsysId) {
		// Whole set for the taxation system, screened with the plain view and status filters and
		// no taxpayer condition.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId);
	}
	
	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, Long taxationsysId) {
		
		// Returns the DAO result as is: no view filter and no status filter.
		return TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
	}
	
	/**
	 * @param orgNums
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainByOrgNumbersWithNoStatus(List<String> orgNums, Long taxationsysId) {
		
		// Organization-number counterpart of loadTaxcMainByOrgIdsWithNoStatus, also left
		// unfiltered.
		return TaxcMainDao.loadTaxcMainFormDBByOrgNums(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgNums, taxationsysId);
	}
	
	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxOfficeIdByOrgId(List<Long> orgIds, Long taxationsysId) {
		
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		// The property name passed to dyoToLong picks what the Long list is read from: taxoffice
		// here, taxorg in the org-id methods below.
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId), "taxoffice");
	}
	
	/**
	 * @param orgAttrIds
	 * @param taxationsysId
	 */
	public static List<Long> loadTaxcMainOrgIdByOrgAttrIds(List<Long> orgAttrIds, Long taxationsysId) {
		
		// Records are selected by organization attribute ids, and the taxorg values of those that
		// pass both filters are returned.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgAttrIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgAttrIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId), "taxorg");
	}
	
	/**
	 * @param orgIds
	 * @param orgAttrIds
	 * @param taxationsysId
	 */
	public static List<Long> loadTaxcMainOrgIdByOrgIdsAndOrgAttrIds(List<Long> orgIds, List<Long> orgAttrIds, Long taxationsysId) {
		
		// Unlike loadTaxcMainOrgIdByOrgAttrIds, the records are narrowed by both org ids and
		// attribute ids, and neither the view nor the status filter is applied.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgAttrIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, orgAttrIds, taxationsysId);		
		return DyoToDtoUtils.dyoToLong(docs, "taxorg");
	}
	
	/**
	 * @param orgIds
	 * @param taxationsysId
	 */
	public static List<Long> loadTaxcMainIdByOrgIds(List<Long> orgIds, Long taxationsysId) {
		
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);		
		// Uses the one-argument dyoToLong rather than the property form used by its neighbours.
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId));
	}
	
	/**
	 * @param orgNums
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxOfficeIdByOrgNums(List<String> orgNums, Long taxationsysId) {
		
		// Organization-number counterpart of loadTaxOfficeIdByOrgId, again returning taxoffice
		// values.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByOrgNums(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgNums, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId), "taxoffice");
	}
	
	/**
	 * @param unifiedsocialcodes
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> queryTaxcMainOrgIdsByUnifiedsocialCodes(List<String> unifiedsocialcodes, Long taxationsysId) {
		
		// taxorg values for records matched by unified social code that pass the view and status
		// filters.
		DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDBByUnifiedsocialCodes(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, unifiedsocialcodes, taxationsysId);
		docs = TaxcMainService.filterOrgViewEnbale(docs);
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(docs, taxationsysId), "taxorg");
	}
	
	/**
	 * 是否按新收入准则
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdsByFinancialStatementAndIsTaxpayer(Long taxationsysId) {
		
        // Final filter combines the status, taxpayer and financial-statement conditions in one
        // call; taxorg values of the survivors are returned.
        DynamicObject[] docs = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
        docs = TaxcMainService.filterOrgViewEnbale(docs);
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatusAndIsTaxPayerAndFinancialstatement(docs, taxationsysId), "taxorg");
	}
	
	/**
	 * 税务事项负责人
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdByOrgIdAndIsTaxpayer(List<Long> orgIds, Long taxationsysId) {
		
        // taxorg values of the given organizations' records that pass the view filter and the
        // taxpayer-aware status filter.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(dyos, taxationsysId), "taxorg");
	}
	
	/**
	 * 税务事项负责人
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdByIsTaxpayer(Long taxationsysId){
		
        // Same as loadTaxcMainOrgIdByOrgIdAndIsTaxpayer but over every record of the taxation
        // system.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(dyos, taxationsysId), "taxorg");
	}

	/**
	 * 税务事项负责人
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdByIsTaxpayer(Long taxationsysId, boolean isIncludeTaxationsys){
		
        // The isIncludeTaxationsys flag reaches both the DAO load and the filter, in the same way
        // as the three-argument loadTaxcMainByOrgIds.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId, isIncludeTaxationsys);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatusAndIsTaxPayer(dyos, taxationsysId, isIncludeTaxationsys), "taxorg");
	}
	/**
	 * 税务事项负责人
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdsByTaxpayer(Long taxationsysId) {
		
        // Like loadTaxcMainOrgIdByIsTaxpayer but using filterTaxPayer, so this method applies no
        // filterBillStatusAndStatus step.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterTaxPayer(dyos, taxationsysId), "taxorg");
	}
	
	/**
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIds(Long taxationsysId) {
		
        // taxorg values of every record of the taxation system that passes the plain view and
        // status filters.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, taxationsysId);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(dyos, taxationsysId), "taxorg");
	}
	
	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdByOrgIds(List<Long> orgIds,Long taxationsysId) {
		
        // taxorg values of the given organizations' records after the plain view and status
        // filters.
        DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_BASE_INFO_FILED, orgIds, taxationsysId);
        dyos = TaxcMainService.filterOrgViewEnbale(dyos);
        return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatus(dyos, taxationsysId), "taxorg");
	}

	/**
	 * @param taxationsysId
	 * @param categoryId
	 * @param istaxpayer
	 * @return
	 */
	public static List<Long> loadTaxcMainOrgIdsByIsTaxpayerForHws(Long taxationsysId, Long categoryId,boolean istaxpayer) {
		// Uses the TAXC_MAIN_CARD_FILED_HWS field list; categoryId narrows both the load and the
		// filter, and istaxpayer is passed on to the filter.
		DynamicObject[] dyos = TaxcMainDao.loadTaxcMainFormDB(TaxcMainConstant.TAXC_MAIN_CARD_FILED_HWS, taxationsysId, categoryId);
		dyos = TaxcMainService.filterOrgViewEnbale(dyos);
		return DyoToDtoUtils.dyoToLong(TaxcMainService.filterBillStatusAndStatusForHws(dyos, taxationsysId, categoryId,istaxpayer), "taxorg");
	}

	/**
	 * @param orgids
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainZzsByOrgId(List<Long> orgids, Long taxationsysId){
		
        // Card-level field list, because the tax-type filter that follows works on per-tax data
        // rather than the base info. The trailing false is passed unchanged to
        // filterBillStatusAndStatusWithTaxtype.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgids, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_ZZS, false);
	}
	
	/**
	 * @param orgids
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainQysdsByOrgIds(List<Long> orgids, Long taxationsysId){
		
        // Same card pipeline as loadTaxcMainZzsByOrgId with TAXTYPE_QYSDS.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgids, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_QYSDS, false);
	}
	
	/**
	 * @param orgNums
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainQysdsByOrgNums(List<String> orgNums, Long taxationsysId) {
		
        // Organization-number form of loadTaxcMainQysdsByOrgIds.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgNums(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgNums, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_QYSDS, false);
	}
	
	/**
	 * @param orgids
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainSzysByOrgId(List<Long> orgids, Long taxationsysId) {
		
        // Same card pipeline with TAXTYPE_SZYS.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgids, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_SZYS, false);
	}

	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @param categoryId
	 * @param istaxpayer
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainCategoryByOrgId(List<Long> orgIds, Long taxationsysId, Long categoryId,
			boolean istaxpayer) {

        // Unlike loadTaxcMainCategoryByIsTaxpayerForHws, categoryId is not given to the DAO here;
        // it only takes effect in the filter.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_HWS, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusForHws(cardObjs, taxationsysId, categoryId, istaxpayer);
	}
	
    /**
     * 印花税
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadTaxcMainYhsByOrgId(List<Long> orgIds, Long taxationsysId) {

        // Uses its own field list TAXC_MAIN_CARD_FILED_YHS, paired with TAXTYPE_YHS in the filter.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_YHS, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_YHS, false);
    }
    
    
    /**
     * 消费税加载资料
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadTaxcMainXfsByOrgId(List<Long> orgIds, Long taxationsysId) {

        // Field list TAXC_MAIN_CARD_FILED_XFS is paired with TAXTYPE_XFS.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_XFS, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_XFS, false);
    }
    
    /**
     * 环境保护税加载资料
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadTaxcMainHjbhsByOrgId(List<Long> orgIds, Long taxationsysId) {

        // Field list TAXC_MAIN_CARD_FILED_HJBHS is paired with TAXTYPE_HJBHS.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_HJBHS, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_HJBHS, false);
    }
    
    /**
     * 其他小税费加载资料
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadTaxcMainQtsfByOrgId(List<Long> orgIds, Long taxationsysId) {

        // Field list TAXC_MAIN_CARD_FILED_QTSF is paired with TAXTYPE_QTSF.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_QTSF, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_QTSF, false);
    }
    
    /**
     * 个人所得税加载资料
     * @param orgIds
     * @param taxationsysId
     * @return
     */
    public static DynamicObject[] loadTaxcMainGrsdsByOrgId(List<Long> orgIds, Long taxationsysId) {

        // Field list TAXC_MAIN_CARD_FILED_GRSDS is paired with TAXTYPE_GRSDS.
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_GRSDS, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_GRSDS, false);
    }

	/**
	 * @param orgIds
	 * @param taxtype
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] queryTaxcMainCategoryByOrgIdsAndTaxtype(List<Long> orgIds, String taxtype,
			Long taxationsysId) {
		DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        // The tax type comes from the caller, and filterIsTaxpayerWithTaxtype receives the fixed
        // flags false and true; no separate status filter is called in this method.
        return TaxcMainService.filterIsTaxpayerWithTaxtype(cardObjs, taxationsysId, taxtype, false,true);
	}
	
	/**
	 * 批量登记资料
	 * @param orgIds
	 * @param taxationsysIds
	 * @param categoryIds
	 * @return
	 */
	public static DynamicObject[] queryBatchTaxcMainByOrgIds(List<Long> orgIds, List<Long> taxationsysIds, List<Long> categoryIds) {
		
		// Loads across several taxation systems and categories at once; the list overload of
		// filterBillStatusAndStatusForHws is called with true.
		DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgIds, taxationsysIds, categoryIds);
		cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
		return TaxcMainService.filterBillStatusAndStatusForHws(cardObjs, taxationsysIds, true);
		
	}
	

	/**
	 * 获取附加税费信息-组织
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainFjsfByOrgIds(List<Long> orgIds, Long taxationsysId) {
        DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgIds, taxationsysId);
        cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);
        // Same card pipeline with TAXTYPE_FJSF, using the shared TAXC_MAIN_CARD_FILED list instead
        // of a dedicated one.
        return TaxcMainService.filterBillStatusAndStatusWithTaxtype(cardObjs, taxationsysId, TaxcMainConstant.TAXTYPE_FJSF, false);
	}
	
	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @param categoryId
	 * @param istaxpayer
	 * @return
	 */
	public static DynamicObject[] loadTaxcMainCategoryByIsTaxpayerForHws(List<Long> orgIds, Long taxationsysId, Long categoryId,
			boolean istaxpayer) {
		// Here categoryId is passed to the DAO as well as to the filter, so the load is already
		// narrowed by category.
		DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED_HWS, orgIds, taxationsysId,categoryId);
		cardObjs = TaxcMainService.filterOrgViewEnbale(cardObjs);

        return TaxcMainService.filterBillStatusAndStatusForHws(cardObjs, taxationsysId, categoryId, istaxpayer);
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainZzsEnableByOrgId(long orgid, Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// The only check in this method is taxTypeIsEnbale for TAXTYPE_ZZS; orgViewEnbale is not
		// called here, unlike in the loaders.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_ZZS, taxationsysId);
	}
	
	/**
	 * 判断登记资料是否开启增值税且纳税人为一般纳税人
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean loadTaxcMainZzsTaxpayerTypeByOrgId(Long orgid,Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Returns the combined status, taxpayer and Ybnsr check for TAXTYPE_ZZS on the single card
		// record.
		return TaxcMainService.isBillStatusAndStatusAndIsTaxPayerAndYbnsr(cardObj,TaxcMainConstant.TAXTYPE_ZZS, taxationsysId);
	}
	
	/**
	 * @param orgId
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainQysdsEnableByOrgId(Long orgId, Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgId, taxationsysId);
		// Same pattern as isTaxcMainZzsEnableByOrgId, checking TAXTYPE_QYSDS.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_QYSDS, taxationsysId);
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainSzysEnableByOrgId(long orgid, Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_SZYS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_SZYS, taxationsysId);
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainXfsEnableByOrgId(long orgid, Long taxationsysId) {
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_XFS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_XFS, taxationsysId);
	}
		
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainHjbhsEnableByOrgId(long orgid, Long taxationsysId) {
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_HJBHS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_HJBHS, taxationsysId);
	}
		
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainYhsEnableByOrgId(long orgid, Long taxationsysId) {
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_YHS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_YHS, taxationsysId);
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainFcsEnableByOrgId(long orgid, Long taxationsysId) {
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_FCSCZTDSYS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_FCSCZTDSYS, taxationsysId);
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainFjsfEnableByOrgId(long orgid,Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_FJSF on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_FJSF, taxationsysId);
		
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainQtsfEnableByOrgId(long orgid,Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_QTSF on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_QTSF, taxationsysId);
		
	}
	
	/**
	 * @param orgid
	 * @param taxationsysId
	 * @return
	 */
	public static Boolean isTaxcMainTdzzsEnableByOrgId(long orgid,Long taxationsysId){
		
		DynamicObject cardObj = TaxcMainDao.loadTaxcMainFormDBByOrgId(TaxcMainConstant.TAXC_MAIN_CARD_FILED, orgid, taxationsysId);
		// Checks TAXTYPE_TDZZS on the card record.
		return TaxcMainService.taxTypeIsEnbale(cardObj, TaxcMainConstant.TAXTYPE_TDZZS, taxationsysId);
		
	}

	/**
	 * @param orgIds
	 * @param taxationsysId
	 * @return
	 */
	public static Map<Long, Map<String, Boolean>> isTaxcMainCategoryEnableByOrgId(List<Long> orgIds, Long taxationsysId) {
		// Splits the ids into chunks of 100 so that each DAO query gets a bounded id list; for
		// example, 250 ids make three loads of 100, 100 and 50. ListUtils.partition throws
		// NullPointerException for a null list.
		List<List<Long>> partitions = ListUtils.partition(orgIds, 100);
		// The 10 is only a starting capacity; the list grows as each chunk's records are appended.
		List<DynamicObject> list = new ArrayList<>(10);
		for (List<Long> item : partitions) {
    		DynamicObject[] cardObjs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_CARD_FILED, item, taxationsysId);
    		list.addAll(Arrays.asList(cardObjs));
		}

		// Chunk results are combined and filtered in one call; no view filter is applied, and the
		// content of the nested map is decided by filterTaxTypeIsEnbale.
		return TaxcMainService.filterTaxTypeIsEnbale(list.toArray(new DynamicObject[0]), taxationsysId);
	}
	
	/**
	 * @param ids
	 * @return
	 */
	public static DynamicObject[] getTaxMainInfoByIds(List<Long> ids){
		// BusinessDataServiceHelper.load takes an Object array of primary keys, so the ids are
		// copied one by one; an empty list gives an empty key array, and a null list throws on
		// size().
		Object[] pks = new Object[ids.size()];
		for(int i=0,size = ids.size();i<size;i++){
			pks[i] = ids.get(i);
		}
		// Loads by the entity's full metadata type, so the records carry every field of
		// tctb_tax_main rather than a chosen field list.
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("tctb_tax_main");
		return BusinessDataServiceHelper.load(pks, type);
	}
	
	
    /**
     * 根据orgids查询登记资料主表
     * @param orgids
     * @return
     */
    public static DynamicObject[] getTaxMainInfoByOrgIds(List<Long> orgids){
    	// Matches records whose orgid is in the list, with no taxation system, view or status
    	// condition.
    	QFilter orgFilter = new QFilter("orgid", "in", orgids);
    	// Only the listed fields are loaded; reading any other property from these records depends
    	// on the platform's handling of unloaded fields.
    	DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tctb_tax_main", "id,orgid,number,billstatus,taxationsys,registerplace,taxjurisdiction", new QFilter[]{orgFilter});
    	// Returns null instead of an empty array when nothing matches, so callers must check for
    	// null.
    	if(EmptyCheckUtils.isEmpty(dynamicObjects)){
    		return null;
    	}
        return dynamicObjects;
    }
    
    /**
     * Collects records that fail checkTaxPayerMustInput, keyed by getTaxcMainDimKey; records that
     * pass, or that produce an empty message, are left out of the map.
     */
    public static Map<String, String> checkTaxPayersMustInput(List<Long> orgIds,Long taxationsysId){
    	DynamicObject[] objs = TaxcMainDao.loadTaxcMainFormDBByOrgIds(TaxcMainConstant.TAXC_MAIN_TAXPAYER_MUST_INPUT, orgIds, taxationsysId);
    	DynamicObject obj = null;
    	String result = null;
    	Map<String,String> resultMap = new HashMap<>(10);
    	for(int i=0,size = objs.length;i<size;i++){
    		obj = objs[i];
    		// Records lacking either the taxorg or the taxationsys reference are skipped before
    		// the check, so they never appear in the result.
    		if((obj.getDynamicObject("taxorg") == null) || (obj.getDynamicObject("taxationsys") == null)){
    			continue;
    		}
    		result = TaxcMainService.checkTaxPayerMustInput(obj);
    		if(StringUtil.isNotEmpty(result)){
    			// HashMap.put replaces an existing entry, so if two records give the same
    			// dimension key, only the message from the later one in the array is kept.
    			resultMap.put(TaxcMainService.getTaxcMainDimKey(obj), result);
    		}
    	}
    	
    	return resultMap;
    	
    }
    
    
    
    /**
     * @param orgId
     * @param tax
     * @return
     */
    public static DynamicObject getTaxVer(Long orgId,String tax,Date time){
    	// Loads all version records for the org and tax and returns the first one whose taxenddate
    	// change took effect on or before time; null if none qualifies.
    	DynamicObject[] dyns = TaxcMainDao.loadTaxVer(orgId,tax);
    	return filterTaxRecordVerByTime(dyns, orgId, tax, time);
    }

    /**
     * @param orgId
     * @param time
     * @return
     */
    public static Map<String, Object>  getZzsTaxVer(Long orgId, Date time) {
    	logger.info("getZzsTaxVer"+orgId+time);
    	// The tax code is fixed to "zzs" for both this load and the later lookup of the preceding
    	// version.
    	String tax = "zzs";
    	DynamicObject[] dyns = TaxcMainDao.loadTaxVer(orgId,tax);
    	DynamicObject dyn = filterTaxRecordVerByTime(dyns, orgId, tax, time);
    	// With afterValueFlag true, taxenddate comes back as a Date parsed from the after value,
    	// and every other key maps to its after-code string.
    	Map<String, Object> map = translatZzs(dyn, true);
    	// The chosen version's new taxenddate is moved to taxstartdate. If no version qualified,
    	// the map is empty, remove returns null, and taxstartdate is stored as null.
    	Date startDate = (Date) map.remove("taxenddate");
    	map.put("taxstartdate", startDate);
    	if(startDate != null) {
    		// Looks for a version whose previous taxenddate equals this start date. Example: start
    		// date D1 and a version changing taxenddate from D1 to D2 gives D2 as the end date.
    		DynamicObject dynBefor = filterTaxRecordVerByBeforeModifyDate(dyns, orgId, tax, startDate);
    		Map<String, Object> mapBefore = translatZzs(dynBefor, true);
    		Date endDate = (Date) mapBefore.get("taxenddate");
    		// With no such version, mapBefore is empty and endDate falls back to startDate, which
    		// fails the after test below, so no taxenddate is put.
    		if(endDate == null) {
    			endDate = startDate;
    		}
    		// taxenddate is set only when strictly later than the start date; an equal or earlier
    		// value leaves the key absent from the returned map.
    		if(endDate.after(startDate)) {
    			map.put("taxenddate", endDate);
    		}
    	}
		return map;
	}
    
    /**
     * @param dynsOrderByModifyDateDesc
     * @param orgId
     * @param tax
     * @param time
     * @return
     */
    private static DynamicObject filterTaxRecordVerByTime(DynamicObject[] dynsOrderByModifyDateDesc,Long orgId,String tax,Date time){
    	// A null time means "now", so a caller can omit the date to get the version in force at
    	// the moment of the call.
    	if(time == null){
    		time = new Date();
    	}
    	// Scans in the order given; the parameter name expects newest-first, and under that order
    	// the first match is the latest version in effect at time.
    	for(DynamicObject dyn : dynsOrderByModifyDateDesc){
    		// Only entry rows whose modifycontexttitleysjbs is taxenddate take part; the other
    		// changed fields in a version are ignored when choosing it.
    		for(DynamicObject entity : dyn.getDynamicObjectCollection("entryentity")){
    			String key = entity.getString("modifycontexttitleysjbs");
    			if(!"taxenddate".equals(key)){
    				continue;
    			}
    			String afterDateStr = entity.getString("modifycontexafter");
    			Date afterDate = null;
    			// Rows with an empty after value are logged and skipped, so a single bad row does
    			// not stop the scan.
    			if(StringUtil.isEmpty(afterDateStr)){
    				logger.error("modifycontexafter is null"+entity.get("id"));
    				continue;
    			}
    			try{
    				// A parse failure is logged with the row id and raw text, then skipped in the
    				// same way as an empty value.
    				afterDate = DateUtils.stringToDate(afterDateStr);
    			}catch(Exception e){
    				logger.error("modifycontexafter is erro"+entity.get("id")+" "+afterDateStr);
    				logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
    				continue;
    			}
    			// compareTo >= 0 includes the boundary: a version whose after date equals time is
    			// counted as in effect.
    			if(time.compareTo(afterDate)>=0){
    				return dyn;
    			}
    		}
    	}
    	return null;
    }

    /**
     * @param dynsOrderByModifyDateDesc
     * @param orgId
     * @param tax
     * @param beforModifyDate 前一个生效期
     * @return
     */
    private static DynamicObject filterTaxRecordVerByBeforeModifyDate(DynamicObject[] dynsOrderByModifyDateDesc,Long orgId,String tax,Date beforModifyDate) {
    	// Reloads the zzs version records for orgId and scans that fresh array.
    	DynamicObject[] dyns = TaxcMainDao.loadTaxVer(orgId,"zzs");
    	DynamicObject target = null;
    	for(DynamicObject dyn : dyns){ 
    		for(DynamicObject entity : dyn.getDynamicObjectCollection("entryentity")){
    			String key = entity.getString("modifycontexttitleysjbs");
    			if(!"taxenddate".equals(key)){
    				continue;
    			}
    			Date beforeDate = entity.getDate("modifycontexbefore");
    			// Both dates are compared as DateUtils.format strings, so they match at that
    			// format's precision rather than on the exact Date value.
    			if(DateUtils.format(beforModifyDate).equals(DateUtils.format(beforeDate))){
    				// The first match in load order wins: the inner break ends the row loop, and
    				// the check below ends the outer loop.
    				target = dyn;
    				break;
    			}
    		}
    		if(target != null){
    			break;
    		}
    	}
    	return target ;
	}

	/**
     * @param dyn
     * @return
     */
    private static Map<String,Object> translatZzs(DynamicObject dyn,boolean afterValueFlag){
    	// A null version gives an empty map, which getZzsTaxVer relies on so that its remove and
    	// get calls simply return null.
    	Map<String,Object> map = new HashMap<>(8);
     	if(dyn ==null){
    		return map;
    	}
    	DynamicObjectCollection dyns = dyn.getDynamicObjectCollection("entryentity");
    	for(DynamicObject item : dyns){
    		String key = item.getString("modifycontexttitleysjbs");
    		Object value = null;
    		// Only taxenddate is turned into a Date; each other key keeps its code string, and a
    		// key repeated across rows keeps the value of the last row.
    		if("taxenddate".equals(key)){
    			// In this class the only caller passes true, so the after value is read.
    			String dataStr = afterValueFlag ? item.getString("modifycontexafter"): item.getString("modifycontexbefor");
    			value = DateUtils.stringToDate(dataStr);
    		}else{
    			value = afterValueFlag ? item.getString("modifycontexaftercode"): item.getString("modifycontexbeforecode");
    		}
    		map.put(key, value);
    	}
    	return map;
    }
    
    
	/**
	 * 查询所有的登记地址为申报地址的登记资料
	 * @return
	 */
	public static DynamicObject[] filterIsRegistedAddress(List<Long> orgIds) {
		// Loads by org ids through a separate DAO method, without a field-list constant or
		// taxation system id.
		DynamicObject[] dyns = TaxcMainDao.loadTaxcMainByOrgIds(orgIds);
		// The class of the same simple name in the bdtaxr package is written out in full because
		// its name clashes with this class's own. It is called with the flags true, true, true and
		// a null last argument.
		List<DynamicObject> list = kd.taxc.bdtaxr.business.taxcmain.TaxcMainBusiness.filterCommonBatch(Arrays.asList(dyns), true, true, true, null);
		// The registered-place filter then runs only on the records that survived
		// filterCommonBatch.
		list = kd.taxc.bdtaxr.business.taxcmain.TaxcMainBusiness.filterIsRegisterPlaceBatch(list, true);
		return list.toArray(new DynamicObject[0]);
	}
	
	/**
	 * 加载所有数据
	 * @return
	 */
	public static DynamicObject[] filterAllIsRegistedAddress() {
		// Delegates with a null id list, leaving how an org restriction applies to
		// TaxcMainDao.loadTaxcMainByOrgIds's handling of null.
		return filterIsRegistedAddress(null);
	}

}
