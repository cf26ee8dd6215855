// Stand-in for the platform's metadata store (kd.bos); not the platform itself.
package kd.bos.orm.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.entity.MainEntityType;

/**
 * Reads entity schema files from the classpath: {@code schema/<entity>.entity}, one field a line as
 * {@code name kind [entity] [col=column] [table=table] [label=display name]}, entry fields indented
 * under their entry, {@code @table name} for a table other than {@code t_<entity>}.
 */
public final class Schema {
    private static final String DIR = "schema";
    private static final String EXT = ".entity";
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Schema() {
    }

    public static MainEntityType get(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            type = read(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    /** Names of every entity whose schema file is on the classpath. */
    public static List<String> allEntities() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = loader().getResources(DIR);
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        addName(names, f.getName());
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(DIR + "/")) {
                            addName(names, n.substring(DIR.length() + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the schema files", e);
        }
        return new ArrayList<>(names);
    }

    private static void addName(TreeSet<String> names, String file) {
        if (file.endsWith(EXT)) {
            names.add(file.substring(0, file.length() - EXT.length()));
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl == null ? Schema.class.getClassLoader() : cl;
    }

    private static MainEntityType read(String entity) {
        InputStream in = loader().getResourceAsStream(DIR + "/" + entity + EXT);
        if (in == null) {
            throw new IllegalArgumentException("no schema for entity " + entity);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MainEntityType type = new MainEntityType(entity);
        type.setAlias("t_" + entity);
        type.addProperty(new DynamicProperty("id", Kind.LONG, "fid", null, null));
        int[] pos = {0};
        if (!lines.isEmpty() && lines.get(0).trim().startsWith("@table")) {
            type.setAlias(lines.get(0).trim().substring(6).trim());
            pos[0] = 1;
        }
        readFields(type, lines, pos, 0);
        return type;
    }

    private static void readFields(DynamicObjectType type, List<String> lines, int[] pos, int indent) {
        while (pos[0] < lines.size()) {
            String line = lines.get(pos[0]);
            int lineIndent = line.length() - line.replaceAll("^\\s+", "").length();
            if (lineIndent < indent) {
                return;
            }
            pos[0]++;
            String text = line.trim();
            String label = null;
            int labelAt = text.indexOf(" label=");
            if (labelAt >= 0) {
                label = text.substring(labelAt + 7).trim();
                text = text.substring(0, labelAt);
            }
            String[] parts = text.split("\\s+");
            String name = parts[0];
            Kind kind = Kind.valueOf(parts[1].toUpperCase());
            String ref = null;
            String column = "f" + name;
            String table = null;
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].startsWith("col=")) {
                    column = parts[i].substring(4);
                } else if (parts[i].startsWith("table=")) {
                    table = parts[i].substring(6);
                } else {
                    ref = parts[i];
                }
            }
            DynamicProperty property = new DynamicProperty(name, kind, column, ref, label);
            if (kind == Kind.ENTRY || kind == Kind.MULREF) {
                DynamicObjectType item = new DynamicObjectType(name);
                item.setAlias(table != null ? table : type.getAlias() + "_" + name);
                if (kind == Kind.ENTRY) {
                    item.addProperty(new DynamicProperty("id", Kind.LONG, "fentryid", null, null));
                    item.addProperty(new DynamicProperty("seq", Kind.INTEGER, "fseq", null, null));
                    readFields(item, lines, pos, lineIndent + 1);
                } else {
                    item.addProperty(new DynamicProperty("id", Kind.LONG, "fpkid", null, null));
                    item.addProperty(new DynamicProperty("fbasedataid", Kind.REF, "fbasedataid", ref, null));
                }
                type.addCollection(property, item);
            } else {
                type.addProperty(property);
            }
        }
    }
}
