// Stand-in for the platform's biz-app registry (kd.bos); not the platform itself.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The business apps deployed, read from the biz-app table (bos_devportal_bizapp). */
public class BizAppServiceHelp {
    private static final String BIZAPP = "bos_devportal_bizapp";

    private BizAppServiceHelp() {
    }

    public static DynamicObjectCollection getAllBizApps() {
        return QueryServiceHelper.query(BIZAPP, "id,number", null);
    }

    /** The app's id, or null when no app has that number. */
    public static String getAppIdByAppNumber(String number) {
        DynamicObject app = QueryServiceHelper.queryOne(BIZAPP, "id", new QFilter[]{new QFilter("number", "=", number)});
        return app == null ? null : app.getString("id");
    }
}
