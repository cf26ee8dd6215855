// Stand-in for the platform's entity metadata (kd.bos); not the platform itself.
package kd.bos.dataentity.metadata;

import java.util.List;

public interface IDataEntityType {
    String getName();

    String getAlias();

    List<? extends IDataEntityProperty> getProperties();

    IDataEntityProperty findProperty(String name);
}
