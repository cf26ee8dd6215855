/*
 * Answers both license-check questions with true for every version string, null included, without
 * reading it.
 */
package kd.taxc.tctb.business.taxclicense.service.impl;

import kd.taxc.tctb.business.taxclicense.service.LicenseCheckTxService;

public class LicenseCheckTxServiceImpl implements LicenseCheckTxService {
    @Override
    public boolean isCheckTx(String ver) {
//        不校验
        return true;
    }

    @Override
    public boolean isCheckGroup(String ver) {
//        不校验
        return true;
    }
}
