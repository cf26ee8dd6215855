// Stand-in for the platform's filter builder (kd.bos); not the platform itself.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Turns a filter condition on an entity into a query filter: every row must hold. */
public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = QFilter.of("1 = 1");
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String op = null;
            for (CompareTypeEnum type : CompareTypeEnum.values()) {
                if (type.getId().equals(row.getCompareType())) {
                    op = type.getOperator();
                }
            }
            if (op == null) {
                throw new IllegalArgumentException("unknown compare type " + row.getCompareType());
            }
            Object value = row.getValue().isEmpty() ? null : row.getValue().get(0).getValue();
            qFilter.and(new QFilter(row.getFieldName(), op, value));
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
