// Stand-in for the platform's domain model binder (kd.bos); not the platform itself.
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {
    private final DomainModelType type;

    public DomainModelBinder(DomainModelType type) {
        this.type = type;
    }
}
