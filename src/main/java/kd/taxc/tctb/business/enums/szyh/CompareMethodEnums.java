/*
 * Maps a tax-category key to the name of a comparison method. A linear scan over the constants
 * returns the first name whose key equals the argument, or null when none does.
 */
package kd.taxc.tctb.business.enums.szyh;

public enum CompareMethodEnums {

    ZZS("zzs","compareDataForZzs"),

    YHS("yhs","compareDataForYhs"),

    /**
     * The key is "fjsf", not the constant name, and lookups use the key.
     */
    FJS("fjsf","compareDataForFjsf"),

    QTSF("qtsf","compareDataForQtsf"),

    XFS("xfs","compareDataForXfs"),

    QYSDS("qysds","compareDataForQysds"),

    CWBB("cwbb","compareDataForCwbb");

    private String key;

    private String methodName;

    CompareMethodEnums(String key,String methodName){
        this.key = key;
        this.methodName = methodName;
    }

    public String getKey() {
        return key;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * An unknown or null key returns null, so callers must check before using the name.
     */
    public static String getMethodNameByKey(String Key) {
        for (CompareMethodEnums value : CompareMethodEnums.values()) {
            if (value.getKey().equals(Key)) {
                return value.getMethodName();
            }
        }
        return null;
    }
}
