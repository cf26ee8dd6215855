package kd.taxc.bdtaxr.business.rule.impl;

/**
 * Base of the services that read an access configuration (an entity whose entry rows say where and
 * how amounts are fetched): the entity's name and the keys of its entry fields.
 */
public abstract class AbstractAccessConfigIdentify {

    protected String accessConfigEntityName;

    protected String entryentity = "entryentity";

    protected String bizname = "bizname";

    protected String ftable = "table";

    protected String amountfield = "amountfield";

    protected String datadirection = "datadirection";

    protected String absolute = "absolute";

    protected String datatype = "datatype";

    protected String vatrate = "vatrate";

    protected String filtercondition = "filtercondition";

    protected String advancedconf = "advancedconf";

    protected String conditionjson = "conditionjson";

    protected String advancedconfjson = "advancedconfjson";
}
