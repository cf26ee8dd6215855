// Stand-in for the platform's operation options (kd.bos); not the platform itself.
package kd.bos.dataentity;

/** Named options passed with an operation. */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
