package com.velviria.motor.db;

/**
 * A summer rental period: display text and its start and end as Unix seconds.
 */
public class DuringTime {
    private int id;
    private String time;
    /**
     * Seconds, not milliseconds: multiply by 1000 before comparing with System.currentTimeMillis.
     */
    private long start_time;
    private long end_time;
    private boolean checked;

    public DuringTime(int id, String time, long start_time, long end_time, boolean checked) {
        this.id = id;
        this.time = time;
        this.start_time = start_time;
        this.end_time = end_time;
        this.checked = checked;
    }

    public String getTime() {
        return time;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
