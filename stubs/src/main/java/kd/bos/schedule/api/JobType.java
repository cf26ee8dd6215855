// Stand-in for the platform's scheduler (kd.bos); not the platform itself.
package kd.bos.schedule.api;

/** The kind of a scheduled job. */
public enum JobType {
    BIZ
}
