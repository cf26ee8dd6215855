package kd.taxc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * A display text of an enum constant with its resource key, read in the current language.
 */
public class MultiLangEnumBridge {

    private final String defaultText;

    private final String resourceKey;

    private final String projectName;

    public MultiLangEnumBridge(String defaultText, String resourceKey, String projectName) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.projectName = projectName;
    }

    public String getDescription() {
        return ResManager.loadKDString(defaultText, resourceKey, projectName);
    }
}
