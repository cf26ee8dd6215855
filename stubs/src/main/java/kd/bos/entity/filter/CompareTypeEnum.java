// Stand-in for the platform's compare types (kd.bos); not the platform itself.
package kd.bos.entity.filter;

/** The compare types of filter rows, by id, with the query operator each stands for. */
public enum CompareTypeEnum {
    EQUAL("equal", "=");

    private final String id;
    private final String operator;

    CompareTypeEnum(String id, String operator) {
        this.id = id;
        this.operator = operator;
    }

    public String getId() {
        return id;
    }

    String getOperator() {
        return operator;
    }
}
