/*
 * Holds one radio station as a LitePal-persisted row: its id, name, type, category, province and
 * city codes, four stream URLs at rates 24 and 64 in TS and AAC form, small and large cover URLs,
 * play count and an explicit sort position. The COLUMN_ and ORDER constants supply the column
 * names and ORDER BY clauses that queries on this table use, and they match the field names that
 * LitePal maps to columns. transform turns a row into the SDK Radio model for playback and can
 * optionally look up the program currently on air.
 */
package net.cybelia.radio.litepal;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.sdk.util.RequestUtils;

import org.litepal.crud.LitePalSupport;

public class LiteRadio extends LitePalSupport {

    /**
     * Column names for query conditions; renaming a field without updating its constant breaks
     * queries that use it.
     */
    public static final String COLUMN_RADIO_ID = "radioId";
    public static final String COLUMN_RADIO_CATEGORY_ID = "radioCategoryId";
    public static final String COLUMN_PROVINCE_CODE = "provinceCode";
    public static final String COLUMN_CITY_CODE = "cityCode";
    public static final String COLUMN_RADIO_NAME = "radioName";
    public static final String COLUMN_RADIO_TYPE = "radioType";
    public static final String COLUMN_ORDER_NUM = "orderNum";
    /**
     * Evaluates to "orderNum DESC", sorting by the explicit order position from highest to lowest.
     */
    public static final String ORDER_NUM_ORDER_DESC = COLUMN_ORDER_NUM + " DESC";
    public static final String ORDER_NUM_ORDER_ASC = COLUMN_ORDER_NUM + " ASC";
    /**
     * The play-count orderings are written as literals rather than built from a COLUMN_ constant,
     * so they must be changed by hand if radioPlayCount is renamed.
     */
    public static final String DEFAULT_ORDER_DESC = "radioPlayCount DESC";
    public static final String DEFAULT_ORDER_ASC = "radioPlayCount ASC";

    /**
     * Station id; transform copies it into the Radio's data id.
     */
    private long radioId;

    private String radioName;

    private int radioType;

    private long radioCategoryId;

    private long provinceCode;

    private int cityCode;

    private String rate24TsUrl;

    private String rate24AacUrl;

    private String rate64TsUrl;

    private String rate64AacUrl;

    private String coverUrlSmall;

    private String coverUrlLarge;

    private int radioPlayCount;

    /**
     * Explicit sort position that the ORDER_NUM orderings sort by.
     */
    private int orderNum;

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

    public int getRadioType() {
        return radioType;
    }

    public void setRadioType(int radioType) {
        this.radioType = radioType;
    }

    public long getRadioCategoryId() {
        return radioCategoryId;
    }

    public void setRadioCategoryId(long radioCategoryId) {
        this.radioCategoryId = radioCategoryId;
    }

    public long getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(long provinceCode) {
        this.provinceCode = provinceCode;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getRate24TsUrl() {
        return rate24TsUrl;
    }

    public void setRate24TsUrl(String rate24TsUrl) {
        this.rate24TsUrl = rate24TsUrl;
    }

    public String getRate24AacUrl() {
        return rate24AacUrl;
    }

    public void setRate24AacUrl(String rate24AacUrl) {
        this.rate24AacUrl = rate24AacUrl;
    }

    public String getRate64TsUrl() {
        return rate64TsUrl;
    }

    public void setRate64TsUrl(String rate64TsUrl) {
        this.rate64TsUrl = rate64TsUrl;
    }

    public String getRate64AacUrl() {
        return rate64AacUrl;
    }

    public void setRate64AacUrl(String rate64AacUrl) {
        this.rate64AacUrl = rate64AacUrl;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public int getRadioPlayCount() {
        return radioPlayCount;
    }

    public void setRadioPlayCount(int radioPlayCount) {
        this.radioPlayCount = radioPlayCount;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public String toString() {
        // The label reads "Radio{" rather than the class name.
        return "Radio{" +
                "radioId=" + radioId +
                ", radioName='" + radioName + '\'' +
                ", radioType=" + radioType +
                ", radioCategoryId=" + radioCategoryId +
                ", provinceCode=" + provinceCode +
                ", cityCode=" + cityCode +
                ", rate24TsUrl='" + rate24TsUrl + '\'' +
                ", rate24AacUrl='" + rate24AacUrl + '\'' +
                ", rate64TsUrl='" + rate64TsUrl + '\'' +
                ", rate64AacUrl='" + rate64AacUrl + '\'' +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", coverUrlLarge='" + coverUrlLarge + '\'' +
                ", radioPlayCount=" + radioPlayCount +
                ", orderNum=" + orderNum +
                '}';
    }

    /**
     * With loadProgramName false, the program name is just the station name. With true, it is looked up
     * by radioId, falling back to radioName when the lookup gives null or an empty string.
     * radioType, category, province, city and orderNum are not copied.
     */
    public Radio transform(boolean loadProgramName) {
        final Radio radio = new Radio();
        radio.setDataId(radioId);
        radio.setRadioName(radioName);
        radio.setRate24TsUrl(rate24TsUrl);
        radio.setRate24AacUrl(rate24AacUrl);
        radio.setRate64TsUrl(rate64TsUrl);
        radio.setRate64AacUrl(rate64AacUrl);
        radio.setCoverUrlSmall(coverUrlSmall);
        radio.setCoverUrlLarge(coverUrlLarge);
        radio.setRadioPlayCount(radioPlayCount);
        String programName = radioName;
        if (loadProgramName) {
            // Called synchronously on the caller's thread, so with loadProgramName true this
            // method returns only after the lookup completes.
            programName = RequestUtils.getCurrentProgramName(radioId);
            if (TextUtils.isEmpty(programName)) {
                programName = radioName;
            }
        }
        radio.setProgramName(programName);
        return radio;
    }

}
