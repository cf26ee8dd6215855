/*
 * Finds which provision rules are shared with given dimensions, loads rules by id, adds rules to
 * share plans and saves them, and passes amount fetching to a service taken from a factory.
 * getProvisionRules queries share plans once for all query dimensions combined, then filters a
 * copy of that data set for each query so that each result collects only the rule ids matching its
 * own organization, tax type, template type and taxation system. specifiedSharing loads the named
 * share plans and rules, appends each rule to each plan's rule entry, and runs one "save"
 * operation on the share-plan entity.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleResultDto;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleFetchService;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleServiceFactory;
import kd.taxc.tctb.business.shareplan.jtgz.ProvisionRuleSharePlanBusiness;

public class ProvisionRuleBusiness {

    private static final Log logger = LogFactory.getLog(ProvisionRuleBusiness.class);

    /**
     * 根据计提规则查询所有共享方案
     *
     * @param queryDtos
     * @return
     */
    public static List<ProvisionRuleResultDto> getProvisionRules(List<ProvisionRuleQueryDto> queryDtos) {
        // Dimension values from all queries go into sets so a single query can fetch every
        // candidate row, and repeated values collapse; with an empty query list no result entries
        // are built and an empty list is returned.
        Set<Long> orgIds = new HashSet<>(10);
        Set<Long> taxtypes = new HashSet<>(10);
        Set<String> templateTypes = new HashSet<>(10);
        Set<Long> taxationsysIds = new HashSet<>(10);
        for (ProvisionRuleQueryDto queryDto : queryDtos) {
            orgIds.add(queryDto.getOrgId());
            taxtypes.add(queryDto.getTaxtype());
            templateTypes.add(queryDto.getTemplateType());
            taxationsysIds.add(queryDto.getTaxationsysId());
        }
        List<ProvisionRuleResultDto> result = new ArrayList<>(10);
        // Each query filters a copy rather than the shared data set itself, so this broad result
        // can be read again for the next query; try-with-resources closes it after the last query.
        try (DataSet sharePlanDataSet = ProvisionRuleSharePlanBusiness.queryProvisionRuleSharePlanByDims(orgIds, taxtypes, templateTypes, taxationsysIds);) {
            ProvisionRuleResultDto resultDto = null;
            for (ProvisionRuleQueryDto queryDto : queryDtos) {
                // A result is added for every query even when no plan matches, so the returned
                // list has the same size and order as queryDtos.
                resultDto = new ProvisionRuleResultDto(queryDto);
                result.add(resultDto);
                // 过滤出共享方案
                try (DataSet dataSet = sharePlanDataSet.copy().filter(getSharePlanFilter(queryDto).toString())) {
                    Row row = null;
                    // 查询共享方案
                    while (dataSet.hasNext()) {
                        row = dataSet.next();
                        // 遍历共享方案的计提规则，记录下所有共享的计提规则id
                        resultDto.getRuleIds().add(row.getLong("ruleentity.rule.id"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The four conditions are joined with AND, so a share-plan row counts only when all four
     * dimensions equal the query's values; the filter is passed to the data set as a string.
     */
    private static QFilter getSharePlanFilter(ProvisionRuleQueryDto queryDto) {
        // 查询组织相同的共享方案
        QFilter qfilter = new QFilter("orgentity.org.id", "=", queryDto.getOrgId());
        // 共享方案计提规则的计提事项税种相同
        qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxtype.id", "=", queryDto.getTaxtype()));
        // 共享方案计提规则的申报模板相同
        qfilter.and(new QFilter("ruleentity.rule.reporttype.fbasedataid.id", "=", queryDto.getTemplateType()));
        // 共享方案计提规则的计提事项税制体系相同
        qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxsystem.id", "=", queryDto.getTaxationsysId()));
        return qfilter;
    }

    public static List<ProvisionRuleAmountDto> getProvisionRuleAmount(List<ProvisionRuleFetchDto> fetchDtos) {
        ProvisionRuleFetchService service = ProvisionRuleServiceFactory.getFetchService();
        return service.doProcess(fetchDtos);
    }

    /**
     * The fixed property list includes the entry fields, so rules loaded here carry their entries
     * when specifiedSharing attaches them to share plans.
     */
    public static DynamicObject[] queryProvisionRuleByIds(List<Long> ids) {
        return ProvisionRuleDao.queryProvisionRuleByIds(ids,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,org,entryentity,ruletype,rulepurpose,issystem,provistonitem,datasource,generatecondition,remark,filterjson,filterjson_tag,taxtype,entryentity.seq,entryentity.bizname,entryentity.table,entryentity.absolute,entryentity.datatype,entryentity.datadirection,entryentity.filtercondition,entryentity.advancedconf,entryentity.conditionjson,entryentity.advancedconfjson,entryentity.vatrate,entryentity.basedatatype,entryentity.amountfield,entryentity.datasourcetext,entryentity.composite,entryentity.compositejson,entryentity.compositejson_tag,provistonitem.taxtype");
    }

    public static OperationResult specifiedSharing(List<Long> sharePlanIds, List<Long> ids) {
        DynamicObject[] sharePlans = ProvisionRuleSharePlanBusiness.queryProvisionRuleSharePlanByIds(sharePlanIds);
        DynamicObject[] rules = ProvisionRuleBusiness.queryProvisionRuleByIds(ids);
        // Every rule is appended to every plan, so 2 plans and 3 rules add 6 entries; rules are
        // appended without comparing them against entries already in the plan.
        Stream.of(sharePlans).forEach(sharePlan -> {
            DynamicObjectCollection ruleCollection = sharePlan.getDynamicObjectCollection("ruleentity");
            Stream.of(rules).forEach(rule -> {
                DynamicObject dynamicObject = ruleCollection.addNew();
                // Seq is taken after addNew has grown the collection, so numbering starts at 0: a
                // plan with 2 existing entries gives the new entry size 3 minus 1, which is 2.
                dynamicObject.set("seq", ruleCollection.size() - 1);
                dynamicObject.set("rule", rule);
            });
        });

        // All changed plans are saved in one call, and its OperationResult is returned to the
        // caller unchanged.
        return OperationServiceHelper.executeOperate("save", "tctb_jtgz_shareplan", sharePlans, OperateOption.create());
    }

    /**
     * 获取计提规则在共享方案中是否唯一的维度值
     *
     * @param rule
     */
    public static String getDimKey(DynamicObject rule) {
        // Two rules with the same provision item yield the same key, which is the dimension that
        // must be unique within a share plan.
        return rule.getString("provistonitem.id");
    }
}
