/*
 * Stores one schedule entry for a station and a day of the week, with the schedule itself kept as
 * a raw JSON string. The constants give the column names for filtering by station and day and the
 * orderings by weekDay.
 */
package net.cybelia.radio.litepal;

import org.litepal.crud.LitePalSupport;

public class LiteScheduleList extends LitePalSupport {

    public static final String COLUMN_RADIO_ID = "radioId";
    public static final String COLUMN_WEEK_DAY = "weekDay";
    /**
     * Evaluates to "weekDay DESC".
     */
    public static final String DEFAULT_ORDER_DESC = COLUMN_WEEK_DAY + " DESC";
    public static final String DEFAULT_ORDER_ASC = COLUMN_WEEK_DAY + " ASC";

    private long radioId;

    private int weekDay;

    /**
     * Kept unparsed; building schedule objects from this text is left to whoever reads the row.
     */
    private String json;

    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "LiteScheduleList{" +
                "radioId=" + radioId +
                ", weekDay=" + weekDay +
                ", json='" + json + '\'' +
                '}';
    }

}
