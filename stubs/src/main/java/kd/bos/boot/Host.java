// Stand-in for the platform host that loads the module; not the platform itself.
package kd.bos.boot;

import kd.bos.orm.impl.Schema;
import kd.bos.orm.impl.Store;

/**
 * The start example: does the platform's part for the module on the classpath and prints what
 * happened.
 */
public class Host {
    public static void main(String[] args) {
        Store.connection();
        System.out.println("platform stand-in ready: database open, " + Schema.allEntities().size() + " entities");
    }
}
