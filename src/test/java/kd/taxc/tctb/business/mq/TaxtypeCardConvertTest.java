/*
 * Publishes diff records to the CONVERT queue and checks how the consumer rewrites the tax main's
 * cards and detail entries, the status each record ends with, and the versions saved in
 * tctb_tax_version. Every helper read reloads the tax main, so assertions see stored data rather
 * than the objects built here. By the expectations a taxlimit of month is written as aysb and
 * season as ajsb. A failure anywhere in a batch is expected to leave cards and versions unchanged
 * and mark every record fail.
 */
package kd.taxc.tctb.business.mq;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQBroker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DateUtils;

class TaxtypeCardConvertTest extends TaxtypeCardFixture {

    /**
     * Row positions follow the order of the card() calls that built the tax main, so row 0 is the
     * first card added.
     */
    private static String card(DynamicObject main, int row, String field) {
        return reload(main).getDynamicObjectCollection("categoryentryentity").get(row).getString(field);
    }

    /**
     * Renders each entry row as its field values joined by spaces, dates through DateUtils.format,
     * so expectations read as strings such as "aysb 0.03 2024-01-01 2099-12-31"; trim drops the
     * trailing space.
     */
    private static List<String> rows(DynamicObject main, String entry, String... fields) {
        return reload(main).getDynamicObjectCollection(entry).stream().map(row -> {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                Object v = row.get(field);
                text.append(v instanceof java.util.Date ? DateUtils.format((java.util.Date) v) : row.getString(field)).append(' ');
            }
            return text.toString().trim();
        }).collect(Collectors.toList());
    }

    /**
     * Ordering by taxtype then ver keeps indexes stable: qtsf comes first, and a second zzs
     * version sorts last.
     */
    private static DynamicObject[] versions(DynamicObject main) {
        return BusinessDataServiceHelper.load("tctb_tax_version", "taxtype,ver,content",
                new QFilter[]{new QFilter("taxmain", "=", main.getPkValue())}, "taxtype,ver");
    }

    @Test
    void convertConsumerWritesDiffRecordsIntoCardsAndSavesVersions() {
        DynamicObject union = zspm("1", "union fee");
        DynamicObject culture = zspm("2", "culture fee");
        DynamicObject main = taxMain();
        card(main, "zzs", "enable", "0");
        card(main, "qysds", "deadline", "ajsb");
        card(main, "qtsf");
        entry(main, "qtsfentity", "collectrate", union, "taxperiod", "aysb", "amountrate", "0.02", "effectivestart", START, "effectiveend", END);
        save(main);
        long zzs = verify("001", null, "comparestatus", "diff");
        long qysds = verify("003", null, "comparestatus", "diff", "taxlimit", "month");
        // The union entry holds aysb and 0.02; this record is expected to overwrite them with ajsb
        // and 0.05 while the entry's dates stay as they were.
        long changed = verify("028", union, "comparestatus", "diff", "taxlimit", "season", "taxrate", "0.05");
        // culture has no entry on the card, so a new qtsf row is expected, also running 2024-01-01
        // to 2099-12-31.
        long added = verify("030", culture, "comparestatus", "diff", "taxlimit", "month", "taxrate", "0.03");

        MQBroker.Delivery delivery = publish(CONVERT, List.of(zzs, qysds, changed, added), "");

        assertEquals("acked", delivery.getStatus());
        assertEquals(List.of("diff/updated", "diff/updated", "diff/updated", "diff/updated"),
                List.of(status(zzs), status(qysds), status(changed), status(added)));
        assertEquals("1", card(main, 0, "enable"));
        assertEquals("aysb", card(main, 1, "deadline"));
        assertEquals(List.of(union.getPkValue() + " ajsb 0.05 2024-01-01 2099-12-31", culture.getPkValue() + " aysb 0.03 2024-01-01 2099-12-31"),
                rows(main, "qtsfentity", "collectrate", "taxperiod", "amountrate", "effectivestart", "effectiveend"));
        DynamicObject[] versions = versions(main);
        // One version per tax type touched, each at ver 1, matching TaxVersionUtil's numbering
        // when no earlier version exists.
        assertEquals("qtsf 1,qysds 1,zzs 1", List.of(versions).stream().map(v -> v.getString("taxtype") + " " + v.getInt("ver"))
                .collect(Collectors.joining(",")));
        // The qtsf version already holds the added row's 0.03, so versions are taken after the
        // entries are rewritten.
        assertTrue(versions[0].getString("content").contains("\"amountrate\":\"0.03\""));

        // Converting zzs again adds a version with ver 2 rather than replacing ver 1, giving four
        // versions in all.
        publish(CONVERT, List.of(zzs), "");
        assertEquals("zzs 2", versions(main)[3].getString("taxtype") + " " + versions(main)[3].getInt("ver"));
    }

    @Test
    void financialStatementsAndSurchargesRewriteTheCard() {
        DynamicObject main = taxMain();
        card(main, "cwbb", "declareperiod", "ajsb", "submissionform", "zcfzb");
        card(main, "fjsf", "orgplace", "1", "cswhjssenable", "4", "jyffjenable", "5", "dfjyffjenable", "6");
        save(main);
        // The card's form list is expected to stay zcfzb though the record lists lrb and fz, while
        // its period ajsb becomes aysb from month.
        long cwbb = verify("035", null, "infotype", "1", "comparestatus", "diff", "ybabd", "zcfzb,lrb,fz", "bsqjdm", "month");
        // A bsqjdm of day has no period to write, so this record is expected diff/fail while the
        // rest of the batch still succeeds.
        long unknownPeriod = verify("035", null, "infotype", "1", "comparestatus", "diff", "ybabd", "zcfzb", "bsqjdm", "day");
        // A record whose comparestatus is same is skipped and left undo, so its season and lrb do
        // not reach the card.
        long notDiff = verify("035", null, "infotype", "1", "comparestatus", "same", "ybabd", "lrb", "bsqjdm", "season");
        long town = verify("006", zspm("101090201", "town"), "comparestatus", "diff");
        long education = verify("019", zspm("302030100", "education"), "comparestatus", "diff");
        long localEducation = verify("020", zspm("302160100", "local education"), "comparestatus", "diff");

        publish(CONVERT, List.of(cwbb, unknownPeriod, notDiff, town, education, localEducation), "");

        assertEquals("diff/updated", status(cwbb));
        assertEquals("diff/fail", status(unknownPeriod));
        assertEquals("same/undo", status(notDiff));
        assertEquals("zcfzb aysb", card(main, 0, "submissionform") + " " + card(main, 0, "declareperiod"));
        // The flags read cswhjssenable, orgplace, jyffjenable, dfjyffjenable: 4 1 5 6 before,
        // expected 1 2 2 3 after the three surcharge records.
        assertEquals("1 2 2 3", card(main, 1, "cswhjssenable") + " " + card(main, 1, "orgplace") + " "
                + card(main, 1, "jyffjenable") + " " + card(main, 1, "dfjyffjenable"));
        assertEquals(List.of("diff/updated", "diff/updated", "diff/updated"), List.of(status(town), status(education), status(localEducation)));
    }

    @Test
    void consumptionTaxAndStampDutyAddOrCloseEntries() {
        DynamicObject point1 = save("tpo_taxpoint");
        DynamicObject point2 = save("tpo_taxpoint");
        DynamicObject cutTobacco = save("tpo_tcct_taxrateentry", "number", "001.003.000", "name", "cut tobacco");
        // The two tax points are expected to be copied, in this order, onto the xfs entry added
        // for this item.
        cutTobacco.getDynamicObjectCollection("taxpoint").addNew().set("fbasedataid", point1);
        cutTobacco.getDynamicObjectCollection("taxpoint").addNew().set("fbasedataid", point2);
        save(cutTobacco);
        DynamicObject cigarettes = save("tpo_tcct_taxrateentry", "number", "002.001.001", "name", "cigarettes");
        DynamicObject cigars = save("tpo_tcct_taxrateentry", "number", "002.003.100", "name", "cigars");
        DynamicObject rates = obj("tpo_tcsd_taxrate", "startdate", START);
        rates.getDynamicObjectCollection("entryentity").addNew().set("subname", "loan contract");
        save(rates);
        DynamicObject main = taxMain();
        card(main, "xfs", "enable", "0");
        card(main, "yhs");
        // The cigarettes entry runs to 9999-12-31; a record starting 2025-01-01 is expected to
        // close it at 2024-12-31 and add a row from 2025-01-01 to 2099-12-31.
        entry(main, "xfsentity", "xfstaxitemrate", cigarettes, "xfsperiod", "aysb", "xfsstartdate", START, "xfsenddate", "9999-12-31");
        // cigars already has an entry running to 2030-12-31, and the record for it, given no later
        // start date, is expected to fail rather than add a row.
        entry(main, "xfsentity", "xfstaxitemrate", cigars, "xfsperiod", "aysb", "xfsstartdate", START, "xfsenddate", "2030-12-31");
        save(main);
        long newItem = verify("002", zspm("101020108", "cut tobacco"), "comparestatus", "diff", "taxlimit", "month");
        long laterStart = verify("002", zspm("101020201", "cigarettes"), "comparestatus", "diff", "taxlimit", "month", "effectivedate", "2025-01-01");
        long overlap = verify("002", zspm("101020206", "cigars"), "comparestatus", "diff", "taxlimit", "month");
        long loan = verify("008", zspm("1", "loan contract"), "comparestatus", "diff", "taxlimit", "season");
        // No rate row is named unknown deed, so this record is expected nodata/without instead of
        // failing the batch.
        long unknown = verify("008", zspm("2", "unknown deed"), "comparestatus", "diff", "taxlimit", "season");

        publish(CONVERT, List.of(newItem, laterStart, overlap, loan, unknown), "");

        assertEquals(List.of("diff/updated", "diff/updated", "diff/fail", "diff/updated", "nodata/without"),
                List.of(status(newItem), status(laterStart), status(overlap), status(loan), status(unknown)));
        // The disabled xfs card is expected to be enabled with deadline aysb from the month
        // records.
        assertEquals("1 aysb", card(main, 0, "enable") + " " + card(main, 0, "deadline"));
        // Existing rows keep their places and new rows are appended in the order the records were
        // processed, with the cut tobacco row at index 2.
        assertEquals(List.of("cigarettes aysb 2024-01-01 2024-12-31", "cigars aysb 2024-01-01 2030-12-31",
                "cut tobacco aysb 2024-01-01 2099-12-31", "cigarettes aysb 2025-01-01 2099-12-31"),
                rows(main, "xfsentity", "xfstaxitemrate.name", "xfsperiod", "xfsstartdate", "xfsenddate"));
        DynamicObjectCollection points = reload(main).getDynamicObjectCollection("xfsentity").get(2).getDynamicObjectCollection("taxpoint");
        assertEquals(List.of(point1.getPkValue(), point2.getPkValue()), points.stream().map(p -> p.get("fbasedataid_id")).collect(Collectors.toList()));
        // The yhs card had no entries, so the loan record adds one with season, aqsb and the dates
        // shown.
        assertEquals(List.of("loan contract season aqsb 2024-01-01 2099-12-31"),
                rows(main, "yhsentity", "taxrate.name", "period", "declaretype", "effectivedate", "expirydate"));
    }

    @Test
    void failureRollsBackTaxMainAndVersionAndMarksFail() {
        DynamicObject main = taxMain();
        card(main, "zzs", "enable", "0");
        card(main, "xfs");
        save(main);
        long zzs = verify("001", null, "comparestatus", "diff");
        // An xfs record with no zspm item is what makes this batch fail.
        long xfsWithoutItem = verify("002", null, "comparestatus", "diff", "taxlimit", "month");

        MQBroker.Delivery delivery = publish(CONVERT, List.of(zzs, xfsWithoutItem), "");

        assertEquals("discarded", delivery.getStatus());
        assertEquals("diff/fail", status(zzs));
        assertEquals("diff/fail", status(xfsWithoutItem));
        // zzs would have enabled its card, but the failure leaves enable 0 and no version saved.
        assertEquals("0", card(main, 0, "enable"));
        assertEquals(0, versions(main).length);
    }

    @Test
    void taxMainWithoutCardsMarksRecordsWithout() {
        long zzs = verify("001", null, "comparestatus", "diff");
        // With no tax main yet the delivery is acked and the record is expected to stay diff/undo,
        // while a hand-built message with only pkIds is discarded.
        assertEquals("acked", publish(CONVERT, List.of(zzs), "").getStatus());
        assertEquals("discarded", MQBroker.publish(CONVERT, "{\"pkIds\":[" + zzs + "]}").getStatus());
        assertEquals("diff/undo", status(zzs));
        // A tax main saved with no cards is enough to change the outcome to diff/without on the
        // next delivery.
        save(taxMain());

        MQBroker.Delivery delivery = publish(CONVERT, List.of(zzs), "");

        assertEquals("diff/without", status(zzs));
        assertEquals("acked", delivery.getStatus());
    }
}
