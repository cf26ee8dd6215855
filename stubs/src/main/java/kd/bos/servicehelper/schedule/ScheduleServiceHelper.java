// Stand-in for the platform's scheduler service (kd.bos); not the platform itself.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Records each dispatched job as a task and runs its task class in this process, at once, when the
 * class can be loaded; a task whose class cannot be loaded stays SCHEDULED.
 */
public class ScheduleServiceHelper {
    private static final Log LOG = LogFactory.getLog(ScheduleServiceHelper.class);
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    private ScheduleServiceHelper() {
    }

    public static String dispatch(JobInfo job) {
        TaskInfo task = new TaskInfo("task-" + IDS.incrementAndGet(), System.currentTimeMillis());
        TASKS.put(task.getId(), task);
        Class<?> taskClass;
        try {
            taskClass = Class.forName(job.getTaskClassname(), true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException | RuntimeException e) {
            LOG.warn("task {} stays scheduled: cannot load {}", task.getId(), job.getTaskClassname());
            return task.getId();
        }
        task.setStatus("RUNNING");
        task.setRunTime(System.currentTimeMillis());
        try {
            RequestContext context = new RequestContext();
            context.setCurrUserId(job.getRunByUserId() == null ? RequestContext.get().getCurrUserId() : job.getRunByUserId());
            AbstractTask runner = (AbstractTask) taskClass.getDeclaredConstructor().newInstance();
            runner.execute(context, job.getParams() == null ? new HashMap<>() : job.getParams());
            task.setProgress(100);
            task.setStatus("COMPLETED");
        } catch (Exception e) {
            LOG.error("task " + task.getId() + " failed", e);
            task.setStatus("FAILED");
        }
        task.setEndTime(System.currentTimeMillis());
        return task.getId();
    }

    public static TaskInfo queryTask(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }

    /** The known tasks among the ids. */
    public static List<TaskInfo> queryTask(List<String> taskIds) {
        List<TaskInfo> tasks = new ArrayList<>();
        for (String id : taskIds) {
            TaskInfo task = queryTask(id);
            if (task != null) {
                tasks.add(task);
            }
        }
        return tasks;
    }
}
