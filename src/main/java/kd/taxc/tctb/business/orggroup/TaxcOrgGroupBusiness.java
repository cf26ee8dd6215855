/*
 * Reads summary-scope (汇总范围) records through TaxcOrgGroupDao and narrows them with
 * TaxcOrgGroupService filters. Each public static method makes one Dao query and passes the result
 * to at most one Service filter, which may select by tax type, declaration, summary org type or a
 * date window. The class keeps no state. Its only shared values are the two field-list constants,
 * and every query passes one of them. Only the multi-dimension query uses the longer list, which
 * adds the orgrow.dimensionrow sub-entry fields.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * All members are static and stateless, so callers use the class directly and need no order of
 * calls.
 */
public class TaxcOrgGroupBusiness {

	/**
	 * 汇总范围查询字段
	 */
	private static final String QUERY_FIELDS = "id,modifier,createtime,modifytime,number,name,status,summarypurpose,stepsummary,summarydeclaration,blwccl,enable,masterid,effectdate,invaliddate,creator,orgrow,taxtype,summaryorgtype,summaryway,entryentity,fpxssrfw,ybtsehffs,zfjgsefpfs,participation,prelevyrate,fixedratio,zjggdbl,billstatus,orgrow.seq,orgrow.orgcode,orgrow.orgname,orgrow.declaration,orgrow.shareid,orgrow.remark,orgrow.level,orgrow.collectorg,orgrow.orgid,orgrow.parentid,orgrow.kdqjyqylx,orgrow.levelname,orgrow.issuesbb,entryentity.seq,entryentity.org,entryentity.declare,entryentity.ybxmhwbl,entryentity.jzjthwbl,entryentity.ybxmysbl,entryentity.jzjtysbl,orgrow.id,entryentity.id";

	/**
	 * 汇总范围查询字段，包含维度分录
	 */
	private static final String MULTI_DIMENSION_QUERY_FIELDS = QUERY_FIELDS
			+ ",orgrow.dimensionrow,orgrow.dimensionrow.id,orgrow.dimensionrow.seq,orgrow.dimensionrow.dimlevel,orgrow.dimensionrow.dimtype,orgrow.dimensionrow.dimvaluenumber,orgrow.dimensionrow.dimvaluename,orgrow.dimensionrow.dimremark,orgrow.dimensionrow.dimparentid";

	/**
	 * 校验当前税种下的当前组织是否是分支机构
	 * 
	 * @param orgId
	 * @param taxType
	 * @param summaryway
	 * @param effectdate
	 * @param invaliddate
	 * @return
	 */
	public static Boolean isFzjg(Long orgId, String taxType, String summaryway, Date effectdate, Date invaliddate,String status) {
		// The query loads every group row for this org with the given status and includes taxtype,
		// summaryway, effectdate and invaliddate in the field list, so the filter can read them.
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		DynamicObjectCollection result = TaxcOrgGroupService.filterByTaxtypeAndSummaryway(objs, taxType, summaryway,
				effectdate, invaliddate);
		// A null or empty filter result yields false, so this method never returns a null Boolean.
		if (result != null && result.size() > 0) {
			// 查询结果不为空为true，否则为false
			return true;
		}
		return false;
	};
	/**
	 * 校验当前税种下的当前组织是否符合当前申报身份
	 * 
	 * @param orgId
	 * @param taxType
	 * @param declaration
	 * @param effectdate
	 * @param invaliddate
	 * @return
	 */
	public static Boolean checkOrgDeclaration(Long orgId, String taxType, String declaration, Date effectdate,
			Date invaliddate,String status) {
		// Same org and status lookup as isFzjg; only the filter differs, matching declaration
		// instead of summaryway.
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		DynamicObjectCollection result = TaxcOrgGroupService.filterByTaxtypeAndDeclaration(objs, taxType, declaration,
				effectdate, invaliddate);
		// As in isFzjg, only a non-empty result yields true; null counts as no match.
		if (result != null && result.size() > 0) {
			// 存在申报身份，则为true
			return true;
		}
		return false;
	};

	/**
	 * 查询组织的汇总范围
	 * 
	 * @param orgId
	 * @param declaration
	 * @param taxType
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroup(Long orgId, String declaration, String taxType,String status) {
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		// This filter call takes no dates, unlike the date-bounded overload further down.
		return TaxcOrgGroupService.filterByTaxtypeAndDeclaration(objs, taxType, declaration);
	}
	
	/**
	 * 查询当前税种全部汇总范围；有效数据。
	 * @param taxType:税种
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroup(String taxType,Date effectdate, Date invaliddate,String status) {
		// This query is not limited to one org: it selects every group with the given status
		// before the tax-type and date filter.
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroup(status,QUERY_FIELDS);
		return TaxcOrgGroupService.filterByTaxtype(objs,taxType,effectdate,invaliddate);
	}
	
	/**
	 * 查询组织的汇总范围
	 * 
	 * @param orgId
	 * @param taxType
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroupByOrgIdAndTaxType(Long orgId, String taxType, Date effectdate,
			Date invaliddate,String status) {
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		return TaxcOrgGroupService.filterByTaxtype(objs, taxType, effectdate, invaliddate);
	}

	/**
	 * 兼容获取全部有效时间的状态的查询接口
	 * @param orgId
	 * @param taxType
	 * @param effectdate
	 * @param invaliddate
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroupByOrgIdAndTaxType(Long orgId, String taxType, Date effectdate,
			Date invaliddate) {
		// This overload takes no status. It uses a separate Dao query and the time-based filter,
		// so results can differ from the five-argument overload with the same org and tax type.
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgIdValid(orgId,QUERY_FIELDS);
		return TaxcOrgGroupService.filterByTaxtypeAndTime(objs, taxType, effectdate, invaliddate);
	}
	/**
	 * 根据汇总范围id查询汇总范围明细信息
	 * 
	 * @param ids
	 * @return
	 */
	public static DynamicObject[] queryOrgGroupByIds(List<Long> ids,String status) {
		 // No Service filter follows, so the array comes back exactly as the Dao returns it.
		 return  TaxcOrgGroupDao.queryOrgGroupByIds(ids,status,QUERY_FIELDS);
	}

	/**
	 * 根据组织id查询汇总范围明细信息
	 * 按当前日期过滤有效数据
	 * @param orgIds
	 * @return
	 */
	public static DynamicObject[] queryOrgGroupByOrgIds(List<Long> orgIds) {
		DynamicObject[] dynamicObjects = TaxcOrgGroupDao.queryOrgGroupByOrgIds(orgIds,QUERY_FIELDS);
		// The filter date is taken at call time. The same ids can therefore return different
		// records on different days.
		return TaxcOrgGroupService.filterByValidDate(dynamicObjects,new Date());
	}
	/**
	 * 根据编码查询汇总范围方案明细信息
	 *
	 * @param orgGroupNumber 编码
	 * @return
	 */
	public static DynamicObject queryOrgGroupByNumber(String orgGroupNumber) {
		return TaxcOrgGroupDao.queryOrgGroupByNumber(orgGroupNumber,QUERY_FIELDS);
	}

	/**
	 * 根据汇总范围id查询汇总范围明细信息(根据主单的申报身份)
	 *
	 * @param ids
	 * @param declaration
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroupByIdsAndDeclaration(List<Long> ids, String declaration) {
		// This Dao overload takes no status argument, unlike the one used by queryOrgGroupByIds.
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByIds(ids,QUERY_FIELDS);
		return TaxcOrgGroupService.filterByDeclaration(objs, declaration);
	}
	
	/**
	 * 查询组织的汇总范围
	 * 
	 * @param orgId
	 * @param summaryorgtype
	 * @return
	 */
	public static DynamicObjectCollection queryOrgGroupByOrgIdAndSummaryorgtype(Long orgId,String summaryorgtype,Date effectdate, Date invaliddate,String status) {
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		// The filter matches summaryorgtype within the given date window.
		return TaxcOrgGroupService.filterBySummaryorgtype(objs,summaryorgtype,effectdate,invaliddate);
	}

	
	/**
	 * The argument order is (orgId, taxType, declaration), while the four-argument overload takes
	 * (orgId, declaration, taxType). Both are Strings, so swapping them still compiles.
	 */
	public static DynamicObjectCollection queryOrgGroup(Long orgId, String taxType, String declaration, Date effectdate,Date invaliddate,String status) {
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		return TaxcOrgGroupService.filterByTaxtypeAndDeclaration(objs, taxType, declaration,effectdate,invaliddate);
	}
	
	public static DynamicObjectCollection queryOrgGroup(Long orgId, Date effectdate,Date invaliddate,String status) {
		DynamicObjectCollection objs = TaxcOrgGroupDao.queryOrgGroupByOrgId(orgId,status,QUERY_FIELDS);
		// Only the date window is applied here; tax type and declaration are not checked.
		return TaxcOrgGroupService.filterByValidDate(objs, effectdate,invaliddate);
	}
	
	/**
	 * 获取所有汇总范围配置
	 * @return
	 */
	public static DynamicObject[] loadAllOrgGroup() {
		// No enable restriction applies, so disabled groups are included as well.
		return TaxcOrgGroupDao.loadAllOrgGroup(QUERY_FIELDS);
	};
	/**
	 * 获取所有汇总范围配置,带启用状态的限制
	 * @return
	 */
	public static DynamicObject[] loadAllEnableOrgGroup() {
		return TaxcOrgGroupDao.loadAllEnableOrgGroup(QUERY_FIELDS);
	}
	
	/**
	 * 获取所有汇总范围配置,带启用状态的限制,带税种限制
	 * @return
	 */
	public static DynamicObject[] loadAllEnableOrgGroupByTaxtype(List<String> taxtypeList) {
		return TaxcOrgGroupDao.loadAllEnableOrgGroupByTaxtype(QUERY_FIELDS,taxtypeList);
	}
	
	/**
	 * 
	 * 根据ID，获取所有汇总范围配置,带启用状态的限制
	 * @param idList，id集合
	 * @return
	 */
	public static DynamicObject[] loadAllOrgGroupById(List<Long> idList) {
		// This delegates to the enable-restricted Dao query by id, so only enabled groups in
		// idList are returned.
		return TaxcOrgGroupDao.loadAllEnableOrgGroupById(QUERY_FIELDS,idList);
	}
	/**
	 * @description 查询组织的多维度汇总范围
	 * @param [orgIds, taxType, summarypurpose, isStepsummary, effectDate, invaliddate]
	 * @return DynamicObject[]
	 */
	public static DynamicObject[] queryOrgGroupForMultiDimension(List<Long> orgIds, String taxType, String summarypurpose, boolean isStepsummary, Date effectDate, Date invaliddate) {
		// MULTI_DIMENSION_QUERY_FIELDS loads orgrow.dimensionrow, so the filter below can read
		// dimension levels, types and parent ids. The other queries do not load these.
		DynamicObject[] objs = TaxcOrgGroupDao.loadAllEnableOrgGroup(orgIds, taxType,MULTI_DIMENSION_QUERY_FIELDS);
		// The result is narrowed by summarypurpose, the step-summary flag and the date window
		// after loading.
		return TaxcOrgGroupService.filterForMultiDimension(objs, summarypurpose,isStepsummary, effectDate, invaliddate);
	}
}
