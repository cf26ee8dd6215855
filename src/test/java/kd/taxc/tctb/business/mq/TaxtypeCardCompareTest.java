/*
 * Publishes record ids to the COMPARE queue through the fixture and checks the status each record
 * is left with and the delivery's final state. Each test builds a tax main with cards and detail
 * entries, saves it, then creates verify records from a code, an optional zspm item and extra
 * field-value pairs. The left part of status matches the record's comparestatus and the right part
 * its follow-up state. Apart from the last test, every test publishes without isAuto.
 */
package kd.taxc.tctb.business.mq;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQBroker;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class TaxtypeCardCompareTest extends TaxtypeCardFixture {

    @Test
    void compareConsumerStoresStatusOfEachRecordAndAcks() {
        DynamicObject main = taxMain();
        card(main, "zzs");
        card(main, "qysds", "deadline", "ajsb");
        save(main);
        // zzs carries no extra fields against a plain card, while qysds carries taxlimit month
        // against a card whose deadline is ajsb; the first is expected same and the second diff.
        long zzs = verify("001", null);
        long qysds = verify("003", null, "taxlimit", "month");
        long notOnCard = verify("008", zspm("1", "loan contract"));

        MQBroker.Delivery delivery = publish(COMPARE, List.of(zzs, qysds, notOnCard), "");

        assertEquals("acked", delivery.getStatus());
        assertEquals("same/without", status(zzs));
        assertEquals("diff/undo", status(qysds));
        assertEquals("nodata/without", status(notOnCard));
        // The delivery is expected to report three changed rows in t_tctb_taxtype_verify, one per
        // record.
        assertEquals(Map.of("t_tctb_taxtype_verify", 3), delivery.getChanged());
    }

    @Test
    void financialStatementsComparePeriodAndMissingForms() {
        DynamicObject main = taxMain();
        card(main, "cwbb", "declareperiod", "aysb", "submissionform", "zcfzb,qykjzzfz");
        save(main);
        // The card lists forms zcfzb,qykjzzfz with period aysb; by the expectations a record
        // listing forms beyond that still matches, one with zcfzb alone differs, and one with
        // season differs.
        long extraForm = verify("035", null, "infotype", "1", "levytype", "", "bsqjdm", "month", "ybabd", "zcfzb,fz,lrb");
        long missingForm = verify("035", null, "infotype", "1", "bsqjdm", "month", "ybabd", "zcfzb");
        long otherPeriod = verify("035", null, "infotype", "1", "bsqjdm", "season", "ybabd", "zcfzb,fz");

        publish(COMPARE, List.of(extraForm, missingForm, otherPeriod), "");

        assertEquals("same/without", status(extraForm));
        assertEquals("diff/undo", status(missingForm));
        assertEquals("diff/undo", status(otherPeriod));
    }

    @Test
    void consumptionTaxMatchesPeriodItemAndDatesAndDisabledCardIsDiff() {
        DynamicObject item = save("tpo_tcct_taxrateentry", "number", "002.001.001", "name", "cigarettes");
        DynamicObject main = taxMain();
        card(main, "xfs");
        card(main, "zzs", "enable", "0");
        entry(main, "xfsentity", "xfsperiod", "aysb", "xfstaxitemrate", item, "xfsstartdate", START, "xfsenddate", END);
        save(main);
        DynamicObject cigarettes = zspm("101020201", "cigarettes");
        long same = verify("002", cigarettes, "taxlimit", "month");
        long otherPeriod = verify("002", cigarettes, "taxlimit", "season");
        // otherEnd differs from same only in its expirydate, so the entry's dates take part in the
        // match.
        long otherEnd = verify("002", cigarettes, "taxlimit", "month", "expirydate", "2098-12-31");
        // Its code has a card, but that card is disabled, and the record is expected diff rather
        // than nodata.
        long disabled = verify("001", null);

        publish(COMPARE, List.of(same, otherPeriod, otherEnd, disabled), "");

        assertEquals("same/without", status(same));
        assertEquals("diff/undo", status(otherPeriod));
        assertEquals("diff/undo", status(otherEnd));
        assertEquals("diff/undo", status(disabled));
    }

    @Test
    void surchargesComparePlaceAndFlags() {
        DynamicObject main = taxMain();
        // Only the expected results show how these flag values relate to the items: city and local
        // education match, town and education differ.
        card(main, "fjsf", "orgplace", "1", "cswhjssenable", "1", "jyffjenable", "5", "dfjyffjenable", "3");
        save(main);
        long city = verify("006", zspm("101090101", "city"));
        long town = verify("006", zspm("101090201", "town"));
        long education = verify("019", zspm("302030100", "education"));
        long localEducation = verify("020", zspm("302160100", "local education"));

        publish(COMPARE, List.of(city, town, education, localEducation), "");

        assertEquals("same/without", status(city));
        assertEquals("diff/undo", status(town));
        assertEquals("diff/undo", status(education));
        assertEquals("same/without", status(localEducation));
    }

    @Test
    void stampDutyMatchesCombinedKeyAndPerInstanceIsNodata() {
        DynamicObject rates = taxRates("loan contract", "sales contract", "transfer deed");
        DynamicObject main = taxMain();
        card(main, "yhs");
        entry(main, "yhsentity", "taxrate", rates.getDynamicObjectCollection("entryentity").get(0), "period", "season",
                "effectivedate", START, "expirydate", END, "declaretype", "aqsb");
        save(main);
        // A record whose item has a rate row but no card entry is expected diff, while a taxlimit
        // of single or an item name with no rate row is expected nodata.
        long same = verify("008", zspm("1", "loan contract"), "taxlimit", "season");
        long notOnCard = verify("008", zspm("2", "sales contract"), "taxlimit", "month");
        long perInstance = verify("008", zspm("3", "transfer deed"), "taxlimit", "single");
        long noRate = verify("008", zspm("4", "unknown deed"), "taxlimit", "month");

        publish(COMPARE, List.of(same, notOnCard, perInstance, noRate), "");

        assertEquals("same/without", status(same));
        assertEquals("diff/undo", status(notOnCard));
        assertEquals("nodata/without", status(perInstance));
        assertEquals("nodata/without", status(noRate));
    }

    @Test
    void otherFeesMatchOneToOneOnRatePeriodAndDates() {
        DynamicObject union = zspm("1", "union fee");
        // Saved with a fixed id and number 026 so the second qtsf entry can point at it as its
        // collectrate.
        DynamicObject taxTypeRate = save("tpo_zspm", "id", 1026L, "number", "026", "name", "whole tax type");
        DynamicObject main = taxMain();
        card(main, "qtsf");
        entry(main, "qtsfentity", "collectrate", union, "taxperiod", "aysb", "amountrate", "0.02", "effectivestart", START, "effectiveend", END);
        entry(main, "qtsfentity", "collectrate", taxTypeRate, "taxperiod", "ajsb", "amountrate", "0.01", "effectivestart", START, "effectiveend", END);
        save(main);
        long same = verify("028", union, "taxlimit", "month", "taxrate", "0.02");
        // Although its own zspm is another item, the record with code 026 is expected to match the
        // entry whose collectrate is that fixed record, by period and rate 0.01.
        long asTaxType = verify("026", zspm("2", "some item"), "taxlimit", "season", "taxrate", "0.01");
        long notOnCard = verify("030", zspm("3", "culture fee"), "taxlimit", "month", "taxrate", "0.03");
        long noZspm = verify("031", null, "taxlimit", "month");

        publish(COMPARE, List.of(same, asTaxType, notOnCard, noZspm), "");

        assertEquals("same/without", status(same));
        assertEquals("same/without", status(asTaxType));
        assertEquals("diff/undo", status(notOnCard));
        assertEquals("nodata/without", status(noZspm));
    }

    @Test
    void noCardExpiredAndNoZsxmPaths() {
        // With no tax main at all the record is expected nodata and the delivery still acked.
        long noCard = verify("001", null);
        MQBroker.Delivery delivery = publish(COMPARE, List.of(noCard), "");
        assertEquals("nodata/without", status(noCard));
        assertEquals("acked", delivery.getStatus());
        // A message built by hand with only pkIds is expected to be discarded rather than
        // processed.
        assertEquals("discarded", MQBroker.publish(COMPARE, "{\"pkIds\":[" + noCard + "]}").getStatus());

        DynamicObject main = taxMain();
        card(main, "zzs");
        save(main);
        // A zzs card exists now, yet an expirydate in 2020 is expected to leave the record nodata.
        long expired = verify("001", null, "expirydate", "2020-12-31");
        assertEquals("acked", publish(COMPARE, List.of(expired), "").getStatus());
        assertEquals("nodata/without", status(expired));

        // A record with no code is expected to stay comparing/undo while the other record in the
        // same batch still completes as same.
        long noZsxm = verify(null, null);
        long zzs = verify("001", null);
        assertEquals("acked", publish(COMPARE, List.of(noZsxm, zzs), "").getStatus());
        assertEquals("comparing/undo", status(noZsxm));
        assertEquals("same/without", status(zzs));
    }

    @Test
    void failureRollsBackMarksFailAndDiscards() {
        DynamicObject main = taxMain();
        card(main, "zzs", "enable", "0");
        card(main, "fjsf", "cswhjssenable", "1");
        save(main);
        long zzs = verify("001", null);
        // A city record without a zspm item is what makes the batch fail.
        long cityWithoutItem = verify("006", null);

        MQBroker.Delivery delivery = publish(COMPARE, List.of(zzs, cityWithoutItem), ",\"isAuto\":1");

        // Both records are expected fail/undo, including zzs, which alone would have been diff,
        // and the delivery is discarded.
        assertEquals("discarded", delivery.getStatus());
        assertEquals("fail/undo", status(zzs));
        assertEquals("fail/undo", status(cityWithoutItem));
        // The last delivery is still this compare one, so no convert message follows a failed
        // batch even with isAuto given as the number 1.
        assertEquals(delivery, MQBroker.deliveries().get(MQBroker.deliveries().size() - 1));
    }

    @Test
    void registeredConsumersChainCompareToConvertInAutoMode() {
        // The fixture registers its consumers in this order, compare before convert.
        assertEquals(List.of(COMPARE, CONVERT), queues);
        DynamicObject main = taxMain();
        card(main, "zzs", "enable", "0");
        card(main, "qysds", "deadline", "aysb");
        save(main);
        long zzs = verify("001", null);
        long qysds = verify("003", null, "taxlimit", "month");

        MQBroker.Delivery compare = publish(COMPARE, List.of(zzs, qysds), ",\"isAuto\":\"1\"");

        // The newest delivery is taken to be the convert message the compare consumer published
        // for isAuto "1".
        MQBroker.Delivery convert = MQBroker.deliveries().get(MQBroker.deliveries().size() - 1);
        assertEquals("acked", compare.getStatus());
        assertEquals(CONVERT + " acked", convert.getQueue() + " " + convert.getStatus());
        // zzs goes diff and then updated, turning its disabled card on; qysds is same and its card
        // is left alone.
        assertEquals("diff/updated", status(zzs));
        assertEquals("same/without", status(qysds));
        assertEquals("1", reload(main).getDynamicObjectCollection("categoryentryentity").get(0).getString("enable"));
    }

    /**
     * Builds one rate record starting at START with a row per name, saved only after all rows are
     * added.
     */
    private static DynamicObject taxRates(String... names) {
        DynamicObject rates = obj("tpo_tcsd_taxrate", "startdate", START);
        for (String name : names) {
            rates.getDynamicObjectCollection("entryentity").addNew().set("subname", name);
        }
        return save(rates);
    }
}
