// Stand-in for the platform host that loads the module; not the platform itself.
package kd.bos.boot;

import java.util.List;

import kd.bos.mq.MQBroker;
import kd.bos.mq.support.partition.MQConfig;
import kd.bos.orm.impl.Schema;
import kd.bos.orm.impl.Store;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The start example: does the platform's part for the module on the classpath and prints what
 * happened. Arguments: a queue and a JSON message to deliver to it.
 */
public class Host {
    private static final String MQ_CONFIG = "kd.taxc.tctb.business.mq.server.ConsumerRegistryService";
    private static final String CARD_SERVICE = "kd.taxc.tctb.business.mq.server.TaxtypeCardService";
    private static final String DISPATCH_TASK = "kd.taxc.tctb.business.task.SubtaskDispatchTask";

    public static void main(String[] args) throws Exception {
        Store.connection();
        System.out.println("platform stand-in ready: database open, " + Schema.allEntities().size() + " entities");

        List<String> queues = registerModule();
        System.out.println("consumers registered for queues " + queues);
        if (args.length >= 2) {
            MQBroker.publish(args[0], args[1]);
        }

        JobInfo job = new JobInfo();
        job.setAppId("tctb");
        job.setJobType(JobType.BIZ);
        job.setName("SubtaskDispatchTask");
        job.setTaskClassname(DISPATCH_TASK);
        String taskId = ScheduleServiceHelper.dispatch(job);
        // the scheduler runs the task on its own thread: wait (at most a minute) until it has ended
        long deadline = System.currentTimeMillis() + 60_000;
        TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
        while (("SCHEDULED".equals(task.getStatus()) || "RUNNING".equals(task.getStatus())) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            task = ScheduleServiceHelper.queryTask(taskId);
        }
        MQBroker.deliveries().forEach(d -> System.out.println("delivered " + d));
        System.out.println("scheduler ran " + job.getTaskClassname() + " as task " + taskId + ": " + task.getStatus());
    }

    /** Registers the module's MQ consumers and its tax type card service, as the platform does; gives the queues. */
    public static List<String> registerModule() throws ReflectiveOperationException {
        List<String> queues = MQBroker.register((MQConfig) Class.forName(MQ_CONFIG).getDeclaredConstructor().newInstance());
        DispatchServiceHelper.register("tctb", "TaxtypeCardService", Class.forName(CARD_SERVICE).getDeclaredConstructor().newInstance());
        return queues;
    }
}
