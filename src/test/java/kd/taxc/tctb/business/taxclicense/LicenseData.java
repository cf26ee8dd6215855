package kd.taxc.tctb.business.taxclicense;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.set;

import kd.taxc.tctb.business.OrmData;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;

/** Data saved through the ORM for the licence tests: taxation systems 1 and 2, licence groups 38 and 34. */
public final class LicenseData {

    private LicenseData() {
    }

    public static void reset() {
        Store.clear();
        OrmData.save("bastax_taxationsys", "id", 1L, "number", "CHN", "name", "China");
        OrmData.save("bastax_taxationsys", "id", 2L, "number", "SGP", "name", "Singapore");
        OrmData.save("tctb_license_group", "id", 38L, "number", "TAXB");
        OrmData.save("tctb_license_group", "id", 34L, "number", "PRO_TAXB");
    }

    /** An org and its tax org (same id, a taxpayer), one entry per taxation system and code pair. */
    public static long taxOrg(String code, Object... taxsysAndCodes) {
        long id = (Long) OrmData.save("bos_org", "number", code, "name", code).getPkValue();
        DynamicObject taxOrg = obj("bastax_taxorg", "id", id, "number", code, "unifiedsocialcode", code, "istaxpayer", true);
        for (int i = 0; i < taxsysAndCodes.length; i += 2) {
            set(taxOrg.getDynamicObjectCollection("entryentity").addNew(),
                    "entry_taxationsys", taxsysAndCodes[i], "entry_unifiedsocialcode", taxsysAndCodes[i + 1]);
        }
        OrmData.save(taxOrg);
        return id;
    }

    public static DynamicObject license(long org, long group, String ver, long taxsys, String code, String status) {
        return OrmData.save("tctb_license_from", "orgid", org, "group", group, "ver", ver, "taxsys", taxsys,
                "unifiedsocialcode", code, "licensestatus", status);
    }

    /** A licence application bill; each entry is org, taxation system, licence id, apply status. */
    public static DynamicObject apply(String billStatus, Object... entries) {
        DynamicObject bill = obj("tctb_license_apply", "billno", "AP" + Store.newId(), "billstatus", billStatus);
        for (int i = 0; i < entries.length; i += 4) {
            set(bill.getDynamicObjectCollection("entryentity").addNew(), "org", entries[i], "taxsys", entries[i + 1],
                    "group", 38L, "licenseid", entries[i + 2], "applystatus", entries[i + 3]);
        }
        return OrmData.save(bill);
    }
}
