/*
 * Loads provision rules (tctb_jtgz_rules) by id with the fields the caller chooses; no sort order
 * is passed to the load.
 */
package kd.taxc.tctb.business.provision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计提规则DAO类: provision rules (tctb_jtgz_rules).
 */
public class ProvisionRuleDao {

    public static DynamicObject[] queryProvisionRuleByIds(List<Long> ids, String selectFields) {
        return BusinessDataServiceHelper.load("tctb_jtgz_rules", selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
