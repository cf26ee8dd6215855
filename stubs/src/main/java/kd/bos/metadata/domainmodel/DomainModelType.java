// Stand-in for the platform's domain model types (kd.bos); not the platform itself.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean designMeta) {
        return new DomainModelType(name);
    }
}
