package kd.taxc.tctb.business.provision;

import static kd.taxc.tctb.business.OrmData.obj;
import static kd.taxc.tctb.business.OrmData.save;
import static kd.taxc.tctb.business.OrmData.set;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** Data saved through the ORM for the provision and share plan tests. */
public final class Fixture {
    public DynamicObject sys = save("bastax_taxationsys", "id", 1L, "number", "CHN");
    public DynamicObject zzs = save("bd_taxcategory", "id", 1L, "number", "001");
    public DynamicObject qysds = save("bd_taxcategory", "number", "002");
    public DynamicObject o1 = save("bos_org", "number", "O1");
    public DynamicObject o2 = save("bos_org", "number", "O2");

    /** A date written yyyy-MM-dd, or yyyy-MM-dd HH:mm; null stays null. */
    public static Date date(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An enabled plan of CHN with the use, category and period given. */
    public DynamicObject plan(String number, String planuse, DynamicObject taxtype, String start, String end, Object... more) {
        return save(set(obj("tctb_jtfa", "number", number, "enable", "1", "taxsystem", sys, "taxtype", taxtype,
                "planuse", planuse, "startdate", date(start), "enddate", date(end)), more));
    }

    /** A share plan (tctb_jtfa_shareplan or tctb_jtgz_shareplan) of one org and the rules. */
    public static DynamicObject share(String entity, String number, String enable, DynamicObject org, DynamicObject... rules) {
        DynamicObject share = obj(entity, "number", number, "enable", enable);
        share.getDynamicObjectCollection("orgentity").addNew().set("org", org);
        for (DynamicObject rule : rules) {
            share.getDynamicObjectCollection("ruleentity").addNew().set("rule", rule);
        }
        return save(share);
    }
}
