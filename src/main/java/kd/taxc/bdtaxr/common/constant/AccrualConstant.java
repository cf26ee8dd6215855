package kd.taxc.bdtaxr.common.constant;

import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;

public class AccrualConstant {

    /** The taxation system of the Chinese mainland. */
    public static final Long TAXSYSTEM_CHINA = TaxationSysEnum.CHAIN_MAINLAND.getId();
}
