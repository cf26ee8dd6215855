/*
 * Loads tctb_hzsp_rule_type records with all sub-fields. One method passes a null filter array to
 * get every record, and the other matches the primary key, giving an array of zero or one record.
 */
package kd.taxc.tctb.business.hzsp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

public class HzspRuleTypeService {

    public DynamicObject[] queryHzspRuleType() {
        return BusinessDataServiceHelper.load("tctb_hzsp_rule_type",
                MetadataUtil.getAllSubFieldString("tctb_hzsp_rule_type") , null);
    }

    public DynamicObject[] queryHzspRuleTypeById(Long id) {
        return BusinessDataServiceHelper.load("tctb_hzsp_rule_type",
                MetadataUtil.getAllSubFieldString("tctb_hzsp_rule_type") , new QFilter[]{new QFilter("id", "=", id)});
    }

}
