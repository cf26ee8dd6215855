package kd.taxc.bdtaxr.business.taskmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The dispatch branches of monitored sub-tasks (tctb_task_branch) and their rate limit. The cache
 * holds, per branch number, the batch number the branch last dispatched.
 */
public class TaskMonitorBussiness {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache("taxc_taskmonitor");

    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        return CACHE;
    }

    /**
     * Every branch by its number: taskdefineId ("all" for the default branch), batchsize and
     * taskBranchNumber.
     */
    public static Map<String, Map<String, String>> getAllTaskBranchNumber() {
        Map<String, Map<String, String>> branches = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("tctb_task_branch", "number,taskdefine,batchsize", null)) {
            Map<String, String> branch = new HashMap<>(4);
            branch.put("taskdefineId", row.getString("taskdefine"));
            branch.put("batchsize", row.getString("batchsize"));
            branch.put("taskBranchNumber", row.getString("number"));
            branches.put(row.getString("number"), branch);
        }
        return branches;
    }

    /**
     * Per task definition whether its branch may dispatch now: false while a sub-task of that
     * definition ("all": of every definition no other branch names) from the batch the branch last
     * dispatched is still unfinished and within its lease.
     */
    public static Map<String, Boolean> isRateLimitByTaskType(List<String> taskBranchNumbers, Map<String, String> taskdefineIdByNumber) {
        Map<String, Boolean> result = new HashMap<>(taskBranchNumbers.size());
        List<String> namedIds = new ArrayList<>(taskdefineIdByNumber.values());
        namedIds.remove("all");
        for (String number : taskBranchNumbers) {
            String taskdefineId = taskdefineIdByNumber.get(number);
            String batchNumber = CACHE.get(number);
            QFilter filter = new QFilter("batchnumber", "=", batchNumber)
                    .and("status", "in", Arrays.asList("SCHEDULED", "BEGIN", "RUNNING"))
                    .and("expire_time", ">", new Date())
                    .and("all".equals(taskdefineId) ? new QFilter("taskdefine", "not in", namedIds) : new QFilter("taskdefine", "=", taskdefineId));
            boolean busy = batchNumber != null && !QueryServiceHelper.query("tctb_task_monitor_detail", "id", new QFilter[]{filter}).isEmpty();
            result.put(taskdefineId, !busy);
        }
        return result;
    }
}
