// Stand-in for the platform's scheduler (kd.bos); not the platform itself.
package kd.bos.schedule.api;

/**
 * One run of a dispatched job: status (SCHEDULED, RUNNING, COMPLETED, FAILED or ABORTED), progress
 * and its dispatch, run and end times in epoch milliseconds (0 while unset).
 */
public class TaskInfo {
    private final String id;
    private final long dispachTime;
    private volatile String status = "SCHEDULED";
    private volatile int progress;
    private volatile long runTime;
    private volatile long endTime;

    public TaskInfo(String id, long dispachTime) {
        this.id = id;
        this.dispachTime = dispachTime;
    }

    public String getId() {
        return id;
    }

    public long getDispachTime() {
        return dispachTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
