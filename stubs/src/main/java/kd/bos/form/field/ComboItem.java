// Stand-in for the platform's combo item (kd.bos); not the platform itself.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** One choice of a combo field: its caption and value. */
public class ComboItem {
    private final LocaleString caption;
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }
}
