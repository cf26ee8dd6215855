/*
 * Tests the task monitor: parent rows for scheduler tasks, sub-task detail rows, and the scheduler
 * callback that closes a row. It also covers dispatching rows to the scheduler, rolling children
 * up into the parent, stopping them, and the scheduled dispatcher that sends due rows per branch.
 * Three task classes give the scheduler a run that records its parameters, a run that throws, and
 * a run that closes its own row once a gate opens. The tests dispatch real scheduler jobs that run
 * on their own threads and wait for them with await. Dispatching the MISSING class name yields a
 * scheduler task that stays unfinished.
 */
package kd.taxc.tctb.business.task;

import static kd.taxc.tctb.business.OrmData.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class TaskTest {
    /**
     * Holds the parameter maps of every Ok run, in run order. The field is static because the
     * scheduler makes its own task instances from the class name. setUp clears it before each
     * test.
     */
    private static final List<Map<String, Object>> RUNS = new ArrayList<>();
    private static final String MISSING = "no.such.Task";
    /**
     * The gate stays shut until the third part of the dispatch test, and once counted down it
     * stays open for the rest of the run.
     */
    private static final CountDownLatch GATE = new CountDownLatch(1);

    public static class Ok extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> map) {
            // Keeps the map so tests can assert which parameters a dispatched row hands to its
            // task.
            RUNS.add(map);
        }
    }

    public static class Boom extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> map) {
            // Lets a test dispatch a row whose task fails, so that no run is recorded for it.
            throw new IllegalStateException("boom");
        }
    }

    /** Closes its own detail row, as a finished task does, once the test opens the gate. */
    public static class Closes extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> map) {
            try {
                // The timed wait returns after 5 s even if the gate never opens, so the task still
                // ends.
                GATE.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The dispatcher passes the row id as taskSerialNumber. The row's stored taskid is
            // read back so the callback names the task the dispatcher recorded.
            Long id = (Long) map.get("taskSerialNumber");
            new TaskUpdateService().handlerTaskDetailInfo(Map.of("success", "true"), detail(id).getString("taskid"), id);
        }
    }

    private final TaskUpdateService service = new TaskUpdateService();
    private DynamicObject user;
    /**
     * This counter feeds createdate. Each subTask gets one second more since the epoch, which
     * gives rows a fixed creation order. JUnit's new instance per test starts the counter at 0.
     */
    private long created;

    @BeforeEach
    void setUp() {
        Store.clear();
        RUNS.clear();
        user = save("bos_user", "number", "u1");
    }


    /**
     * Dispatches one job and, except for MISSING, waits for it, so the returned task's status is
     * final. MISSING's id comes back at once, for a task that stays unfinished.
     */
    private static String run(String taskClass) {
        JobInfo job = new JobInfo();
        job.setTaskClassname(taskClass);
        String taskId = ScheduleServiceHelper.dispatch(job);
        return MISSING.equals(taskClass) ? taskId : await(taskId);
    }

    /** Waits (at most 10 s) until the scheduler has ended the task, which runs on its own thread. */
    private static String await(String taskId) {
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 10 ms. After the deadline it returns anyway and leaves any wrong status to
        // the test's assertions.
        while (Arrays.asList("SCHEDULED", "RUNNING").contains(ScheduleServiceHelper.queryTask(taskId).getStatus())
                && System.currentTimeMillis() < deadline) {
            LockSupport.parkNanos(10_000_000L);
        }
        return taskId;
    }

    private static DynamicObject detail(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "tctb_task_monitor_detail");
    }

    private static DynamicObject parent(String taskId) {
        return BusinessDataServiceHelper.loadSingle("tctb_task_monitor", "id", new QFilter[]{new QFilter("taskid", "=", taskId)});
    }

    /** A sub-task of the parent, created through saveSubTask, with the given scheduler task and status. */
    private DynamicObject subTask(String parentId, String taskdefine, String taskClass, String taskId, String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskdefineId", taskdefine);
        params.put("taskClassName", taskClass);
        params.put("operater", user.getPkValue());
        // saveSubTask builds the row without saving it, so the test sets the remaining fields and
        // saves the row once.
        DynamicObject sub = service.saveSubTask(params, parentId, Store.newId(), new HashMap<>());
        sub.set("taskid", taskId);
        sub.set("status", status);
        // An expire_time one second in the past means the row's lease has already run out, so
        // dispatchers may take it.
        sub.set("expire_time", new Date(System.currentTimeMillis() - 1000));
        sub.set("createdate", new Date(1000L * ++created));
        SaveServiceHelper.save(new DynamicObject[]{sub});
        return sub;
    }

    @Test
    void recordsParentAndSubTasksAndTheSchedulerCallback() {
        String parentTaskId = run(Ok.class.getName());
        Map<String, Object> params = new HashMap<>();
        params.put("taskdefineId", "defA");
        params.put("operater", user.getPkValue());
        // The parent row takes its dispatch time and start time from the scheduler's record of the
        // task.
        service.saveParentTask(params, parentTaskId, "manual");
        DynamicObject parent = parent(parentTaskId);
        TaskInfo info = ScheduleServiceHelper.queryTask(parentTaskId);
        assertEquals("SCHEDULED", parent.getString("status"));
        assertEquals(parentTaskId, parent.getString("taskid"));
        assertEquals("defA", parent.getString("taskdefine"));
        assertEquals(new Date(info.getDispachTime()), parent.getDate("dispatchtime"));
        assertEquals(new Date(info.getRunTime()), parent.getDate("starttime"));

        Map<String, Object> business = new HashMap<>();
        business.put("appid", "tsate");
        business.put("period", "2024-01");
        // appid in params goes to taskappid. appid in businessParams is looked up in apps and
        // gives the row's appid: tsate becomes app-sate.
        params.put("appid", "tcvat");
        // A null operater is expected to be stored as user id 0.
        params.put("operater", null);
        params.put("taskName", "sub");
        params.put("businessParams", business);
        Map<String, String> apps = Map.of("tcvat", "app-vat", "tsate", "app-sate");
        DynamicObject sub = service.saveSubTask(params, parentTaskId, 77L, apps);
        // Nothing is stored yet, because the row appears only after the explicit save.
        assertNull(detail(77L));
        SaveServiceHelper.save(new DynamicObject[]{sub});
        sub = detail(77L);
        assertEquals("NO", sub.getString("dispatchflag"));
        assertEquals("SCHEDULED", sub.getString("status"));
        assertEquals(parentTaskId, sub.getString("parentid"));
        assertEquals("app-sate", sub.getString("appid"));
        assertEquals("tcvat", sub.getString("taskappid"));
        assertEquals(0L, sub.getLong("operater.id"));
        assertTrue(sub.getString("businessparams").contains("2024-01"));

        String ok = run(Ok.class.getName());
        Map<String, Object> callback = new HashMap<>();
        // A success value that is neither true nor false only marks the row dispatched and records
        // the task id. Status and end time stay as they were.
        callback.put("success", "maybe");
        service.handlerTaskDetailInfo(callback, ok, 77L);
        sub = detail(77L);
        assertEquals("YES", sub.getString("dispatchflag"));
        assertEquals(ok, sub.getString("taskid"));
        assertEquals("SCHEDULED", sub.getString("status"));
        assertNull(sub.getDate("endtime"));

        callback.put("success", "true");
        callback.put("executeDetail", "done");
        // With success true, the row completes at 100 percent, keeps the execute detail and takes
        // the scheduler's end time for the task.
        service.handlerTaskDetailInfo(callback, ok, 77L);
        sub = detail(77L);
        assertEquals("COMPLETED", sub.getString("status"));
        assertEquals(100, sub.getInt("progress"));
        assertEquals("done", sub.getString("executedetail"));
        assertEquals(new Date(ScheduleServiceHelper.queryTask(ok).getEndTime()), sub.getDate("endtime"));

        callback.put("success", "false");
        // With success false the row fails, and it gets an end time even for a task id the
        // scheduler does not know.
        service.handlerTaskDetailInfo(callback, "unknown-task", 77L);
        sub = detail(77L);
        assertEquals("FAILED", sub.getString("status"));
        assertNotNull(sub.getDate("endtime"));
    }

    @Test
    void dispatchSendsEachRowToTheSchedulerUnderALease() {
        DynamicObject a = subTask("p", "defA", Ok.class.getName(), null, "SCHEDULED");
        DynamicObject b = subTask("p", "defA", Boom.class.getName(), null, "SCHEDULED");
        // Business params saved as JSON reach the task as top-level map entries, as the period
        // check below shows.
        a.set("businessparams", "{\"period\":\"2024-01\"}");
        SaveServiceHelper.save(new DynamicObject[]{a});
        List<Long> ids = Arrays.asList((Long) a.getPkValue(), (Long) b.getPkValue());

        long before = System.currentTimeMillis();
        // The returned task ids follow the order of the row ids. Boom throws, so only a's run is
        // recorded.
        List<String> taskIds = TaskMonitorBusiness.dispatchSubTask(ids, "B1");
        taskIds.forEach(TaskTest::await);
        assertEquals(2, taskIds.size());
        assertEquals(1, RUNS.size());
        assertEquals(a.getPkValue(), RUNS.get(0).get("taskSerialNumber"));
        assertEquals("2024-01", RUNS.get(0).get("period"));
        DynamicObject row = detail((Long) a.getPkValue());
        assertEquals(taskIds.get(0), row.getString("taskid"));
        assertEquals("B1", row.getString("batchnumber"));
        assertEquals(1, row.getInt("retry"));
        long lease = row.getDate("expire_time").getTime() - before;
        // The lease is 600 s from dispatch, and the extra 10 s allows for the time the dispatch
        // itself takes.
        assertTrue(lease >= 600_000 && lease < 610_000, "lease " + lease);

        // Without a batch number, each row is sent again and b's retry reaches 2. Its batch number
        // becomes a number no lower than the time taken before the first dispatch.
        TaskMonitorBusiness.dispatchSubTask(ids).forEach(TaskTest::await);
        row = detail((Long) b.getPkValue());
        assertEquals(2, row.getInt("retry"));
        assertTrue(Long.parseLong(row.getString("batchnumber")) >= before);

        // the task runs after the dispatcher has saved the row, so a row the task closes stays closed
        DynamicObject c = subTask("p", "defA", Closes.class.getName(), null, "SCHEDULED");
        String closing = TaskMonitorBusiness.dispatchSubTask(Arrays.asList((Long) c.getPkValue()), "B2").get(0);
        // The gate opens only after dispatchSubTask has returned, so Closes cannot touch the row
        // before the dispatcher is done with it.
        GATE.countDown();
        await(closing);
        row = detail((Long) c.getPkValue());
        assertEquals("COMPLETED", row.getString("status"));
        assertEquals("YES", row.getString("dispatchflag"));
    }

    @Test
    void refreshRollsChildrenUpIntoTheParent() {
        // The parent's own scheduler task stays unfinished, so only its children decide its state.
        String parentTaskId = run(MISSING);
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", parentTaskId);
        service.saveParentTask(params, parentTaskId, "auto");
        DynamicObject done = subTask(parentTaskId, "defA", "", run(Ok.class.getName()), "SCHEDULED");
        DynamicObject waiting = subTask(parentTaskId, "defA", "", run(MISSING), "SCHEDULED");

        // One child's task has completed and the other's has not. The done row completes, and the
        // parent stays BEGIN at 1 of 2 = 50 percent. Its detail text counts 2 rows, 1 success and
        // 0 errors, and it has no end time yet.
        TaskMonitorBusiness.updateTaskInfo(params);
        assertEquals("COMPLETED", detail((Long) done.getPkValue()).getString("status"));
        assertEquals(100, detail((Long) done.getPkValue()).getInt("progress"));
        DynamicObject parent = parent(parentTaskId);
        assertEquals("BEGIN", parent.getString("status"));
        assertEquals(50, parent.getInt("progress"));
        assertEquals("本次执行共获取2条数据，成功1条，错误0条。", parent.getString("executedetail"));
        assertNull(parent.getDate("endtime"));

        // a task id the scheduler does not know counts as failed
        waiting.set("taskid", "lost");
        SaveServiceHelper.save(new DynamicObject[]{waiting});
        // Both children have now ended, one of them failed. The parent reaches 2 of 2 = 100
        // percent and gets an end time, but stays BEGIN with an error count of 1.
        TaskMonitorBusiness.updateTaskInfo(params);
        assertEquals("FAILED", detail((Long) waiting.getPkValue()).getString("status"));
        parent = parent(parentTaskId);
        assertEquals("BEGIN", parent.getString("status"));
        assertEquals(100, parent.getInt("progress"));
        assertEquals("本次执行共获取2条数据，成功1条，错误1条。", parent.getString("executedetail"));
        assertNotNull(parent.getDate("endtime"));

        waiting.set("taskid", run(Ok.class.getName()));
        waiting.set("status", "SCHEDULED");
        SaveServiceHelper.save(new DynamicObject[]{waiting});
        // Once every child has completed, the parent completes.
        TaskMonitorBusiness.updateTaskInfo(params);
        parent = parent(parentTaskId);
        assertEquals("COMPLETED", parent.getString("status"));
        assertEquals(100, parent.getInt("progress"));
    }

    @Test
    void stopAbortsTheUnfinishedChildrenAndTheParent() {
        String parentTaskId = run(MISSING);
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", parentTaskId);
        service.saveParentTask(params, parentTaskId, "auto");
        String pending = run(MISSING);
        DynamicObject stoppable = subTask(parentTaskId, "defA", "", pending, "SCHEDULED");
        DynamicObject ended = subTask(parentTaskId, "defA", "", run(Ok.class.getName()), "BEGIN");
        DynamicObject failed = subTask(parentTaskId, "defA", "", run(Ok.class.getName()), "FAILED");

        // With isstop set, the refresh stops every unfinished child and the parent.
        params.put("isstop", true);
        TaskMonitorBusiness.updateTaskInfo(params);
        // The pending task is aborted in the scheduler, and its row becomes ABORTED at progress 0.
        assertEquals("ABORTED", ScheduleServiceHelper.queryTask(pending).getStatus());
        assertEquals("ABORTED", detail((Long) stoppable.getPkValue()).getString("status"));
        assertEquals(0, detail((Long) stoppable.getPkValue()).getInt("progress"));
        // the scheduler cannot stop a task that has ended: the row takes its status
        assertEquals("COMPLETED", detail((Long) ended.getPkValue()).getString("status"));
        // A row that is already FAILED is left as it is.
        assertEquals("FAILED", detail((Long) failed.getPkValue()).getString("status"));
        DynamicObject parent = parent(parentTaskId);
        assertEquals("ABORTED", parent.getString("status"));
        // 67 is 2 of 3 rows ended, rounded. The detail text counts 3 rows, 1 success and 1 error.
        assertEquals(67, parent.getInt("progress"));
        assertEquals("本次执行共获取3条数据，成功1条，错误1条。", parent.getString("executedetail"));
    }

    @Test
    void scheduledDispatchPicksDueRowsPerBranchInBatches() {
        // The all branch takes two rows per batch, and the defA branch takes five.
        save("tctb_task_branch", "number", "B-ALL", "taskdefine", "all", "batchsize", 2);
        save("tctb_task_branch", "number", "B-A", "taskdefine", "defA", "batchsize", 5);
        // Every row uses MISSING, so dispatched tasks stay unfinished and each batch stays open.
        DynamicObject o1 = subTask("p", "defX", MISSING, null, "SCHEDULED");
        DynamicObject o2 = subTask("p", "defY", MISSING, null, "BEGIN");
        DynamicObject o3 = subTask("p", "defX", MISSING, null, "SCHEDULED");
        DynamicObject due = subTask("p", "defA", MISSING, null, "SCHEDULED");
        // Besides due, each defA row has one reason to be passed over: a lease 60 s ahead, retry
        // already at 4, dispatchflag YES, or status COMPLETED.
        DynamicObject leased = subTask("p", "defA", MISSING, null, "SCHEDULED");
        leased.set("expire_time", new Date(System.currentTimeMillis() + 60_000));
        DynamicObject tired = subTask("p", "defA", MISSING, null, "SCHEDULED");
        tired.set("retry", 4);
        DynamicObject started = subTask("p", "defA", MISSING, null, "SCHEDULED");
        started.set("dispatchflag", "YES");
        DynamicObject finished = subTask("p", "defA", MISSING, null, "COMPLETED");
        SaveServiceHelper.save(new DynamicObject[]{leased, tired, started, finished});
        List<DynamicObject> all = Arrays.asList(o1, o2, o3, due, leased, tired, started, finished);

        String task = run(SubtaskDispatchTask.class.getName());
        assertEquals("COMPLETED", ScheduleServiceHelper.queryTask(task).getStatus());
        // The all branch took its two oldest rows, o1 and o2, with a BEGIN row taken as well, and
        // left o3. defA sent only due.
        assertEquals(Arrays.asList(1, 1, 0, 1, 0, 4, 0, 0), retries(all));
        assertNotNull(ScheduleServiceHelper.queryTask(detail((Long) due.getPkValue()).getString("taskid")));

        // each branch waits while its last batch is unfinished and under lease
        run(SubtaskDispatchTask.class.getName());
        assertEquals(Arrays.asList(1, 1, 0, 1, 0, 4, 0, 0), retries(all));

        Map<String, Object> callback = new HashMap<>();
        callback.put("success", "true");
        service.handlerTaskDetailInfo(callback, "t1", (Long) o1.getPkValue());
        service.handlerTaskDetailInfo(callback, "t2", (Long) o2.getPkValue());
        // With o1 and o2 closed by callbacks, the all branch takes o3. defA's batch is still open,
        // so due is not sent again.
        run(SubtaskDispatchTask.class.getName());
        assertEquals(Arrays.asList(1, 1, 1, 1, 0, 4, 0, 0), retries(all));
    }

    /**
     * Reloads each row so that retry counts come from the store rather than from the test's
     * earlier copies.
     */
    private static List<Integer> retries(List<DynamicObject> rows) {
        List<Integer> retries = new ArrayList<>();
        rows.forEach(r -> retries.add(detail((Long) r.getPkValue()).getInt("retry")));
        return retries;
    }
}
