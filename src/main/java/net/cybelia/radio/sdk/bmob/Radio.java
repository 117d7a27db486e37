/*
 * Holds one radio station record as a Bmob cloud object: its identity, type and category, province
 * and city codes, live stream links at 24 and 64 kbps in TS and AAC form, cover images, play
 * count, sort number and a visibility flag. The string constants name the stored columns and give
 * the default sort keys, where a leading minus sign marks descending order, so query code can
 * build filters and orderings without spelling out field names. Plain getters and setters move
 * values in and out, and toString prints every field for logging. transform() copies a subset of
 * the fields into a new LiteRadio for the local database.
 */
package net.cybelia.radio.sdk.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import java.util.Arrays;

import net.cybelia.radio.litepal.LiteRadio;

/**
 * Fields use wrapper types, so any of them can be null, meaning not set; only visibility has a
 * starting value, true.
 */
public class Radio extends BmobObject {
    /**
     * 默认页面大小, 100
     */
    public static final int DEFAULT_PAGE_SIZE = 100;
    /**
     * 默认升序排列: radioPlayCount
     */
    public static final String DEFAULT_ASC_ORDER = "radioPlayCount";
    /**
     * 默认降序排列: -radioPlayCount
     */
    public static final String DEFAULT_DESC_ORDER = "-" + DEFAULT_ASC_ORDER;
    /**
     * 广播id
     */
    public static final String COLUMN_RADIO_ID = "radioId";
    /**
     * 广播名称
     */
    public static final String COLUMN_RADIO_NAME = "radioName";
    /**
     * 广播类型
     */
    public static final String COLUMN_RADIO_TYPE = "radioType";
    /**
     * 广播分类ID
     */
    public static final String COLUMN_RADIO_CATEGORY_ID = "radioCategoryId";
    /**
     * 省份编码
     */
    public static final String COLUMN_PROVINCE_CODE = "provinceCode";
    /**
     * 城市编码
     */
    public static final String COLUMN_CITY_CODE = "cityCode";
    /**
     * 是否可见
     */
    public static final String COLUMN_VISIBILITY = "visibility";
    /**
     * 广播id
     */
    private Long radioId;
    /**
     * 广播名称
     */
    private String radioName;
    /**
     * 广播简介
     */
    private String radioDesc;
    /**
     * 广播类型
     */
    private Integer radioType;
    /**
     * 广播分类ID
     */
    private Long radioCategoryId;
    /**
     * 省份编码
     */
    private Long provinceCode;
    /**
     * 城市编码
     */
    private Integer cityCode;

    /**
     * 支持码流(64kbps, 24kbps)
     */
    private Integer[] supportBitRates;
    /**
     * 24kbps的直播流TS链接
     */
    private String rate24TsUrl;
    /**
     * 24kbps的直播流AAC链接
     */
    private String rate24AacUrl;
    /**
     * 64kbps的直播流TS链接
     */
    private String rate64TsUrl;
    /**
     * 64kbps的直播流AAC链接
     */
    private String rate64AacUrl;

    /**
     * 广播封面
     */
    private BmobFile coverBmobFile;
    /**
     * 广播小封面
     */
    private String coverUrlSmall;
    /**
     * 广播大封面
     */
    private String coverUrlLarge;
    /**
     * 收听次数
     */
    private Integer radioPlayCount;
    /**
     * 排序序号
     */
    private Integer orderNum;

    /**
     * 是否可见
     */
    private Boolean visibility = true;

    public Long getRadioId() {
        return radioId;
    }

    public void setRadioId(Long radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getRadioDesc() {
        return radioDesc;
    }

    public void setRadioDesc(String radioDesc) {
        this.radioDesc = radioDesc;
    }

    public Integer getRadioType() {
        return radioType;
    }

    public void setRadioType(Integer radioType) {
        this.radioType = radioType;
    }

    public Long getRadioCategoryId() {
        return radioCategoryId;
    }

    public void setRadioCategoryId(Long radioCategoryId) {
        this.radioCategoryId = radioCategoryId;
    }

    public Long getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(Long provinceCode) {
        this.provinceCode = provinceCode;
    }

    public Integer getCityCode() {
        return cityCode;
    }

    public void setCityCode(Integer cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes a caller makes to it alter
     * this object.
     */
    public Integer[] getSupportBitRates() {
        return supportBitRates;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show up here and in
     * toString.
     */
    public void setSupportBitRates(Integer[] supportBitRates) {
        this.supportBitRates = supportBitRates;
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

    public BmobFile getCoverBmobFile() {
        return coverBmobFile;
    }

    public void setCoverBmobFile(BmobFile coverBmobFile) {
        this.coverBmobFile = coverBmobFile;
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

    public Integer getRadioPlayCount() {
        return radioPlayCount;
    }

    public void setRadioPlayCount(Integer radioPlayCount) {
        this.radioPlayCount = radioPlayCount;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Starts as true for a new object, but the setter accepts null, so callers may get null back.
     */
    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bit-rate values, for example [64, 24], instead of the array's
        // identity, and a null array prints as null. String fields are wrapped in single quotes,
        // and null strings print as null.
        return "Radio{" +
                "radioId=" + radioId +
                ", radioName='" + radioName + '\'' +
                ", radioDesc='" + radioDesc + '\'' +
                ", radioType=" + radioType +
                ", radioCategoryId=" + radioCategoryId +
                ", provinceCode=" + provinceCode +
                ", cityCode=" + cityCode +
                ", supportBitRates=" + Arrays.toString(supportBitRates) +
                ", rate24TsUrl='" + rate24TsUrl + '\'' +
                ", rate24AacUrl='" + rate24AacUrl + '\'' +
                ", rate64TsUrl='" + rate64TsUrl + '\'' +
                ", rate64AacUrl='" + rate64AacUrl + '\'' +
                ", coverBmobFile=" + coverBmobFile +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", coverUrlLarge='" + coverUrlLarge + '\'' +
                ", radioPlayCount=" + radioPlayCount +
                ", orderNum=" + orderNum +
                ", visibility=" + visibility +
                '}';
    }

    /**
     * 转换
     *
     * @return LiteRadio
     */
    public LiteRadio transform() {
        // Builds a fresh LiteRadio and leaves this object unchanged; radioDesc, supportBitRates,
        // coverBmobFile and visibility are not carried over.
        LiteRadio radio = new LiteRadio();
        // Wrapper fields are copied only when set; when one is null, the LiteRadio keeps the value
        // it had after construction rather than receiving null.
        if (this.radioId != null) {
            radio.setRadioId(this.radioId);
        }
        // The name is passed through as is, so a null name becomes null on the LiteRadio.
        radio.setRadioName(this.radioName);
        if (this.radioType != null) {
            radio.setRadioType(this.radioType);
        }
        if (this.radioCategoryId != null) {
            radio.setRadioCategoryId(this.radioCategoryId);
        }
        // provinceCode is a Long and cityCode an Integer here; each is copied under its own null
        // check.
        if (this.provinceCode != null) {
            radio.setProvinceCode(this.provinceCode);
        }
        if (this.cityCode != null) {
            radio.setCityCode(this.cityCode);
        }
        // Stream links and cover URLs are copied without checks, null included, so the local
        // record mirrors whatever was stored here.
        radio.setRate24TsUrl(this.rate24TsUrl);
        radio.setRate24AacUrl(this.rate24AacUrl);
        radio.setRate64TsUrl(this.rate64TsUrl);
        radio.setRate64AacUrl(this.rate64AacUrl);
        radio.setCoverUrlSmall(this.coverUrlSmall);
        radio.setCoverUrlLarge(this.coverUrlLarge);
        // The counters follow the same rule: a cloud record with no radioPlayCount or orderNum
        // keeps the LiteRadio's own value instead of being written as null.
        if (this.radioPlayCount != null) {
            radio.setRadioPlayCount(this.radioPlayCount);
        }
        if (this.orderNum != null) {
            radio.setOrderNum(this.orderNum);
        }
        // The caller owns the returned object; this method does not save it.
        return radio;
    }
}
