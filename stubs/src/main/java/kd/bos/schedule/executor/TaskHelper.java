// Stand-in for the platform's scheduler (kd.bos); not the platform itself.
package kd.bos.schedule.executor;

import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/** Control of dispatched tasks. */
public class TaskHelper {
    private TaskHelper() {
    }

    /**
     * Aborts a task that has not ended (a SCHEDULED one never runs; a RUNNING one stays ABORTED when
     * its class returns); an unknown or ended task cannot be stopped.
     */
    public static void stop(String taskId) {
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        if (task == null) {
            throw new KDException("no task " + taskId);
        }
        synchronized (task) {
            if (!"SCHEDULED".equals(task.getStatus()) && !"RUNNING".equals(task.getStatus())) {
                throw new KDException("task " + taskId + " has already ended: " + task.getStatus());
            }
            task.setStatus("ABORTED");
            task.setEndTime(System.currentTimeMillis());
        }
    }
}
