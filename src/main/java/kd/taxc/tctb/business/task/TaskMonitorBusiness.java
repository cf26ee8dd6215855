/*
 * Sends monitor detail rows (subtasks) to the platform scheduler and copies their progress and
 * status back, together with their parent monitor row's. The dispatchSubTask overloads submit each
 * row as a BIZ job through dispatch. They then stamp the row with the returned task id, the batch
 * number, one more retry and a ten-minute expire_time before saving. updateTaskInfo refreshes
 * subtasks from ScheduleServiceHelper.queryTask, optionally stopping unfinished ones, and then
 * recomputes the parent's status, progress and summary from the saved subtask statuses. Detail
 * rows point to their parent through parentid, which holds the parent row's taskid.
 */
package kd.taxc.tctb.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.TaskHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;

import org.apache.commons.lang3.StringUtils;

public class TaskMonitorBusiness {
	
	private static final Log logger = LogFactory.getLog(TaskMonitorBusiness.class);
	/**
	 * handleSubTask compares scheduler run and end times against this instant, and stores the
	 * current time in place of a time equal to it.
	 */
	private static final String DEFAULT_TIME = "1970-01-01 08:00:00";

	/**
     * 子任务调度功能
     * @param detailObjects
     * @param batchNumber
     */
	public static  List<String> dispatchSubTask(DynamicObject[] detailObjects, String batchNumber){
        List<DynamicObject> updateList = new ArrayList<DynamicObject>(detailObjects.length);
        List<String> taskIds = new ArrayList<String>(detailObjects.length);
        for (DynamicObject detail : detailObjects) {
			// Rows without a taskappid run under the bdtaxr app.
			String appid = StringUtils.isBlank(detail.getString("taskappid")) ? "bdtaxr" : detail.getString("taskappid");
			String businessParamsStr = detail.getString("businessparams");
			Map<String, Object> businessParams = new HashMap<String, Object>();
			// A blank businessparams leaves an empty HashMap, so dispatch can still add
			// taskSerialNumber to it.
			if(StringUtils.isNotBlank(businessParamsStr)) {
				businessParams = SerializationUtils.fromJsonString(businessParamsStr, Map.class);
			}
			String taskId = dispatch(appid, detail.getString("taskname"),
					detail.getString("taskclassname"),businessParams,detail.getLong("operater.id"),detail.getLong("id"));
			// Each row is dispatched before it is stamped, and all rows are saved together at the
			// end. If one dispatch throws, the jobs already submitted in this call are not
			// recorded on their rows.
			detail.set("taskid", taskId);
			taskIds.add(taskId);
        	detail.set("batchnumber", batchNumber);
        	// retry counts dispatches; SubtaskDispatchTask stops selecting a row once retry
        	// exceeds 3.
        	detail.set("retry",detail.getInt("retry")+1);
	        Calendar calendar = Calendar.getInstance();
	        // Until this expire_time passes, SubtaskDispatchTask's filter does not select the row
	        // again.
	        calendar.add(Calendar.MINUTE, 10);

	        Date futureTime = calendar.getTime();
	        detail.set("expire_time", futureTime);
			updateList.add(detail);
		}
 		if(EmptyCheckUtils.isNotEmpty(updateList)) {
			SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
		}
 		// Task ids come back in the same order as detailObjects.
 		return taskIds;
	}
    /**
     * 子任务调度功能
     * @param Ids
     */
	public static List<String> dispatchSubTask(List<Long> Ids){
		// Loads the detail rows by primary key and dispatches them under a fresh millisecond batch
		// number.
		DynamicObject[] detailObjects = BusinessDataServiceHelper.load(Ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_task_monitor_detail"));
		String batchNumber =String.valueOf(System.currentTimeMillis());
		return dispatchSubTask(detailObjects,batchNumber);
	}
	
	/**
     * 子任务调度功能
     * @param Ids
     * @param batchNumber
     */
	public static List<String> dispatchSubTask(List<Long> Ids,String batchNumber){
		// Works like the overload above, except the caller supplies the batch number, so several
		// calls can share one batch.
		DynamicObject[] detailObjects = BusinessDataServiceHelper.load(Ids.toArray(), EntityMetadataCache.getDataEntityType("tctb_task_monitor_detail"));
		return dispatchSubTask(detailObjects,batchNumber);
	}
	/**
	 * 获取最新任务信息
	 * @param params
	 */
	public static void updateTaskInfo(Map<String, Object> params) {
		// 父任务id
		String taskId = Objects.isNull(params.get("taskId")) ? null : (String) params.get("taskId");
		// taskId is matched against the subtasks' parentid and against the parent's taskid.
		handlerTaskInfo(params, taskId);
	}
	
	/**
	 * 处理子任务信息-重设信息
	 * @param params
	 * @param taskId
	 */
	private static void handlerTaskInfo(Map<String, Object> params, String taskId) {
		// 查询当前任务的所有子任务
		DynamicObject[] subTasks = BusinessDataServiceHelper.load("tctb_task_monitor_detail",
				MetadataUtil.getAllSubFieldString("tctb_task_monitor_detail"), new QFilter[] {new QFilter("parentid", "=", taskId)});
		boolean isStop = false;
		// isstop is optional and defaults to false; when present it must hold a Boolean, or the
		// cast throws.
		if(params.containsKey("isstop")) {
			isStop = (boolean) params.get("isstop");
		}
		// Subtasks are saved first because handleParentTask re-queries them from the database and
		// aggregates their refreshed statuses.
		handleSubTask(subTasks, isStop);
		// 处理父任务
		handleParentTask(taskId, isStop);
	}
	
	/**
	 * 处理子任务-重设最新信息
	 * @param details 需要处理的明细
	 * @param isstop 对于正在执行的任务是否需要停止
	 * @return
	 */
	private static List<DynamicObject> handleSubTask(DynamicObject[] details, boolean isstop) {
		// 获取子任务id
		List<String> taskidList = Arrays.stream(details).filter(o -> kd.bos.login.utils.StringUtils.isNotBlank(o.getString("taskid"))).map(x-> x.getString("taskid")).collect(Collectors.toList());
		// 查询子任务信息
		List<TaskInfo> subTaskInfoList = ScheduleServiceHelper.queryTask(taskidList);
		List<DynamicObject> detailUpdateList = new ArrayList<DynamicObject>(details.length);
		// 未查询到任务信息时不做处理
		if(EmptyCheckUtils.isEmpty(subTaskInfoList)) {
			return detailUpdateList;
		}
		// Null entries are dropped, and a duplicate id keeps its first TaskInfo.
		Map<String, TaskInfo> taskMap = subTaskInfoList.stream().filter(o-> EmptyCheckUtils.isNotEmpty(o)).collect(Collectors.toMap(task -> task.getId(), task -> task, (m,n) -> m));
		for (DynamicObject detail : details) {
			// 分配了任务id，但是没有任务信息，需要补充状态
			TaskInfo taskInfo = taskMap.get(detail.getString("taskid"));
			// Rows never given a task id were left out of the query, so they land in the else
			// branch, as do ids the scheduler did not return.
			if(Objects.nonNull(taskInfo)) {
				// 进度
				if(isstop && taskInfo.getProgress() == 0) {
					detail.set("progress", 0);
				} else {
					detail.set("progress", taskInfo.getProgress());
				}
				long runTime= taskInfo.getRunTime();
				long endTime= taskInfo.getEndTime();
				long timestamp = DateUtils.stringToTimestamp(DEFAULT_TIME).getTime();
				// Any other time is stored as the scheduler's raw long value.
				detail.set("starttime", (runTime == timestamp) ? new Date() : runTime);
				detail.set("endtime", (endTime == timestamp) ? new Date() : endTime);
                String status = detail.getString("status");
                // Rows already COMPLETED, FAILED or ABORTED keep their status; only their progress
                // and times are refreshed.
                if (!Objects.equals("COMPLETED", status)
                        && !Objects.equals("FAILED", status)
                        && !Objects.equals("ABORTED", status)) {
                    if (isstop) {
                        // After a successful stop the row becomes ABORTED. If stopping throws, the
                        // row takes the scheduler's status.
                        try {
                            TaskHelper.stop(detail.getString("taskid"));
                            detail.set("status", "ABORTED");
                        } catch (Exception e) {
                            logger.error("stop task " + detail.getString("taskid") + " failed", e);
                            detail.set("status", taskInfo.getStatus());
                        }
                    } else {
                        detail.set("status", taskInfo.getStatus());
                    }
                }

			} else {
				// 未获取到子任务最新状态，修改子任务进度为100%，状态为执行失败
				detail.set("progress", 100);
				// This branch sets FAILED even on a row that was already COMPLETED or ABORTED.
				detail.set("status", "FAILED");
			}
			detailUpdateList.add(detail);
		}
		if(EmptyCheckUtils.isNotEmpty(detailUpdateList)) {
			SaveServiceHelper.update(detailUpdateList.toArray(new DynamicObject[0]));
		}
		return detailUpdateList;
	}
	
	/**
	 * 父任务重设信息
	 * @param taskId
	 * @param isStop
	 */
	private static void handleParentTask(String taskId, boolean isStop) {
		// The parent is the tctb_task_monitor row whose taskid matches; if none exists, nothing is
		// written.
		DynamicObject parentTask = BusinessDataServiceHelper.loadSingle("tctb_task_monitor",
				"id,dispatchtime,starttime,endtime,executetype,progress,status,operater,"
						+ "executedetail,taskdefine,taskid,createdate,modifydate",
				new QFilter[] { new QFilter("taskid", "=", taskId) });
		if (parentTask != null) {
				// 获取所有子任务信息
				DynamicObjectCollection subTaskDbList = QueryServiceHelper.query("tctb_task_monitor_detail",
						"id,taskdefine,starttime,endtime,progress,status,taskid,taxorg,skssqq,executedetail,parentid,taskname,taskclassname,businessparams,"
								+ "skssqz,appid,createdate,modifydate,taskappid,dispatchflag,batchnumber,operater",
						new QFilter[] { new QFilter("parentid", "=", taskId) });
				// Statuses outside the three lists below, such as ABORTED, count only toward
				// totalCount.
				long totalCount = subTaskDbList.size();
				List<DynamicObject> sucessList = subTaskDbList.stream()
						.filter(x -> x.getString("status").equals("COMPLETED"))
						.collect(Collectors.toList());
				List<DynamicObject> runingList = subTaskDbList.stream()
						.filter(x -> x.getString("status").equals("SCHEDULED")
								|| x.getString("status").equals("BEGIN")
								|| x.getString("status").equals("RUNNING"))
						.collect(Collectors.toList());
				List<DynamicObject> failedList = subTaskDbList.stream()
						.filter(x -> x.getString("status").equals("FAILED"))
						.collect(Collectors.toList());
				// The localized template takes the total, success and error counts as positional
				// arguments.
				String detailStr = ResManager.loadKDString("本次执行共获取%1$s条数据，成功%2$s条，错误%3$s条。", "TaskMonitorBusiness_0", "taxc-tctb-business", new Object[0]);
                // Formatting and then parsing drops the milliseconds, giving the current time to
                // the second.
                Date endTime = DateUtils.stringToDate(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
				// 需要停止时，将父任务置为中止
				if (isStop) {
					// Progress is finished subtasks (successes plus failures) over all subtasks.
					// For example, 3 of 7 gives 0.43 after rounding to two places, and 43 after
					// multiplying by 100.
					parentTask.set("status", "ABORTED");
					parentTask.set("progress", BigDecimalUtil
							.divideObject(sucessList.size() + failedList.size(), totalCount, 2)
							.multiply(new BigDecimal(100)).intValue());
					parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),
							failedList.size()));
				} else {
					// 保存最新状态
					if (totalCount == sucessList.size()) {
						// With no subtasks at all, totalCount and the success count are both 0, so
						// the parent is marked COMPLETED at 100.
						parentTask.set("status", "COMPLETED");
						parentTask.set("progress", 100);
						parentTask.set("endtime", endTime);
						parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
					} else if (runingList.size() > 0 && failedList.size() == 0) {
						// The parent is set to BEGIN only while something is still running and
						// nothing has failed.
						parentTask.set("status", "BEGIN");
						parentTask.set("progress", BigDecimalUtil
								.divideObject(sucessList.size() + failedList.size(), totalCount, 2)
								.multiply(new BigDecimal(100)).intValue());
						parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
					} else if(failedList.size() > 0) {
						// Once any subtask has failed, the parent keeps its current status, and
						// endtime is set only when every subtask is finished. For example, 10
						// subtasks with 6 completed, 2 failed and 2 running give progress 80 and
						// no endtime.
						if(totalCount ==  (sucessList.size() + failedList.size())) {
							parentTask.set("endtime", endTime);
						}
						parentTask.set("progress", BigDecimalUtil
								.divideObject(sucessList.size() + failedList.size(), totalCount, 2)
								.multiply(new BigDecimal(100)).intValue());
						parentTask.set("executedetail", String.format(detailStr, totalCount, sucessList.size(),failedList.size()));
					} 
				}
				// When no branch above matches, as when every subtask is ABORTED, the parent is
				// saved unchanged.
				if (EmptyCheckUtils.isNotEmpty(parentTask)) {
					SaveServiceHelper.save(new DynamicObject[] { parentTask });
				}
		}
	}
	
	/**
	 * 任务调度
	 * @param appId
	 * @param taskName
	 * @param taskClassName
	 * @param businessParams
	 * @return
	 */
    private static String dispatch(String appId,String taskName,String taskClassName, Map<String, Object> businessParams,Long operater,Long subTaskSerinoNumber){
        // Each call submits a new BIZ job with a random UUID as its job id. The scheduler's task
        // id is what is returned and stored on the row.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setName(taskName);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(taskClassName);
        // This writes into the caller's map, so the detail row's id reaches the job's params as
        // taskSerialNumber.
        businessParams.put("taskSerialNumber", subTaskSerinoNumber);//子任务单据id
        jobInfo.setParams(businessParams);
        // The job runs as the operater stored on the detail row.
        jobInfo.setRunByUserId(operater);//任务提交人
        return ScheduleServiceHelper.dispatch(jobInfo);
    }
}
