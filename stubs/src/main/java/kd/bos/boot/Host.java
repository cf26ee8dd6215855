// Stand-in for the platform host that loads the module; not the platform itself.
package kd.bos.boot;

import kd.bos.orm.impl.Schema;
import kd.bos.orm.impl.Store;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The start example: does the platform's part for the module on the classpath and prints what
 * happened.
 */
public class Host {
    private static final String DISPATCH_TASK = "kd.taxc.tctb.business.task.SubtaskDispatchTask";

    public static void main(String[] args) {
        Store.connection();
        System.out.println("platform stand-in ready: database open, " + Schema.allEntities().size() + " entities");

        JobInfo job = new JobInfo();
        job.setAppId("tctb");
        job.setJobType(JobType.BIZ);
        job.setName("SubtaskDispatchTask");
        job.setTaskClassname(DISPATCH_TASK);
        String taskId = ScheduleServiceHelper.dispatch(job);
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        System.out.println("scheduler ran " + job.getTaskClassname() + " as task " + taskId + ": " + task.getStatus());
    }
}
