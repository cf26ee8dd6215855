// Stand-in for the platform's filter expression reader (kd.bos); not the platform itself.
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Reads a filter expression, such as {@code QFilter.toString()} writes, back into a QFilter:
 * {@code property op value} conditions joined by AND and OR, parentheses, quoted strings, numbers,
 * lists, {@code ?} parameters.
 */
public final class FilterParser {
    private final String text;
    private final Object[] params;
    private int pos;
    private int param;

    private FilterParser(String text, Object[] params) {
        this.text = text;
        this.params = params == null ? new Object[0] : params;
    }

    public static QFilter parse(String expression, Object... params) {
        FilterParser parser = new FilterParser(expression, params);
        QFilter filter = parser.or();
        parser.skip();
        if (parser.pos < parser.text.length()) {
            throw parser.error();
        }
        return filter;
    }

    private QFilter or() {
        QFilter left = and();
        while (word("or")) {
            QFilter right = and();
            left = new QFilter("1", "=", 1).and(left).or(right);
        }
        return left;
    }

    private QFilter and() {
        QFilter left = atom();
        while (word("and")) {
            left = new QFilter("1", "=", 1).and(left).and(atom());
        }
        return left;
    }

    private QFilter atom() {
        skip();
        if (peek('(')) {
            pos++;
            QFilter inner = or();
            expect(')');
            return inner;
        }
        String property = token();
        if (word("is")) {
            boolean not = word("not");
            if (!word("null")) {
                throw error();
            }
            return new QFilter(property, not ? "is not null" : "is null", null);
        }
        if (word("not")) {
            if (word("in")) {
                return new QFilter(property, "not in", list());
            }
            if (word("like")) {
                return new QFilter(property, "not like", value());
            }
            throw error();
        }
        if (word("in")) {
            return new QFilter(property, "in", list());
        }
        if (word("like")) {
            return new QFilter(property, "like", value());
        }
        skip();
        String op = null;
        for (String candidate : new String[]{"!=", "<>", ">=", "<=", "=", ">", "<"}) {
            if (text.startsWith(candidate, pos)) {
                op = candidate;
                pos += candidate.length();
                break;
            }
        }
        if (op == null) {
            throw error();
        }
        return new QFilter(property, op, value());
    }

    private Object list() {
        skip();
        if (peek('?')) {
            pos++;
            return params[param++];
        }
        expect('(');
        List<Object> items = new ArrayList<>();
        skip();
        if (peek(')')) {
            pos++;
            return items;
        }
        do {
            items.add(value());
            skip();
        } while (peek(',') && pos++ >= 0);
        expect(')');
        return items;
    }

    private Object value() {
        skip();
        if (peek('?')) {
            pos++;
            return params[param++];
        }
        if (peek('\'')) {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw error();
                }
                char c = text.charAt(pos++);
                if (c == '\'') {
                    if (peek('\'')) {
                        sb.append('\'');
                        pos++;
                    } else {
                        return sb.toString();
                    }
                } else {
                    sb.append(c);
                }
            }
        }
        String word = token();
        if ("null".equalsIgnoreCase(word)) {
            return null;
        }
        if ("true".equalsIgnoreCase(word) || "false".equalsIgnoreCase(word)) {
            return Boolean.valueOf(word);
        }
        BigDecimal number = new BigDecimal(word);
        return number.scale() <= 0 && number.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0 ? (Object) number.longValue() : number;
    }

    private String token() {
        skip();
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error();
        }
        return text.substring(start, pos);
    }

    private boolean word(String word) {
        skip();
        int end = pos + word.length();
        if (text.regionMatches(true, pos, word, 0, word.length())
                && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skip();
        if (!peek(c)) {
            throw error();
        }
        pos++;
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("cannot read filter at " + pos + ": " + text);
    }
}
