// Stand-in for the platform's scheduler (kd.bos); not the platform itself.
package kd.bos.schedule.api;

import java.util.Map;

/** A job handed to the scheduler: the task class to run, its parameters and the user it runs for. */
public class JobInfo {
    private String appId;
    private JobType jobType;
    private String name;
    private String id;
    private String taskClassname;
    private Map<String, Object> params;
    private Long runByUserId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Long getRunByUserId() {
        return runByUserId;
    }

    public void setRunByUserId(Long runByUserId) {
        this.runByUserId = runByUserId;
    }
}
