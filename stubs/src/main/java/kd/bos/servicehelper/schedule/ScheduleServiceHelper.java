// Stand-in for the platform's scheduler service (kd.bos); not the platform itself.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Records each dispatched job as a SCHEDULED task and returns its id at once; the task class runs
 * afterwards, one task at a time, on a background thread of this process. A task whose class cannot
 * be loaded stays SCHEDULED.
 */
public class ScheduleServiceHelper {
    private static final Log LOG = LogFactory.getLog(ScheduleServiceHelper.class);
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "schedule-executor");
        thread.setDaemon(true);
        return thread;
    });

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
        long userId = job.getRunByUserId() == null ? RequestContext.get().getCurrUserId() : job.getRunByUserId();
        EXECUTOR.execute(() -> run(task, taskClass, userId, job.getParams()));
        return task.getId();
    }

    /** Runs the task class unless the task was stopped first; a stop while it runs keeps ABORTED. */
    private static void run(TaskInfo task, Class<?> taskClass, long userId, Map<String, Object> params) {
        synchronized (task) {
            if (!"SCHEDULED".equals(task.getStatus())) {
                return;
            }
            task.setStatus("RUNNING");
            task.setRunTime(System.currentTimeMillis());
        }
        String status = "COMPLETED";
        try {
            RequestContext context = RequestContext.get();
            context.setCurrUserId(userId);
            AbstractTask runner = (AbstractTask) taskClass.getDeclaredConstructor().newInstance();
            runner.execute(context, params == null ? new HashMap<>() : params);
        } catch (Exception e) {
            LOG.error("task " + task.getId() + " failed", e);
            status = "FAILED";
        }
        synchronized (task) {
            if ("RUNNING".equals(task.getStatus())) {
                if ("COMPLETED".equals(status)) {
                    task.setProgress(100);
                }
                task.setStatus(status);
                task.setEndTime(System.currentTimeMillis());
            }
        }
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
