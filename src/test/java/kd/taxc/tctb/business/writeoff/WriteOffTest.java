package kd.taxc.tctb.business.writeoff;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;

class WriteOffTest {

    @BeforeEach
    void clean() {
        Store.clear();
    }


    @Test
    void listsFormsInheritingAWriteOffRecordTemplate() {
        // The two templates whose heirs count as write-off record bills; other_tpl serves as the
        // control.
        DynamicObject lr = save("meta_formdesign", "number", "bdtaxr_wfrecordtpl_lr");
        DynamicObject ud = save("meta_formdesign", "number", "bdtaxr_wfrecordtpl_ud");
        DynamicObject other = save("meta_formdesign", "number", "other_tpl");
        save("meta_formdesign", "number", "record_a", "inheritpath", lr.getPkValue());
        save("meta_formdesign", "number", "record_b", "inheritpath", ud.getPkValue());
        // This form inherits a different template, so it must not be listed. The templates
        // themselves have no inheritpath and are not listed either.
        save("meta_formdesign", "number", "plain_form", "inheritpath", other.getPkValue());

        List<String> bills = WfRecordBillBusiness.getWriteOffRecordBills();
        // Sorted because the test does not depend on the order the lookup returns.
        Collections.sort(bills);
        assertEquals(List.of("record_a", "record_b"), bills);
    }

    @Test
    void recordConfIdsOnlyForEnabledConfOfThePair() {
        DynamicObject record = save("bos_objecttype", "number", "record");
        DynamicObject source = save("bos_objecttype", "number", "source");
        DynamicObject enabled = save("tctb_wfrecord_conf", "targetobj", record, "sourcebill", source, "enable", "1");
        // Same pair but disabled, so this configuration is excluded.
        save("tctb_wfrecord_conf", "targetobj", record, "sourcebill", source, "enable", "0");
        // Enabled, but target and source are swapped, so this one is excluded too.
        save("tctb_wfrecord_conf", "targetobj", source, "sourcebill", record, "enable", "1");

        assertEquals(List.of(enabled.getPkValue()), WfTypeBusiness.getRecordConfIds(record.getPkValue(), source.getPkValue()));
        // A null target gives an empty list rather than an error.
        assertTrue(WfTypeBusiness.getRecordConfIds(null, source.getPkValue()).isEmpty());
    }
}
