package kd.taxc.tctb.business.enums.szyh;

/**
 * Maps a city maintenance and construction tax item (zspm number) to the card's orgplace: 1 city,
 * 2 county town, 3 elsewhere.
 */
public enum FjsfPlaceMappingenum {

    CITY_ZZS("101090101", "1"),

    CITY_XFS("101090102", "1"),

    TOWN_ZZS("101090201", "2"),

    TOWN_XFS("101090202", "2"),

    OTHER_ZZS("101090301", "3"),

    OTHER_XFS("101090302", "3");

    private String zspm;

    private String orgplace;

    FjsfPlaceMappingenum(String zspm, String orgplace) {
        this.zspm = zspm;
        this.orgplace = orgplace;
    }

    public String getZspm() {
        return zspm;
    }

    public String getOrgplace() {
        return orgplace;
    }

    /**
     * Returns "" when the zspm number is unknown or null.
     */
    public static String getOrgplaceByzspm(String zspm) {
        for (FjsfPlaceMappingenum value : FjsfPlaceMappingenum.values()) {
            if (value.getZspm().equals(zspm)) {
                return value.getOrgplace();
            }
        }
        return "";
    }
}
