/*
 * Records scheduled-task runs in two monitor entities. saveParentTask saves a parent row built
 * from the scheduler's record of a task. saveSubTask builds a detail row whose id is a
 * caller-supplied serial number, but leaves saving it to the caller. handlerTaskDetailInfo later
 * reloads that detail row by the same serial number, marks it dispatched and sets its final status
 * and times from the "success" parameter. The detail row must therefore be saved before
 * handlerTaskDetailInfo runs; if it cannot be loaded, nothing is updated.
 */
package kd.taxc.tctb.business.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.common.util.EmptyCheckUtils;

public class TaskUpdateService {

    private static final String TASK_MONITOR = "tctb_task_monitor";
    private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";
    private static final String APPID = "appid";
    private static final String DEFAULT_NO = "NO";

    /**
     * Copies the dispatch and run times from the scheduler's record for taskId, plus the task
     * definition and operator from params, and saves the row at once in status SCHEDULED.
     */
    public void saveParentTask(Map<String, Object> params, String taskId, String executeType) {
        DynamicObject taskMonistor = BusinessDataServiceHelper.newDynamicObject(TASK_MONITOR);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        taskMonistor.set("dispatchtime", taskInfo.getDispachTime());// 调度时间
        taskMonistor.set("starttime", taskInfo.getRunTime());//执行时间
        taskMonistor.set("taskdefine", params.get("taskdefineId"));//调度任务定义
        taskMonistor.set("executetype", executeType);//执行类型
        taskMonistor.set("operater", params.get("operater"));//操作人
        taskMonistor.set("taskid", taskId);
        taskMonistor.set("status", "SCHEDULED");//状态
        SaveServiceHelper.save(new DynamicObject[] {taskMonistor});
    }

    /**
     * The id is set explicitly to subTaskSerinoNumber so that handlerTaskDetailInfo can load the
     * same row with loadSingle; the returned object is not saved here.
     */
    public DynamicObject saveSubTask(Map<String, Object> params, String parentId, long subTaskSerinoNumber,
        Map<String, String> taxcAppByNumbers) {
        DynamicObject subTask = BusinessDataServiceHelper.newDynamicObject(TASK_MONITOR_DETAIL);
        subTask.set("id", subTaskSerinoNumber);
        subTask.set("taskdefine", params.get("taskdefineId"));//父任务业务定义id
        subTask.set("parentid", parentId);//父任务id
        subTask.set("status", "SCHEDULED");//状态
        subTask.set("taxorg", params.get("taxorg"));//纳税主体
        // A missing or empty dispatchflag falls back to "NO"; handlerTaskDetailInfo later switches
        // it to "YES".
        if(EmptyCheckUtils.isNotEmpty(params.get("dispatchflag"))){
            subTask.set("dispatchflag", params.get("dispatchflag"));//是够已经开始下发dispatch标识
        }else {
            subTask.set("dispatchflag",DEFAULT_NO);//是够已经开始下发dispatch标识
        }
        // A missing operator is stored as 0L rather than null.
        subTask.set("operater", params.get("operater")==null?0L:params.get("operater"));//操作人
        subTask.set(SKSSQQ, params.get(SKSSQQ));//税款所属期起
        subTask.set(SKSSQZ, params.get(SKSSQZ));//税款所属期止
        // The raw appid goes to taskappid, and its mapped value goes to appid; e.g. appid "x"
        // gives taskappid "x" and appid taxcAppByNumbers.get("x"), which is null when "x" is not a
        // key.
        String taskAppid =
            Objects.isNull(params.get(APPID)) ? null : (String)params.get(APPID);
        if (StringUtils.isNotBlank(taskAppid)) {
            subTask.set(APPID, taxcAppByNumbers.get(taskAppid));
        }
        subTask.set("taskappid", taskAppid);
        subTask.set("taskname", params.get("taskName"));
        subTask.set("taskclassname", params.get("taskClassName"));
        subTask.set("retry", 0);
        subTask.set("expire_time", new Date());
        // businessParams is expected to be a Map; an appid inside it is set after the top-level
        // one, so it takes precedence, and the whole map is stored as a JSON string.
        Object businessParams = params.get("businessParams");
        if(Objects.nonNull(businessParams)){
            Map<String, Object> businessParamsMap = (Map<String, Object>)businessParams;
            if (Objects.nonNull(businessParamsMap.get(APPID))) {
                String appid = (String)businessParamsMap.get(APPID);
                subTask.set(APPID, taxcAppByNumbers.get(appid));
            }
            subTask.set("businessparams", JSONObject.toJSONString(businessParamsMap));
        }
        return subTask;
    }

    /**
     * The sub-task is looked up by the serial number used as its id in saveSubTask; taskId is the
     * scheduler task that ran it.
     */
    public void handlerTaskDetailInfo(Map<String, Object> params, String taskId, Long taskSerialNumber) {
        // 获取子任务
        DynamicObject subTask =
            BusinessDataServiceHelper.loadSingle(taskSerialNumber, TASK_MONITOR_DETAIL);
            Date skssqq = Objects.isNull(params.get(SKSSQQ)) ? null : (Date)params.get(SKSSQQ);
            Date skssqz = Objects.isNull(params.get(SKSSQZ)) ? null : (Date)params.get(SKSSQZ);
        if (Objects.nonNull(subTask)) {
            subTask.set("taskid", taskId);
            // Period dates only overwrite when supplied, so null params keep the values written by
            // saveSubTask.
            if (Objects.nonNull(skssqq)) {
                subTask.set(SKSSQQ, skssqq);
            }
            if (Objects.nonNull(skssqz)) {
                subTask.set(SKSSQZ, skssqz);
            }
            subTask.set("dispatchflag","YES");
            boolean finish = false;
            // "success" is compared as a String; any other value, including a Boolean, leaves
            // status and progress unchanged and finish false, so only taskid, period dates and
            // dispatchflag are updated.
            if (Objects.equals("true", params.get("success"))) {
                subTask.set("status", "COMPLETED");
                subTask.set("progress", 100);
                subTask.set("executedetail", params.get("executeDetail"));
                finish = true;
            } else if (Objects.equals("false", params.get("success"))) {
                subTask.set("status", "FAILED");
                subTask.set("progress", 100);
                subTask.set("executedetail", params.get("executeDetail"));
                finish = true;
            }
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            // Times are taken only for a finished sub-task that the scheduler still knows; a null
            // or 0 run time leaves starttime untouched, and a null or 0 end time falls back to the
            // current time.
            if (finish && taskInfo != null) {
                // 设置前段更新结束时间获取首次执行时间
                Long start = taskInfo.getRunTime();
                if (start != null && start != 0) {
                    subTask.set("starttime", new Date(start));
                }
                Long end = taskInfo.getEndTime();
                if (end != null && end != 0) {
                    subTask.set("endtime", new Date(end));
                } else {
                    subTask.set("endtime", new Date());
                }
            }
            SaveServiceHelper.save(new DynamicObject[] {subTask});
        }
    }
}
