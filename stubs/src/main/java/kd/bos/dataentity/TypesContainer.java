// Stand-in for the platform's type container (kd.bos); not the platform itself.
package kd.bos.dataentity;

/** Makes instances of classes named by their full name. */
public class TypesContainer {
    private TypesContainer() {
    }

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
