// Stand-in for the platform's resource texts (kd.bos); not the platform itself.
package kd.bos.dataentity.resource;

/** Gives the text as written, formatted with its arguments. */
public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
