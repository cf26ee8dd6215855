// Stand-in for the platform's user service (kd.bos); not the platform itself.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

/** The current user, as the request context holds it. */
public class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
