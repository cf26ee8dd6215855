package kd.taxc.bdtaxr.business.customsource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.StringUtil;

/**
 * Reads business data through data sources (tctb_datasource): the entity a data source names
 * holds the org (org) and the tax period (skssqq to skssqz) of each bill.
 */
public class CustomSourceFactory {

    private static final CustomSourceFactory INSTANCE = new CustomSourceFactory();

    public static CustomSourceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The sum of the amount field (of the entity, or of its entry amountFieldEntity) over the bills
     * of the org whose tax period lies in skssqq to skssqz and that meet the condition (a filter
     * condition JSON); null when no bill matches.
     */
    public BigDecimal queryBizDataRetSum(Long orgId, Date skssqq, Date skssqz, Long dataSourceId, String amountFieldNum,
                                         String amountFieldEntity, String conditionJson, String advancedConfJson, Long taxType) {
        DynamicObject dataSource = BusinessDataServiceHelper.loadSingle(dataSourceId, "tctb_datasource", "entityname");
        String entity = dataSource.getString("entityname");
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("skssqq", ">=", skssqq));
        filters.add(new QFilter("skssqz", "<=", skssqz));
        if (StringUtil.isNotEmpty(conditionJson)) {
            Map<String, Object> map = SerializationUtils.fromJsonString(conditionJson, Map.class);
            DcJsonSerializer ser = new DcJsonSerializer(List.of(OrmUtils.getDataEntityType(FilterCondition.class),
                    OrmUtils.getDataEntityType(SimpleFilterRow.class)));
            FilterBuilder builder = new FilterBuilder(MetadataServiceHelper.getDataEntityType(entity),
                    (FilterCondition) ser.deserializeFromMap(map, null));
            builder.buildFilter();
            filters.add(builder.getQFilter());
        }
        String field = StringUtil.isEmpty(amountFieldEntity) || amountFieldEntity.equals(entity) ? amountFieldNum
                : amountFieldEntity + "." + amountFieldNum;
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, field + " as amount", filters.toArray(new QFilter[0]));
        if (rows.isEmpty()) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            BigDecimal amount = row.getBigDecimal("amount");
            sum = amount == null ? sum : sum.add(amount);
        }
        return sum;
    }
}
