// Stand-in for the platform's query filter (kd.bos); not the platform itself.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.FilterParser;
import kd.bos.orm.impl.Values;

/**
 * A condition {@code property op value}, with {@code and}/{@code or} conditions chained to it and
 * applied left to right. {@code and} and {@code or} change this filter and return it.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public static QFilter of(String expression, Object... params) {
        return FilterParser.parse(expression, params);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            chain.add(new Object[]{"AND", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            chain.add(new Object[]{"OR", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property this filter and its chain name. */
    public List<String> properties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        for (Object[] link : chain) {
            names.addAll(((QFilter) link[1]).properties());
        }
        return names;
    }

    /** Whether the values that {@code resolver} gives for each property meet this filter. */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = testSelf(resolver.apply(property));
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(resolver);
            result = "AND".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(List<Object> found) {
        switch (cp) {
            case "is null":
                return found.stream().anyMatch(v -> v == null);
            case "is not null":
                return found.stream().anyMatch(v -> v != null);
            case "in":
                return found.stream().anyMatch(v -> v != null && items().stream().anyMatch(i -> equal(v, i)));
            case "not in":
                return found.stream().anyMatch(v -> v != null && items().stream().noneMatch(i -> equal(v, i)));
            case "like":
                return found.stream().anyMatch(v -> v != null && like(v));
            case "not like":
                return found.stream().anyMatch(v -> v != null && !like(v));
            case "=":
                // An empty reference is 0 in the database, so "= 0" finds it.
                return value == null ? testSelfNull(found) : found.stream().anyMatch(v -> v != null ? equal(v, value) : isZero(value));
            case "!=":
            case "<>":
                return value == null ? found.stream().anyMatch(v -> v != null) : found.stream().anyMatch(v -> v == null || !equal(v, value));
            case ">":
                return found.stream().anyMatch(v -> v != null && value != null && Values.compare(v, value) > 0);
            case ">=":
                return found.stream().anyMatch(v -> v != null && value != null && Values.compare(v, value) >= 0);
            case "<":
                return found.stream().anyMatch(v -> v != null && value != null && Values.compare(v, value) < 0);
            case "<=":
                return found.stream().anyMatch(v -> v != null && value != null && Values.compare(v, value) <= 0);
            default:
                throw new IllegalArgumentException("unknown compare operator " + cp);
        }
    }

    private boolean testSelfNull(List<Object> found) {
        return found.stream().anyMatch(v -> v == null);
    }

    private static boolean isZero(Object value) {
        return value instanceof Number && ((Number) value).doubleValue() == 0;
    }

    private static boolean equal(Object a, Object b) {
        try {
            return Values.compare(a, b) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean like(Object v) {
        String regex = Arrays.stream(String.valueOf(value).split("%", -1))
                .map(part -> Arrays.stream(part.split("_", -1)).map(Pattern::quote).reduce((x, y) -> x + "." + y).orElse(""))
                .reduce((x, y) -> x + ".*" + y).orElse("");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(Values.toStr(v)).matches();
    }

    private List<Object> items() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    @Override
    public String toString() {
        String text;
        if (cp.startsWith("is ")) {
            text = property + " " + cp;
        } else if (value == null && "=".equals(cp)) {
            text = property + " is null";
        } else if (cp.endsWith("in")) {
            List<String> parts = new ArrayList<>();
            items().forEach(i -> parts.add(literal(i)));
            text = property + " " + cp + " (" + String.join(",", parts) + ")";
        } else {
            text = property + " " + cp + " " + literal(value);
        }
        for (Object[] link : chain) {
            text = "(" + text + ") " + link[0] + " (" + link[1] + ")";
        }
        return text;
    }

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number || v instanceof Boolean) {
            return Values.toStr(v);
        }
        if (v instanceof Date) {
            return "'" + Values.toStr(v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
