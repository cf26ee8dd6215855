package kd.taxc.tctb.business.provision;

import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计提方案DAO类: provision and tax plans (tctb_jtfa).
 */
public class ProvisionPlanDao {

    private static final String ENTITY = "tctb_jtfa";

    /**
     * The enabled plans of the taxation system, category and area (a null area: plans without
     * one), by number.
     */
    public static DynamicObject[] loadPlanByTaxInfo(Long taxationsysId, Long categoryId, Long taxareaId) {
        QFilter qfilter = new QFilter("taxsystem", "=", taxationsysId)
                .and("taxtype", "=", categoryId)
                .and("taxarea", "=", taxareaId)
                .and("enable", "=", "1");
        return BusinessDataServiceHelper.load(ENTITY, "id,number,name,enable,taxsystem,taxtype,taxarea,cycle,booktype,isdimprovision,provisiondimension,businessdimension,startdate,enddate,planuse",
                new QFilter[]{qfilter}, "number asc");
    }

    /**
     * The plans of the ids, enabled or not.
     */
    public static DynamicObject[] queryPlanByIds(Collection<Long> ids, String selectFields) {
        return BusinessDataServiceHelper.load(ENTITY, selectFields, new QFilter[]{new QFilter("id", "in", ids)}, "number asc");
    }

    /**
     * The enabled plans of any of the taxation systems, any of the categories and any of the areas.
     */
    public static DynamicObject[] queryPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds, String selectFields) {
        QFilter qfilter = new QFilter("taxsystem", "in", taxsystemIds)
                .and("taxtype", "in", taxtypeIds)
                .and("taxarea", "in", taxareaIds)
                .and("enable", "=", "1");
        return BusinessDataServiceHelper.load(ENTITY, selectFields, new QFilter[]{qfilter}, "number asc");
    }
}
