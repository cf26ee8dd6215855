/*
 * Pulls pending subtask rows from tctb_task_monitor_detail in batches, one batch per task
 * definition, and hands them to TaskMonitorBusiness.dispatchSubTask. execute reads the branch
 * settings from TaskMonitorBussiness and turns them into per-definition batch sizes and lookups
 * between definition ids and branch numbers. It skips any definition whose rate-limit entry is
 * false, then loads the oldest eligible rows for each remaining definition and dispatches them
 * under a fresh millisecond batch number. After each dispatch it writes that batch number to the
 * shared distributed cache under the branch number. calulateExecuteDetail sizes a per-app share of
 * pending rows from cost times, and execute does not call it.
 */
package kd.taxc.tctb.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.taskmonitor.TaskMonitorBussiness;
import kd.taxc.bdtaxr.common.utils.ObjectUtils;
import kd.taxc.common.util.BigDecimalUtil;
import kd.taxc.common.util.EmptyCheckUtils;

public class SubtaskDispatchTask extends AbstractTask{
	/**
	 * 日志
	 */
	private static final Log logger = LogFactory.getLog(SubtaskDispatchTask.class);
	/**
	 * tctb任务监控明细
	 */
	private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";
	
	private static final String NO = "NO";
	
	private static final String YES = "YES";
	
	private static final String BATCH_NUMBER = "batchnumber";
	/**
	 * 查询数据信息
	 */
	private static final String DETAIL_SELECT_FEILDS = "id,taskid,taskdefine,parentid,status,appid,taskappid,taskname,taskclassname,businessparams,"
			+ "taxorg,skssqq,skssqz,progress,dispatchflag,createdate,modifydate,starttime,endtime,executedetail,batchnumber,operater,retry,expire_time";
	
	/**
	 * 分布式无会话缓存
	 */
	private static DistributeSessionlessCache cache = TaskMonitorBussiness.getDistributeSessionlessCache();
	
	/**
	 * For each definition, the cache ends up holding the batch number of the latest batch this run
	 * dispatched, keyed by branch number.
	 */
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		//任务调度
		Map<String, Map<String, String>> allTaskBranchNumber = TaskMonitorBussiness.getAllTaskBranchNumber();
		// Maps taskdefineId to its batch size; "all" is the catch-all definition.
		Map<String, Integer> taskBranchDefineNumber  = new HashMap<String, Integer>(16);
		// These two maps look up between definition id and branch number in both directions. The
		// first gives the cache key and log label, and the second is passed to the rate-limit
		// check.
		Map<String, String>  taskBranchNumberAndId   = new HashMap<String, String>(16);
		Map<String, String>  taskBranchNumberAndIdMap  = new HashMap<String, String>(16);
		List<String> taskBranchNumberList = new ArrayList<String>(12);
		// Holds the ids of every definition except "all". The "all" branch later selects only rows
		// whose taskdefine is in none of them.
		List<String> notDefaultTaskIdList = new ArrayList<String>(12);
		allTaskBranchNumber.forEach((key,value)->{
			Set<Entry<String, String>> entries = value.entrySet();
			String taskdefineId     = "";
			Integer batchSize       = 0;
			String tasknumber       = "";
			// Each setting is read by key, and a missing key keeps its default. A branch without
			// taskdefineId is therefore stored under "", and one without batchsize gets 0. A
			// non-numeric batchsize makes parseInt throw NumberFormatException, which ends
			// execute.
			for (Entry<String, String> entry : entries) {
				if ("taskdefineId".equals(entry.getKey())) {
					taskdefineId = entry.getValue();
				}
				if ("batchsize".equals(entry.getKey())) {
					batchSize = Integer.parseInt(entry.getValue());
				}
				if ("taskBranchNumber".equals(entry.getKey())) {
					tasknumber = entry.getValue();
				}
			}
			// A later branch with the same definition id overwrites the earlier batch size and
			// lookups, but both branch numbers stay in taskBranchNumberList.
			taskBranchDefineNumber.put(taskdefineId, batchSize);
			taskBranchNumberList.add(tasknumber);
			taskBranchNumberAndId.put(taskdefineId, tasknumber);
			taskBranchNumberAndIdMap.put(tasknumber,taskdefineId);
			if (!"all".equals(taskdefineId)) {
				notDefaultTaskIdList.add(taskdefineId);
			}
		});
		Map<String, Boolean> rateLimitByTaskType = TaskMonitorBussiness.isRateLimitByTaskType(taskBranchNumberList,taskBranchNumberAndIdMap);
		if(ObjectUtils.isNotEmpty(taskBranchDefineNumber)) {
			Set<Entry<String, Integer>> entries = taskBranchDefineNumber.entrySet();
			for (Entry<String, Integer> entry : entries) {
				String taskdefineId = entry.getKey();
				// Only an explicit false skips a definition; a definition missing from the
				// rate-limit map is still dispatched.
				if (rateLimitByTaskType.containsKey(taskdefineId) && !rateLimitByTaskType.get(taskdefineId)) {
					continue;
				}
				Integer batchSize = entry.getValue();
				//批量拉取待调度的子任务
	            QFilter dispatchFilter = new QFilter("dispatchflag", "=", NO);
	            // With branches for A, B and "all", a row whose taskdefine is C is picked up by
	            // the "all" branch.
	            if("all".equals(taskdefineId)) {
	            	dispatchFilter.and("taskdefine", "not in", notDefaultTaskIdList);
	            }else {
	            	dispatchFilter.and("taskdefine", "=", taskdefineId);
	            }
	            //只有调度、执行中，过期的任务才能被拉起
	            dispatchFilter.and("status", "in", Arrays.asList("SCHEDULED", "BEGIN")).and("retry", "<=", 3);
	            // A row is eligible while it is SCHEDULED or BEGIN with retry at most 3.
	            // dispatchSubTask adds one to retry on each dispatch, so a row that starts at 0
	            // can be dispatched at most four times. dispatchSubTask also sets expire_time ten
	            // minutes ahead, so a row still SCHEDULED or BEGIN comes back only after that
	            // window.
	            dispatchFilter.and(QFilter.isNull("expire_time").or("expire_time", "<", new Date()));
	            // Rows are loaded oldest first, capped at the branch's batch size.
	            DynamicObject[] detailObjects = BusinessDataServiceHelper.load(TASK_MONITOR_DETAIL, DETAIL_SELECT_FEILDS,
	                    new QFilter[] { dispatchFilter }, "createdate asc",batchSize);
	            if (EmptyCheckUtils.isEmpty(detailObjects)){
	            	continue;
	            }
	            List<DynamicObject> dispatchList = new ArrayList<DynamicObject>(12);
	            // Rechecks expiry in memory against the current clock, keeping rows with no
	            // expire_time or one already past.
	            for (DynamicObject detail : detailObjects) {
	            	if (ObjectUtils.isEmpty(detail.getDate("expire_time")) 
	            			|| detail.getDate("expire_time").getTime() < System.currentTimeMillis()) {
	            		dispatchList.add(detail);
	            	}
				}
	            // Each definition gets its own batch number per run, taken from the clock in
	            // milliseconds.
	            String batchNumber = String.valueOf(System.currentTimeMillis());
	            logger.info("SubtaskDispatchTask get executeList size={},batchNumber={},tasktype={}", dispatchList.size(),batchNumber,taskBranchNumberAndId.get(taskdefineId));
	            // This runs even if the recheck left dispatchList empty. In that case
	            // dispatchSubTask saves nothing, but the cache still receives the new batch
	            // number.
	            TaskMonitorBusiness.dispatchSubTask(dispatchList.toArray(new DynamicObject[dispatchList.size()]),batchNumber);
	            cache.put(taskBranchNumberAndId.get(taskdefineId), batchNumber);
			}
		}
	}
	/**
	 * 计算需要执行的数据
	 * @param executeList
	 * @param calResult
	 */
	@SuppressWarnings("unchecked")
	private void calulateExecuteDetail(List<DynamicObject> executeList, String calResult) {
		try {
			// calResult is JSON mapping appid to a cost time in milliseconds; an appid missing
			// from it counts as 2000.
			Map<String, Object> typeMap = SerializationUtils.fromJsonString(calResult, Map.class);
			QFilter dispatchFilter = new QFilter("dispatchflag", "=", NO);
			DynamicObject[] details = BusinessDataServiceHelper.load(TASK_MONITOR_DETAIL, DETAIL_SELECT_FEILDS,new QFilter[]{ dispatchFilter}, "createdate asc",200);//查询200条进行分类统计
			// Groups the 200 oldest undispatched rows by appid, and each group gets a slice in
			// proportion to its share of them.
			Map<String, List<DynamicObject>> listMap = Arrays.stream(details).collect(Collectors.groupingBy(x -> x.getString("appid.id")));
			int totalTime=120*1000;
			for (Entry<String, List<DynamicObject>> detailEntry : listMap.entrySet()) {
				String detailAppid = detailEntry.getKey();
				List<DynamicObject> group = detailEntry.getValue();
				//时间，毫秒
				int costTime =Objects.isNull(typeMap.get(detailAppid)) ? 2000  : (int)typeMap.get(detailAppid);
				// With the 120000 ms budget and the default 2000 ms cost, count is 60. A group
				// holding 50 of the 200 rows has rate 0.25, so end is 15 and that group's first 15
				// rows are added.
				int count=BigDecimalUtil.divideObject(totalTime, costTime, 2).intValue();
				double rate=BigDecimalUtil.divideObject(group.size(), details.length, 2).doubleValue();
				int end=BigDecimalUtil.multiplyObject(count, rate, 2).intValue();
				List<DynamicObject> subList = group.subList(0, end);
				executeList.addAll(subList);
			}
		} catch (Exception e) {
			// Any failure, a JSON parse error included, is only logged; executeList keeps the
			// groups added before it.
			logger.error("calulateExecuteDetail cause exception：", e);
		}
	}
	
	
}
