/*
 * Checks TaxcMainYhsBusiness on stamp-duty rows: it reads the rows of a tax main (yhsentity) or of
 * the edit dialog (entryentity) into maps keyed by field paths, and validates a list of such maps.
 * Setup saves three tax-rate items; deed is the parent of two sub-items, house with no end and
 * shortSub ending 2020-12-31. validate yields one array per row, which messages joins as row
 * number, pass flag and message.
 */
package kd.taxc.tctb.business.taxcmain;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

class TaxcMainYhsBusinessTest {

    private DynamicObject loan;
    private DynamicObject deed;
    private DynamicObject other;
    private DynamicObject house;
    private DynamicObject shortSub;

    @BeforeEach
    void clean() {
        Store.clear();
        loan = save("tpo_tcsd_taxrate_entry", "number", "01003", "name", "借款合同");
        deed = save("tpo_tcsd_taxrate_entry", "number", "02001", "name", "产权转移书据");
        other = save("tpo_tcsd_taxrate_entry", "number", "03002", "name", "其他");
        house = save("tpo_tcsd_bizdef_entry", "number", "0200101", "parent", deed, "validfrom", "2020-01-01");
        shortSub = save("tpo_tcsd_bizdef_entry", "number", "0200102", "parent", deed, "validfrom", "2020-01-01", "expired", "2020-12-31");
    }

    private static Date d(String text) {
        return DateUtils.stringToDate(text);
    }


    /**
     * Declare type, period and verify flag are the same on every row, so rows differ only in item,
     * sub-item and dates.
     */
    private static void row(DynamicObject bill, String entry, DynamicObject item, DynamicObject sub, String from, String to) {
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        row.set("taxrate", item);
        row.set("zszm", sub);
        row.set("declaretype", "acsb");
        row.set("period", "month");
        row.set("isverify", "0");
        row.set("effectivedate", d(from));
        row.set("expirydate", d(to));
    }

    private static List<String> messages(List<Object[]> results) {
        List<String> list = new ArrayList<>();
        for (Object[] r : results) {
            list.add(r[0] + ":" + r[1] + ":" + r[2]);
        }
        return list;
    }

    @Test
    void stampDutyRowsReadFromTheTaxMainAndTheDialog() {
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        row(main, "yhsentity", deed, house, "2021-01-01", "2021-12-31");
        row(main, "yhsentity", loan, null, "2021-01-01", "2021-12-31");
        SaveServiceHelper.save(new DynamicObject[]{main});
        // The maps are built from the main as loaded back after saving.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(main.getPkValue(), "tctb_tax_main");

        List<Map<String, Object>> info = TaxcMainYhsBusiness.getInfoFromTaxMain(saved);
        assertEquals(2, info.size());
        Map<String, Object> first = info.get(0);
        // References are flattened into dotted paths down to the sub-item's parent number and
        // validity dates. expired is kept as null when the sub-item has none.
        assertEquals("02001", first.get("taxrate.number"));
        assertEquals("0200101", first.get("zszm.number"));
        assertEquals("02001", first.get("zszm.parent.number"));
        assertEquals(d("2020-01-01"), first.get("zszm.validfrom"));
        assertNull(first.get("zszm.expired"));
        assertEquals(d("2021-12-31"), first.get("expirydate"));
        // A row without a sub-item has no zszm keys at all.
        assertFalse(info.get(1).containsKey("zszm.number"));

        DynamicObject dialog = BusinessDataServiceHelper.newDynamicObject("tctb_taxcategory_yhs");
        row(dialog, "entryentity", loan, null, "2021-01-01", "2021-12-31");
        SaveServiceHelper.save(new DynamicObject[]{dialog});
        info = TaxcMainYhsBusiness.getInfoFromYhsEdit(BusinessDataServiceHelper.loadSingle(dialog.getPkValue(), "tctb_taxcategory_yhs"));
        assertEquals("01003", info.get(0).get("taxrate.number"));
        assertEquals("acsb", info.get(0).get("declaretype"));
    }

    @Test
    void validateChecksFieldsSubItemsAndOverlappingRows() {
        // A loan takes no sub-item and a deed requires one; a missing item requires nothing.
        assertTrue(TaxcMainYhsBusiness.isZszmDisableEdit("01003"));
        assertFalse(TaxcMainYhsBusiness.isZszmDisableEdit("02001"));
        assertTrue(TaxcMainYhsBusiness.isZszmMustInput("02001"));
        assertFalse(TaxcMainYhsBusiness.isZszmMustInput(null));

        DynamicObject dialog = BusinessDataServiceHelper.newDynamicObject("tctb_taxcategory_yhs");
        // Row 1 gives a loan a sub-item, and row 2 leaves a deed without one. Row 3 pairs other
        // with house, a sub-item of deed, and row 4 runs past shortSub's end.
        row(dialog, "entryentity", loan, house, "2021-01-01", "2021-12-31");
        row(dialog, "entryentity", deed, null, "2021-01-01", "2021-12-31");
        row(dialog, "entryentity", other, house, "2022-01-01", "2022-12-31");
        row(dialog, "entryentity", deed, shortSub, "2020-06-01", "2021-06-30");
        // Rows 5 and 6 repeat deed with house over overlapping dates, and only the later row 6 is
        // reported.
        row(dialog, "entryentity", deed, house, "2021-01-01", "2021-12-31");
        row(dialog, "entryentity", deed, house, "2021-06-01", "2022-05-31");
        // Rows 7 and 8 share just 2021-12-31 and row 8 is reported, so both ends count. Row 9 also
        // overlaps row 8 but is reported only for its missing end date.
        row(dialog, "entryentity", loan, null, "2021-01-01", "2021-12-31");
        row(dialog, "entryentity", loan, null, "2021-12-31", "2022-12-31");
        row(dialog, "entryentity", loan, null, "2022-01-01", null);
        // Row 10 has no item, and row 11 passes since its 2023 dates overlap no other loan row.
        row(dialog, "entryentity", null, null, "2023-01-01", "2023-12-31");
        row(dialog, "entryentity", loan, null, "2023-01-01", "2023-12-31");

        // Validation runs on the unsaved dialog and numbers rows from 1 in the order added.
        List<String> result = messages(TaxcMainYhsBusiness.validate(TaxcMainYhsBusiness.getInfoFromYhsEdit(dialog)));
        assertEquals(List.of(
                "1:false:第1行征收子目无需录入，请修改。",
                "2:false:第2行征收品目为产权转移书据，征收子目必录，请补充。",
                "3:false:第3行征收品目与征收子目不匹配。",
                "4:false:第4行有效期起止不包含在征收子目有效期范围内。",
                "5:true:",
                "6:false:在同一有效期起止范围内，存在两个或以上相同的“产权转移书据”与子目的组合记录。",
                "7:true:",
                "8:false:在同一有效期起止范围内，存在两个或以上相同的“借款合同”记录。",
                "9:false:第9行有效期止不能为空。",
                "10:false:第10行征收品目不能为空。",
                "11:true:"), result);
    }
}
