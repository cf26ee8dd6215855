/*
 * Loads one tctb_hzsp_bill_type record with all its sub-fields, matched in one of three ways: by
 * its own id, by the number of its billname form reference, or by the number of its hzspbillname
 * reference. Each record links a business bill form to an approval bill form, so the last two
 * lookups find the link record from either form's number.
 */
package kd.taxc.tctb.business.hzsp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

public class HzspBillTypeService {

    public DynamicObject queryHzspBillTypeById(Long id) {

        return BusinessDataServiceHelper.loadSingle("tctb_hzsp_bill_type",
                MetadataUtil.getAllSubFieldString("tctb_hzsp_bill_type") , new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject queryHzspBillTypeByBillnum(String billnum) {

        return BusinessDataServiceHelper.loadSingle("tctb_hzsp_bill_type",
                MetadataUtil.getAllSubFieldString("tctb_hzsp_bill_type") , new QFilter[]{new QFilter("billname.number", "=", billnum)});
    }


    public DynamicObject queryBizBillByHzspKey(String hzspnum) {

        return BusinessDataServiceHelper.loadSingle("tctb_hzsp_bill_type",
                MetadataUtil.getAllSubFieldString("tctb_hzsp_bill_type") , new QFilter[]{new QFilter("hzspbillname.number", "=", hzspnum)});
    }

}
