/*
 * A holder for one listen-back schedule entry. RequestUtils.getCurrentSchedule parses these from
 * JSON stored through LitePal. transform() builds the SDK Schedule and turns the nested
 * ProgramDecorator into a Program on the way. The constants give a table name, a column list,
 * startTime orderings and two column names as plain strings.
 */
package net.cybelia.radio.sdk.model;

import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;

/**
 * 回听列表
 */
public class ScheduleDecorator {

    public static final String TABLE_NAME = "Schedule";
    /**
     * Lists all nine fields below by name, comma separated with no spaces, so it must change
     * whenever a field is added or renamed.
     */
    public static final String INCLUDE_COLUMNS = "scheduleId,radioId,radioName,relatedProgram,listenBackUrl,startTime,endTime,radioPlayCount,weekDay";
    public static final String DEFAULT_ORDER_ASC = "startTime ASC";
    public static final String DEFAULT_ORDER_DESC = "startTime DESC";
    public static final String COLUMN_RADIO_ID = "radioId";
    /**
     * weekDay is the column that getCurrentSchedule filters on, together with radioId.
     */
    public static final String COLUMN_WEEK_DAY = "weekDay";

    private long scheduleId;
    private long radioId;
    private String radioName;
    /**
     * May be null after JSON parsing; transform() handles that case.
     */
    private ProgramDecorator relatedProgram;
    private String listenBackUrl;
    /**
     * Start and end are kept as text; getCurrentSchedule joins them as "start-end" for
     * BaseUtil.isInTime, so their format has to suit that check.
     */
    private String startTime;
    private String endTime;
    private int radioPlayCount;
    /**
     * Kept for storage and toString only; transform() does not copy it into the Schedule.
     */
    private int weekDay;

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public ProgramDecorator getRelatedProgram() {
        return relatedProgram;
    }

    public void setRelatedProgram(ProgramDecorator relatedProgram) {
        this.relatedProgram = relatedProgram;
    }

    public String getListenBackUrl() {
        return listenBackUrl;
    }

    public void setListenBackUrl(String listenBackUrl) {
        this.listenBackUrl = listenBackUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRadioPlayCount() {
        return radioPlayCount;
    }

    public void setRadioPlayCount(int radioPlayCount) {
        this.radioPlayCount = radioPlayCount;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    @Override
    public String toString() {
        // relatedProgram is printed through its own toString, so the nested program's fields
        // appear inline.
        return "ScheduleDecorator{" +
                "scheduleId=" + scheduleId +
                ", radioId=" + radioId +
                ", radioName='" + radioName + '\'' +
                ", relatedProgram=" + relatedProgram +
                ", listenBackUrl='" + listenBackUrl + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", radioPlayCount=" + radioPlayCount +
                ", weekDay=" + weekDay +
                '}';
    }

    /**
     * Builds a new Schedule on every call, with scheduleId copied into dataId. Neither weekDay nor
     * any setter order matters here.
     */
    public Schedule transform() {
        Schedule schedule = new Schedule();
        schedule.setDataId(this.scheduleId);
        schedule.setRadioId(this.radioId);
        schedule.setRadioName(this.radioName);
        // If relatedProgram is null, this empty Program is set instead, so the Schedule always
        // receives a non-null related program. The empty Program is created even when it goes
        // unused.
        Program program = new Program();
        schedule.setRelatedProgram(this.relatedProgram != null ? this.relatedProgram.transform() : program);
        schedule.setListenBackUrl(this.listenBackUrl);
        schedule.setStartTime(this.startTime);
        schedule.setEndTime(this.endTime);
        schedule.setRadioPlayCount(this.radioPlayCount);
        return schedule;
    }

}
