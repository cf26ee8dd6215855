/*
 * Base for the tax type card tests. Before each test it empties the in-memory store, registers the
 * module so its queue names land in `queues`, and saves the one org that the helpers tie their
 * records to. Helpers build verification records, and an unsaved tax main with card and entry
 * rows. Others publish a JSON message for the org to a queue and read back a record's status pair
 * or a fresh copy of any saved object.
 */
package kd.taxc.tctb.business.mq;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static kd.taxc.tctb.business.OrmData.set;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.boot.Host;
import kd.bos.mq.MQBroker;
import kd.bos.orm.impl.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.common.json.JsonUtil;
import kd.taxc.tctb.business.mq.server.ConsumerRegistryService;
import kd.taxc.tctb.business.mq.server.TaxtypeCardService;

/** Data of the tax type card tests, saved through the ORM, and the consumers registered as the platform does. */
abstract class TaxtypeCardFixture {
    static final String COMPARE = "tctb_taxtypecard_compare";
    static final String CONVERT = "tctb_taxtypecard_convert";
    /**
     * Validity bounds given to every record that `verify` builds, as yyyy-MM-dd text.
     */
    static final String START = "2024-01-01";
    static final String END = "2099-12-31";

    /**
     * Holds the list returned by `Host.registerModule` during `boot`, refreshed for each test.
     */
    List<String> queues;
    DynamicObject org;

    @BeforeEach
    void boot() throws ReflectiveOperationException {
        // The store is cleared before anything is saved, so records and ids from one test do not
        // show up in the next.
        Store.clear();
        queues = Host.registerModule();
        org = save("bos_org", "number", "org1");
    }

    /** A preset levy project: its id is its number. */
    static long zsxm(String number) {
        // The number must parse as a long, so "10101" gives id 10101 and a non-numeric number
        // throws NumberFormatException.
        long id = Long.parseLong(number);
        // The project is saved only when absent, so several `verify` calls with the same number
        // share one levy project instead of saving the id twice.
        if (BusinessDataServiceHelper.loadSingle(id, "tpo_zsxm") == null) {
            save("tpo_zsxm", "id", id, "number", number);
        }
        return id;
    }

    static DynamicObject zspm(String number, String name) {
        return save("tpo_zspm", "number", number, "name", name);
    }

    /** An unexpired verification record of the org, levied by self declaration, valid START to END. */
    long verify(String zsxmNumber, DynamicObject zspm, Object... fieldValues) {
        // `obj` builds the record unsaved, so `zsxm` and the caller's values can be applied before
        // the single save.
        DynamicObject obj = obj("tctb_taxtype_verify", "org", org, "infotype", "0",
                "levytype", "zxsb", "zspm", zspm, "effectivedate", START, "expirydate", END, "comparestatus", "comparing", "updatestatus", "undo");
        if (zsxmNumber != null) {
            obj.set("zsxm", zsxm(zsxmNumber));
        }
        // `fieldValues` are set after the defaults, so a caller can override any of them, such as
        // `comparestatus`; the result is the saved record's id.
        return save(set(obj, fieldValues)).getLong("id");
    }

    /** The org's mainland tax main, unsaved. */
    DynamicObject taxMain() {
        return obj("tctb_tax_main", "orgid", org, "taxationsys", 1L);
    }

    static DynamicObject card(DynamicObject taxMain, String taxType, Object... fieldValues) {
        // Each call appends a new row to the tax main's `categoryentryentity`, sets `taxtype` and
        // enable "1", then applies `fieldValues`, which may override either.
        return set(set(taxMain.getDynamicObjectCollection("categoryentryentity").addNew(), "taxtype", taxType, "enable", "1"), fieldValues);
    }

    static DynamicObject entry(DynamicObject taxMain, String entry, Object... fieldValues) {
        return set(taxMain.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    MQBroker.Delivery publish(String queue, List<Long> ids, String more) {
        // The message is built by hand and `more` is pasted raw before the closing brace, so it
        // must start with a comma: with org pk 5, ids [1,2] and `more` ",\"x\":1" the text is
        // {"orgId":"5","pkIds":[1,2],"x":1}.
        return MQBroker.publish(queue, "{\"orgId\":\"" + org.getPkValue() + "\",\"pkIds\":" + JsonUtil.toJson(ids) + more + "}");
    }

    static String status(long id) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, "tctb_taxtype_verify");
        // Joins the two status fields with a slash, so a fresh `verify` record reads
        // "comparing/undo".
        return obj.getString("comparestatus") + "/" + obj.getString("updatestatus");
    }

    static DynamicObject reload(DynamicObject obj) {
        // Reloads by primary key and entity name, so assertions see what was stored rather than
        // the object held in memory.
        return BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDynamicObjectType().getName());
    }
}
