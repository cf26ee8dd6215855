/*
 * Maps a tax-category key to the name of a conversion method, using the same keys as
 * CompareMethodEnums. The lookup scans the constants and returns null for an unmatched key.
 */
package kd.taxc.tctb.business.enums.szyh;

public enum CovertMethodEnums {

    ZZS("zzs","convertDataForZzs"),

    YHS("yhs","convertDataForYhs"),

    /**
     * The key "fjsf" differs from the constant name.
     */
    FJS("fjsf","convertDataForFjsf"),

    QTSF("qtsf","convertDataForQtsf"),

    XFS("xfs","convertDataForXfs"),

    CWBB("cwbb","convertDataForCwbb"),

    QYSDS("qysds","convertDataForQysds");

    private String key;

    private String methodName;

    CovertMethodEnums(String key, String methodName){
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
     * The keys are unique, so declaration order does not affect the result. A null or unknown key
     * yields null.
     */
    public static String getMethodNameByKey(String Key) {
        for (CovertMethodEnums value : CovertMethodEnums.values()) {
            if (value.getKey().equals(Key)) {
                return value.getMethodName();
            }
        }
        return null;
    }
}
