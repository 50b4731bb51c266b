package com.bravevel.bravevel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行程日历
 */
public class GoodSchedule implements Serializable {
    private String scheduleTitle = "";//行程路线
    private String scheduleContent = "";//行程内容
    /**
     * Starts empty; callers add the day's image URLs to the live list returned by the getter.
     */
    private List<String> imgPathList = new ArrayList<>();//行程图片

    public String getScheduleTitle() {
        return scheduleTitle;
    }

    public void setScheduleTitle(String scheduleTitle) {
        this.scheduleTitle = scheduleTitle;
    }

    public String getScheduleContent() {
        return scheduleContent;
    }

    public void setScheduleContent(String scheduleContent) {
        this.scheduleContent = scheduleContent;
    }

    /**
     * Returns the list itself, so adds through it change this schedule. There is no setter, so the
     * list is never replaced.
     */
    public List<String> getImgPathList() {
        return imgPathList;
    }
}
