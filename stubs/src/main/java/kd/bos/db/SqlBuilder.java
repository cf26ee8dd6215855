// Stand-in for the platform's SQL builder (kd.bos); not the platform itself.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** SQL text with its parameters; {@code appendIn} adds {@code field in (?, ...)}. */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        if (values == null || values.length == 0) {
            sql.append(" 1 = 0 ");
            return this;
        }
        sql.append(' ').append(field).append(" in (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(") ");
        Collections.addAll(params, values);
        return this;
    }

    public SqlBuilder appendIn(String field, List<?> values) {
        return appendIn(field, values == null ? null : values.toArray());
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
