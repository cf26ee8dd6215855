// Stand-in for the platform's data set (kd.bos); not the platform itself.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Rows read once, front to back; {@code copy} and {@code filter} give new data sets. */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows.subList(next, rows.size())));
    }

    /** The rows left that meet a filter expression, such as {@code QFilter.toString()} gives. */
    public DataSet filter(String expression) {
        QFilter filter = QFilter.of(expression);
        List<Row> kept = new ArrayList<>();
        for (Row row : copy()) {
            if (filter.test(row::values)) {
                kept.add(row);
            }
        }
        return new DataSet(kept);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
