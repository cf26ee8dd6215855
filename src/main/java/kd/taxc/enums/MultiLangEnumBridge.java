package kd.taxc.enums;

/**
 * A display text of an enum constant with its resource key, read in the current language.
 */
public class MultiLangEnumBridge extends kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge {

    public MultiLangEnumBridge(String defaultText, String resourceKey, String projectName) {
        super(defaultText, resourceKey, projectName);
    }

    public String getDescription() {
        return loadKDString();
    }
}
