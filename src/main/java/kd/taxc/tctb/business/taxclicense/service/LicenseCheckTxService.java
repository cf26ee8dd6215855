package kd.taxc.tctb.business.taxclicense.service;

/**
 * The implementation is picked per deployment through LicenseServiceEnum.
 */
public interface LicenseCheckTxService {
    /**
     * 检查是否为造税产品
     *
     * @param group
     * @return
     */
    boolean isCheckTx(String group);

    /**
     * 检查是否能进入产品
     *
     * @param group
     * @return
     */
    boolean isCheckGroup(String group);
}
