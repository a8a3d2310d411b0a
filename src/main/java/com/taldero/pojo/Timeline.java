package com.taldero.pojo;

/**
 * 动态: a time and what happened then.
 */
public class Timeline {
    private String time;
    private String event;

    public Timeline(String time, String event) {
        this.time = time;
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }
}
