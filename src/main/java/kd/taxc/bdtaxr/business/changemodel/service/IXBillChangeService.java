package kd.taxc.bdtaxr.business.changemodel.service;

import java.util.Map;

/**
 * The change-bill (X bill) configuration of a bill: for each entry that changes, its entity and the
 * fields holding the change type and the source row id; under "_bill" the bill's number and status
 * fields; under "_config" the class name of its log service ("logservice").
 */
public interface IXBillChangeService {

    Map<String, Map<String, String>> getXBillEntryAndOp();
}
