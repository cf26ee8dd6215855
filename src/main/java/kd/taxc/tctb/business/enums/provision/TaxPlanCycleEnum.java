/*
 * Defines four plan cycles, each with a lowercase code and a localized label. The cycles can be
 * turned into combo-box items whose value is the code. Callers can build these items for a chosen
 * subset or for all four cycles.
 */
package kd.taxc.tctb.business.enums.provision;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * @Description 计提周期
 */
public enum TaxPlanCycleEnum{
    MONTH("month",new MultiLangEnumBridge("月","TaxPlanCycleEnum_0","taxc-tctb-business")),
    SEASON("season",new MultiLangEnumBridge("季","TaxPlanCycleEnum_1","taxc-tctb-business")),
    HALFYEAR("halfyear",new MultiLangEnumBridge("半年","TaxPlanCycleEnum_2","taxc-tctb-business")),
    YEAR("year",new MultiLangEnumBridge("年","TaxPlanCycleEnum_3","taxc-tctb-business")),
    ;
    private String code;
    private MultiLangEnumBridge name;
    TaxPlanCycleEnum(String code, MultiLangEnumBridge name){
        this.code=code;
        this.name=name;
    }
    public String getCode() {
        return code;
    }
    public MultiLangEnumBridge getName() {
        return name;
    }

    /**
     * Builds one ComboItem per array element, in the array's order. The label is resolved with
     * loadKDString at call time. Arrays.stream throws on a null array, so a null result from
     * TaxPlanCfgEnum.getTaxPlanCycleEnums must not be passed here.
     */
    public static List<ComboItem> getCombos(TaxPlanCycleEnum[] vs){
        return Arrays.stream(vs).map(s -> {
            return new ComboItem(new LocaleString(s.getName().loadKDString()),s.getCode());
        }).collect(Collectors.toList());

    }
    /**
     * Builds the items for the four cycles in declaration order.
     */
    public static List<ComboItem> getWholeCombos(){
        return Arrays.stream(TaxPlanCycleEnum.values()).map(s -> {
            return new ComboItem(new LocaleString(s.getName().loadKDString()),s.getCode());
        }).collect(Collectors.toList());
    }
}
