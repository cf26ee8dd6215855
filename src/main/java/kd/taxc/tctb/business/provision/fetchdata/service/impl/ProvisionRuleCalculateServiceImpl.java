/*
 * Computes one provision rule's amount by turning each entry row of the rule into one or more
 * data-source fetch configurations. Each configuration is queried for a summed amount over the
 * fetch org and period, then adjusted for sign, absolute value and VAT rate. calculate drives the
 * flow: buildProvisionRuleDetailDtos builds the row models, calculateDataSourceAmount queries with
 * a condition extended by buildConditionJsonExt and stores the original and converted amounts on
 * the access dto, and convertFetchAmount does the arithmetic. The total is read from each row
 * model's getFetchAmount, not from the values the fetch calls return.
 */
package kd.taxc.tctb.business.provision.fetchdata.service.impl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.customsource.CustomSourceFactory;
import kd.taxc.bdtaxr.business.rule.impl.AbstractAccessConfigIdentify;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.DynamicObjectUtils;
import kd.taxc.tctb.business.provision.fetchdata.model.ProvisionRuleDetailModel;
import kd.taxc.tctb.business.provision.fetchdata.model.ProvisionRuleSubDetailModel;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleCalculateService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Entry field keys such as entryentity, amountfield and vatrate, and accessConfigEntityName, are
 * not declared here and come from AbstractAccessConfigIdentify.
 */
public class ProvisionRuleCalculateServiceImpl extends AbstractAccessConfigIdentify implements ProvisionRuleCalculateService {

    public ProvisionRuleCalculateServiceImpl() {
        // Metadata of this entity decides below whether entry rows carry basedatatype and vatrate
        // properties.
        this.accessConfigEntityName = "tctb_jtgz_rules";
    }

    @Override
    public BigDecimal calculate(ProvisionRuleFetchDto fetchDto, DynamicObject rule) {
        /**
         * 获取规则定义表体数据
         */
        List<ProvisionRuleDetailModel> detailDtos = buildProvisionRuleDetailDtos(fetchDto, rule);
        BigDecimal total = BigDecimal.ZERO;
        /**
         * 计算表体明细数据根据组织、日期、条件
         */
        for (ProvisionRuleDetailModel detailDto : detailDtos) {
            // A composite row fetches once per sub-entry; a plain row fetches once through its own
            // access dto.
            if (detailDto.getComposite()) {
                /**
                 * 组合规则
                 */
                for (ProvisionRuleSubDetailModel subDetailDto : detailDto.getSubDetailDtos()) {
                    calculateDataSourceAmount(fetchDto, rule, subDetailDto.getAccessDetailDto());
                }
            } else {
                /**
                 * 非组合规则
                 */
                calculateDataSourceAmount(fetchDto, rule, detailDto.getAccessDetailDto());
            }
            // Rows are summed in entry order starting from zero, so a rule with no entry rows
            // totals 0.
            total = total.add(detailDto.getFetchAmount());
        }
        return total;
    }

    /**
     * 构建基础数据明细数据
     */
    protected List<ProvisionRuleDetailModel> buildProvisionRuleDetailDtos(ProvisionRuleFetchDto fetchDto, DynamicObject accessConfig) {
        // One model is built per entry row, in the same order as the rows.
        DynamicObjectCollection collection = accessConfig.getDynamicObjectCollection(entryentity);
        IDataEntityProperty vatRateProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty(vatrate);
        IDataEntityProperty baseDataTypeProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty("basedatatype");
        // Without a basedatatype property, entity and field names are read straight from the
        // amount field object.
        boolean isContainBasedatatype = false;
        if (null != baseDataTypeProperty) {
            isContainBasedatatype = true;
        }
        List<ProvisionRuleDetailModel> detailDtos = new ArrayList<>(10);
        /**
         * 构建分录取数配置数据
         */
        ProvisionRuleDetailModel detailDto = null;
        RuleAccessDetailDto ruleAccessDetailDto = null;
        boolean composite = false;
        for (DynamicObject row : collection) {
            composite = row.getBoolean("composite");
            detailDto = new ProvisionRuleDetailModel();
            detailDto.setComposite(composite);
            // Composite rows keep their sub-sources as a serialized form in compositejson_tag; an
            // empty tag yields a composite model with no sub-entries.
            if (composite) {
                Object entryData = row.get("compositejson_tag");
                if (EmptyCheckUtils.isNotEmpty(entryData)) {
                    // The tag is rebuilt as a datasource form object whose expression and entry
                    // rows describe the sub-sources.
                    DynamicObject object = DynamicObjectUtils.deSerializerFromString((String) entryData, "tctb_jtgz_datasource_form");
                    String expression = object.getString("expression");
                    detailDto.setExpression(expression);
                    DynamicObjectCollection entries = object.getDynamicObjectCollection(entryentity);
                    ProvisionRuleSubDetailModel subDetailDto = null;
                    for (DynamicObject entry : entries) {
                        ruleAccessDetailDto = buildRuleAccessDetailDto(entry, fetchDto, accessConfig, isContainBasedatatype, vatRateProperty);
                        // Each sub-entry keeps its own entry id alongside the access dto built
                        // from it.
                        subDetailDto = new ProvisionRuleSubDetailModel(entry.getLong("id"), ruleAccessDetailDto);
                        detailDto.getSubDetailDtos().add(subDetailDto);
                    }
                }
            } else {
                ruleAccessDetailDto = buildRuleAccessDetailDto(row, fetchDto, accessConfig, isContainBasedatatype, vatRateProperty);
                detailDto.setAccessDetailDto(ruleAccessDetailDto);
            }
            detailDtos.add(detailDto);
        }
        return detailDtos;
    }

    private RuleAccessDetailDto buildRuleAccessDetailDto(DynamicObject row, ProvisionRuleFetchDto fetchDto, DynamicObject accessConfig, boolean isContainBasedatatype, IDataEntityProperty vatRateProperty) {
        String bizName = row.getString(bizname);
        String amountFieldEntity = "";
        String amountFieldNum = "";
        String baseDataType = "tctb_datasource_entry";
        // When basedatatype is tctb_datasource_entry, entity and field names come from the cached
        // datasource entry record. Otherwise basedatatype itself names the entity, the amount
        // field's id serves as the field number, and baseDataType takes that value.
        if (isContainBasedatatype) {
            if (StringUtil.equalsIgnoreCase(row.getString("basedatatype"), "tctb_datasource_entry")) {
                DynamicObject amountObject = BusinessDataServiceHelper.loadSingleFromCache(row.getDynamicObject(amountfield).get("id"), "tctb_datasource_entry", "fieldsubname,fieldname");
                amountFieldEntity = amountObject.getString("fieldsubname");
                amountFieldNum = amountObject.getString("fieldname");
            } else {
                amountFieldEntity = row.getString("basedatatype");
                amountFieldNum = row.getDynamicObject(amountfield).getString("id");
                baseDataType = row.getString("basedatatype");
            }
        } else {
            amountFieldEntity = row.getDynamicObject(amountfield).getString("fieldsubname");
            amountFieldNum = row.getDynamicObject(amountfield).getString("fieldname");
        }
        // The amount field's id is always read from the row object, whichever branch supplied the
        // names.
        Long amountFieldId = row.getDynamicObject(amountfield).getLong("id");
        String dataDirection = row.getString(datadirection);
        String absoluteB = row.getString(absolute);
        String filterCondition = row.getString(filtercondition);
        String dataType = row.getString(datatype);
        Long dataSourceId = row.getDynamicObject(ftable).getLong("id");
        String advancedConf = row.getString(advancedconf);
        String conditionJsonS = row.getString(conditionjson);
        String advancedConfJson = row.getString(advancedconfjson);
        // A null rate here makes convertFetchAmount skip every rate conversion.
        BigDecimal vatRate = null != vatRateProperty ? row.getBigDecimal(vatrate) : null;
        return new RuleAccessDetailDto(accessConfig, fetchDto.getOrgId(),
                fetchDto.getStartDate(), fetchDto.getEndDate(),
                bizName, dataSourceId, amountFieldId, dataDirection,
                absoluteB, filterCondition, dataType, advancedConf,
                conditionJsonS, advancedConfJson, amountFieldEntity,
                amountFieldNum, vatRate, baseDataType);
    }

    private RuleAccessDetailDto calculateDataSourceAmount(ProvisionRuleFetchDto fetchDto, DynamicObject rule, RuleAccessDetailDto detailRowDto) {
        // The tax type comes from the rule's provision item and is passed to the summing query.
        Long taxType = rule.getLong("provistonitem.taxtype.id");

        Long dataSourceId = detailRowDto.getDataSource();
        String conditionJson = buildConditionJsonExt(detailRowDto, fetchDto, rule);
        BigDecimal originAmount = CustomSourceFactory.getInstance().queryBizDataRetSum(detailRowDto.getOrgId(), detailRowDto.getSkssqq(),
                detailRowDto.getSkssqz(), dataSourceId, detailRowDto.getAmountFieldNum(), detailRowDto.getAmountFieldEntity(),
                conditionJson, detailRowDto.getAdvancedConfJson(), taxType);
        // An empty sum ends the fetch with null and leaves the dto's amounts unset.
        if (ObjectUtils.isEmpty(originAmount)) {
            return null;
        }
        BigDecimal fetchAmount = convertFetchAmount(originAmount, detailRowDto);
        detailRowDto.setOriginAmount(originAmount);
        detailRowDto.setFetchAmount(fetchAmount);
        return detailRowDto;
    }

    private String buildConditionJsonExt(RuleAccessDetailDto detailRowDto, ProvisionRuleFetchDto fetchDto, DynamicObject rule) {
        String conditionJson = detailRowDto.getConditionJson();
        // Without extend params, or without a reporttype key, the configured condition is returned
        // unchanged.
        if (EmptyCheckUtils.isEmpty(fetchDto.getExtendParams())) {
            return conditionJson;
        }
        if (fetchDto.getExtendParams().containsKey("reporttype")) {
            String reportType = (String) fetchDto.getExtendParams().get("reporttype");
            DynamicObject dataSource = rule.getDynamicObject("datasource");
            // Only rules whose datasource entity is one of three report entities get an extra
            // filter row; a blank report type also skips it.
            if (StringUtil.isNotBlank(reportType) && dataSource != null && dataSource.containsProperty("entityname")) {
                String entityname = dataSource.getString("entityname");
                List<String> reportList = Lists.newArrayList("tcvat_nsrxx", "tpo_declare_main_tsd", "tpo_declare_main_tsc");
                if (reportList.contains(entityname)) {
                    FilterCondition filterCondition = null;
                    // A blank condition starts an empty filter; otherwise the stored JSON is
                    // rebuilt into a FilterCondition so that a row can be appended.
                    if (StringUtil.isBlank(conditionJson)) {
                        filterCondition = new FilterCondition();
                    } else {
                        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(conditionJson, Map.class);
                        List<IDataEntityType> dts = new ArrayList<>(4);
                        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
                        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
                        DcJsonSerializer ser = new DcJsonSerializer(dts);
                        filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
                    }
                    // The declaration-info entity filters on type; the two declaration-main
                    // entities filter on templatetype.number, e.g. reporttype X adds
                    // templatetype.number = X.
                    if ("tcvat_nsrxx".equalsIgnoreCase(entityname)) {
                        filterCondition.addFilterRow(buildSimpleFilterRow("type", reportType));
                    } else if ("tpo_declare_main_tsd".equalsIgnoreCase(entityname) ||
                            "tpo_declare_main_tsc".equalsIgnoreCase(entityname)) {
                        filterCondition.addFilterRow(buildSimpleFilterRow("templatetype.number", reportType));
                    }
                    String modelType = "DynamicFormModel";
                    // The extended filter is serialized back to JSON through a DynamicFormModel
                    // binder, and that string replaces the configured condition for the query.
                    DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
                    DcJsonSerializer ser = new DcJsonSerializer(binder);
                    Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
                    return SerializationUtils.toJsonString(filterConditionMap);
                }
            }
        }
        return conditionJson;
    }

    /**
     * Builds an EQUAL filter row holding exactly one value.
     */
    private SimpleFilterRow buildSimpleFilterRow(String fieldname, String fieldvalue) {
        SimpleFilterRow simpleFilterRow = new SimpleFilterRow();
        simpleFilterRow.setFieldName(fieldname);
        simpleFilterRow.setCompareType(CompareTypeEnum.EQUAL.getId());
        List<FilterValue> filterValue = new ArrayList<>(1);
        FilterValue value = new FilterValue();
        value.setValue(fieldvalue);
        filterValue.add(value);
        simpleFilterRow.setValue(filterValue);
        return simpleFilterRow;
    }

    /**
     * 转换取数金额
     */
    protected BigDecimal convertFetchAmount(BigDecimal originAmount, RuleAccessDetailDto detailRowDto) {
        BigDecimal resultAmount = BigDecimal.ZERO;
        String absolute = detailRowDto.getAbsolute();
        BigDecimal numAfterPositive = StringUtil.equalsIgnoreCase(absolute, "true") ? originAmount.abs() : originAmount;
        String dataDirection = detailRowDto.getFetchDirection();
        BigDecimal reverse = new BigDecimal(-1);
        resultAmount = StringUtil.equalsIgnoreCase("positive", dataDirection) ? numAfterPositive : numAfterPositive.multiply(reverse);
        String datatypeS = detailRowDto.getFetchType();
        BigDecimal vatRate = detailRowDto.getVatRate();

        // Rate conversions run only when both a data type code and a rate are present; an
        // unmatched code leaves the signed amount as it is.
        if (StringUtil.isNotEmpty(datatypeS) && null != vatRate) {
            if(DataType.JSFLQS.getCode().equals(datatypeS)){
                // Divides by one plus the rate, e.g. 113 at 0.13 gives 100.00.
                resultAmount = resultAmount.divide(BigDecimal.ONE.add(vatRate), 2, RoundingMode.HALF_UP);
            } else if (DataType.CYSLDSQS.getCode().equals(datatypeS)) {
                // Divides by the rate, e.g. 13 at 0.13 gives 100.00; a zero rate skips the
                // division and keeps the signed amount.
                if (vatRate.compareTo(BigDecimal.ZERO) != 0) {
                    resultAmount = resultAmount.divide(vatRate, 2, RoundingMode.HALF_UP);
                }
            }else if(DataType.SEHSHSJ.getCode().equals(datatypeS)){
                if(vatRate.compareTo(BigDecimal.ZERO) != 0){
                    // The quotient is rounded to two places before it is multiplied, e.g. 13 at
                    // 0.13 gives 100.00 * 1.13 = 113.0000, so the scale can exceed two.
                    resultAmount = resultAmount.divide(vatRate, 2, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(vatRate));
                }
            }else if(DataType.HSJHSSE.getCode().equals(datatypeS)){
                BigDecimal numerator = resultAmount.multiply(vatRate);
                BigDecimal denominator = vatRate.add(new BigDecimal(1));
                // For example, 113 at 0.13 gives 14.69 / 1.13 = 13.00; a zero rate gives 0.00.
                resultAmount = numerator.divide(denominator, 2, RoundingMode.HALF_UP);
            }else if (DataType.BHSJHSSE.getCode().equals(datatypeS)) {
                // For example, 100 at 0.13 gives 13.00; a zero rate gives 0.00.
                resultAmount = resultAmount.multiply(vatRate).setScale(2, RoundingMode.HALF_UP);
            }
        }
        // The scale is whatever the chosen branch leaves; with no conversion, the amount keeps the
        // scale of the source sum.
        return resultAmount;
    }
}
