// Stand-in for the platform's database routes (kd.bos); not the platform itself.
package kd.bos.db;

/** A named database; in the stand-in every route reaches the same in-memory database. */
public class DBRoute {
    public static final DBRoute meta = new DBRoute("meta");

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
