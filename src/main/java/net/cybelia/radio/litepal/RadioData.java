/*
 * Database row for one radio entry, saved through LitePal's DataSupport as either a favorite or a
 * play record according to dataType. The constructors copy fields from an SDK Radio or take them
 * one by one, and both stamp updatedAt with the current time in seconds. DEFAULT_SORT_ORDER uses
 * that stamp to list the newest rows first.
 */
package net.cybelia.radio.litepal;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import org.litepal.crud.DataSupport;

/**
 * RadioData 电台收藏和播放记录的数据库实体
 */
public class RadioData extends DataSupport{
    private long radioId;
    private String cover;
    private String radioName;
    private String programName;
    private int playCount;// 收听量
    private int dataType;// 数据类型
    private long updatedAt;// 更新时间, 使用秒值
 
    /**
     * dataType 0 marks a favorite and 1 marks a play record; no constructor or setter here checks
     * for any other value.
     */
    public static final int DATA_TYPE_FAVORITES = 0;
    public static final int DATA_TYPE_PLAY  = 1;
    
    /**
     * Evaluates to "updatedAt desc", which puts the most recently updated rows first.
     */
    public static final String DEFAULT_SORT_ORDER = "updatedAt" + " desc";
    
    /**
     * For a null radio every field keeps its default, so dataType is 0, which reads as
     * DATA_TYPE_FAVORITES, and updatedAt is 0.
     */
    public RadioData(Radio radio, int dataType) {
        if(radio != null){
            this.radioId = radio.getDataId();
            this.cover = radio.getCoverUrlLarge();
            this.radioName = radio.getRadioName();
            this.programName = radio.getProgramName();
            this.playCount = radio.getRadioPlayCount();
            this.dataType = dataType;
            // Milliseconds are divided by 1000 with truncation, so 12,345 ms becomes 12 s.
            this.updatedAt = System.currentTimeMillis()/1000;
        }
    }
    
    /**
     * @param radioId      电台ID
     * @param cover        封面图
     * @param radioName    电台名字
     * @param programName  节目名字
     * @param playCount    播放次数
     * @param dataType     数据类型
     */
    public RadioData(long radioId, String cover, String radioName,
            String programName, int playCount, int dataType) {
        super();
        this.radioId = radioId;
        this.cover = cover;
        this.radioName = radioName;
        this.programName = programName;
        this.playCount = playCount;
        this.dataType = dataType;
        this.updatedAt = System.currentTimeMillis()/1000;
    }
    
    /**
     * Leaves every field at its default, so updatedAt stays 0 until it is set.
     */
    public RadioData() {
        super();
    }
    
    public long getRadioId() {
        return radioId;
    }
    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public String getRadioName() {
        return radioName;
    }
    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }
    public String getProgramName() {
        return programName;
    }
    public void setProgramName(String programName) {
        this.programName = programName;
    }
    public int getPlayCount() {
        return playCount;
    }
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
    public int getDataType() {
        return dataType;
    }
    public void setDataType(int type) {
        this.dataType = type;
    }
    
    public long getUpdatedAt() {
        return updatedAt;
    }
    
    /**
     * Callers must pass seconds, matching the constructors, or rows sorted by DEFAULT_SORT_ORDER
     * will mix units.
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "RadioData [radioId=" + radioId + ", cover=" + cover
                + ", radioName=" + radioName + ", programName=" + programName
                + ", playCount=" + playCount + ", dataType=" + dataType
                + ", updatedAt=" + updatedAt + "]";
    }
    
}
