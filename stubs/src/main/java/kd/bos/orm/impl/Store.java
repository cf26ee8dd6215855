// Stand-in for the platform's database and ORM store (kd.bos); not the platform itself.
package kd.bos.orm.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;

/**
 * One in-memory H2 database for every route. On first use it makes a table for each entity of the
 * schema files (entry and multi-reference rows in tables of their own, keyed to their parent by
 * {@code fid}); each thread works on its own connection.
 */
public final class Store {
    private static final String URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();
    private static volatile boolean created;

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** This thread's connection to the database, made (with the schema's tables) on first use. */
    public static Connection connection() {
        try {
            Connection c = CONNECTION.get();
            if (c == null || c.isClosed()) {
                c = DriverManager.getConnection(URL, "sa", "");
                CONNECTION.set(c);
                createTables(c);
            }
            return c;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void createTables(Connection c) throws SQLException {
        if (created) {
            return;
        }
        try (Statement st = c.createStatement()) {
            for (String entity : Schema.allEntities()) {
                createTable(st, Schema.get(entity), true);
            }
        }
        created = true;
    }

    private static void createTable(Statement st, DynamicObjectType type, boolean main) throws SQLException {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(type.getAlias()).append(" (");
        List<String> columns = new ArrayList<>();
        if (!main) {
            columns.add("fid bigint");
        }
        for (DynamicProperty p : type.getProperties()) {
            if (p.isCollection()) {
                createTable(st, p.getItemType(), false);
            } else {
                String pk = "id".equals(p.getName()) ? " primary key" : "";
                columns.add(p.getAlias() + " " + sqlType(p.getKind()) + pk);
            }
        }
        st.execute(sql.append(String.join(", ", columns)).append(")").toString());
    }

    private static String sqlType(Kind kind) {
        switch (kind) {
            case INTEGER: return "int";
            case LONG:
            case REF: return "bigint";
            case DECIMAL: return "decimal(30,10)";
            case DATE: return "timestamp";
            case BOOLEAN: return "char(1)";
            default: return "varchar";
        }
    }

    /** Empties every table; for tests that need a clean database. */
    public static void clear() {
        try (Statement st = connection().createStatement()) {
            st.execute("set referential_integrity false");
            try (ResultSet rs = connection().getMetaData().getTables(null, "PUBLIC", "%", new String[]{"TABLE"})) {
                List<String> tables = new ArrayList<>();
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
                for (String table : tables) {
                    st.execute("truncate table " + table);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DynamicObject loadById(String entity, Object id) {
        List<DynamicObject> list = select(entity, " where " + idColumn(entity) + " = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<DynamicObject> loadAll(String entity) {
        return select(entity, " order by " + idColumn(entity));
    }

    /** fid, or the column an entity over another's entry rows names for its id. */
    private static String idColumn(String entity) {
        return Schema.get(entity).getProperty("id").getAlias();
    }

    private static List<DynamicObject> select(String entity, String where, Object... params) {
        DynamicObjectType type = Schema.get(entity);
        try {
            return readRows(type, "select * from " + type.getAlias() + where, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<DynamicObject> readRows(DynamicObjectType type, String sql, Object... params) throws SQLException {
        List<DynamicObject> list = new ArrayList<>();
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject obj = new DynamicObject(type);
                    for (DynamicProperty p : type.getProperties()) {
                        if (!p.isCollection()) {
                            Object v = p.getKind() == Kind.DATE ? rs.getTimestamp(p.getAlias()) : rs.getObject(p.getAlias());
                            if (v != null) {
                                obj.set(p.getName(), v);
                            }
                        }
                    }
                    list.add(obj);
                }
            }
        }
        for (DynamicObject obj : list) {
            for (DynamicProperty p : type.getProperties()) {
                if (p.isCollection()) {
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                    String order = p.getKind() == Kind.ENTRY ? " order by fseq, fentryid" : " order by fpkid";
                    rows.addAll(readRows(p.getItemType(), "select * from " + p.getItemType().getAlias() + " where fid = ?" + order,
                            obj.getPkValue()));
                }
            }
        }
        return list;
    }

    /** Inserts or updates each object with its entries, giving new objects and rows their ids. */
    public static void save(DynamicObject obj) {
        try {
            writeRow(obj, obj.getDynamicObjectType(), null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the row as the given type, the type of the entry or multi-reference that holds it. */
    private static void writeRow(DynamicObject obj, DynamicObjectType type, Object parentId) throws SQLException {
        if (Values.toLong(obj.getPkValue()) == null || Values.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", newId());
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (parentId != null) {
            columns.add("fid");
            values.add(parentId);
        }
        for (DynamicProperty p : type.getProperties()) {
            if (!p.isCollection()) {
                columns.add(p.getAlias());
                values.add(columnValue(obj, p));
            }
        }
        String key = type.getProperty("id").getAlias();
        String marks = String.join(",", java.util.Collections.nCopies(columns.size(), "?"));
        execute("merge into " + type.getAlias() + " (" + String.join(",", columns) + ") key(" + key + ") values (" + marks + ")",
                values.toArray());
        for (DynamicProperty p : type.getProperties()) {
            if (p.isCollection()) {
                execute("delete from " + p.getItemType().getAlias() + " where fid = ?", obj.getPkValue());
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : rows) {
                    writeRow(row, p.getItemType(), obj.getPkValue());
                }
            }
        }
    }

    private static Object columnValue(DynamicObject obj, DynamicProperty p) {
        if (p.getKind() == Kind.REF) {
            Long id = obj.refId(p.getName());
            return id == null ? 0L : id;
        }
        Object v = obj.get(p.getName());
        if (p.getKind() == Kind.BOOLEAN) {
            return Values.toBool(v) ? "1" : "0";
        }
        return v instanceof Date ? new Timestamp(((Date) v).getTime()) : v;
    }

    public static void delete(String entity, Object id) {
        DynamicObjectType type = Schema.get(entity);
        for (DynamicProperty p : type.getProperties()) {
            if (p.isCollection()) {
                execute("delete from " + p.getItemType().getAlias() + " where fid = ?", id);
            }
        }
        execute("delete from " + type.getAlias() + " where " + idColumn(entity) + " = ?", id);
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
