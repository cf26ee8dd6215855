package kd.taxc.tctb.business.taxmain.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.json.JsonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Versions of a tax main's tax type cards.
 */
public class TaxVersionUtil {

    private static final String TAX_MAIN = "tctb_tax_main";
    private static final String TAX_VERSION = "tctb_tax_version";
    /** The detail entries that belong to a tax type's card. */
    private static final Map<String, String> DETAIL_ENTRIES = Map.of("xfs", "xfsentity", "yhs", "yhsentity", "qtsf", "qtsfentity");

    /**
     * Saves, for each of the comma-separated tax types, a new version of the tax main's card of that
     * type with its detail entries as they are stored now. An empty list saves nothing.
     */
    public static void saveTsateTaxLastVersion(String taxTypes, Long taxMainId) {
        if (StringUtils.isBlank(taxTypes)) {
            return;
        }
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(taxMainId, TAX_MAIN);
        List<DynamicObject> versions = new ArrayList<>();
        for (String taxType : taxTypes.split(",")) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("categoryentryentity", taxMain.getDynamicObjectCollection("categoryentryentity").stream()
                    .filter(card -> taxType.equals(card.getString("taxtype"))).map(TaxVersionUtil::toMap).collect(Collectors.toList()));
            if (DETAIL_ENTRIES.containsKey(taxType)) {
                String entry = DETAIL_ENTRIES.get(taxType);
                content.put(entry, taxMain.getDynamicObjectCollection(entry).stream().map(TaxVersionUtil::toMap).collect(Collectors.toList()));
            }
            DynamicObject[] last = BusinessDataServiceHelper.load(TAX_VERSION, "ver",
                    new QFilter[]{new QFilter("taxmain", "=", taxMainId).and("taxtype", "=", taxType)}, "ver desc", 1);
            DynamicObject version = BusinessDataServiceHelper.newDynamicObject(TAX_VERSION);
            version.set("taxmain", taxMainId);
            version.set("org", taxMain.get("orgid"));
            version.set("taxtype", taxType);
            version.set("ver", last.length == 0 ? 1 : last[0].getInt("ver") + 1);
            version.set("modifydate", new Date());
            version.set("content", JsonUtil.toJson(content));
            versions.add(version);
        }
        SaveServiceHelper.save(versions.toArray(new DynamicObject[0]));
    }

    /** The row's values by field name: a reference as its id, a collection as its rows. */
    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).stream().map(TaxVersionUtil::toMap).collect(Collectors.toList());
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            map.put(property.getName(), value);
        }
        return map;
    }
}
