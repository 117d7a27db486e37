/*
 * Stores a station the user has interacted with. dataType tags the row as a favourite, a play
 * record or the last played station, so one table serves all three lists. Both value constructors
 * stamp updatedAt with the current time, and that column is the key for the DEFAULT_ORDER
 * orderings. The Radio constructor and transform convert between this row and the SDK Radio model,
 * keeping only the id, cover, names and play count.
 */
package net.cybelia.radio.litepal;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import org.litepal.crud.LitePalSupport;

public class LocalRadio extends LitePalSupport {

    public static final String DEFAULT_ORDER_DESC = "updatedAt DESC";
    public static final String DEFAULT_ORDER_ASC = "updatedAt ASC";

    /**
     * The allowed dataType values, used to separate the three lists stored in this one table.
     */
    public static final int DATA_TYPE_FAVORITES = 0;
    public static final int DATA_TYPE_PLAY_RECORD = 1;
    public static final int DATA_TYPE_LAST_PLAY_RADIO = 2;

    private long radioId;

    private String cover;

    private String radioName;

    private String programName;

    private int playCount;

    private int dataType;

    /**
     * Milliseconds since the epoch, set at construction; newest-first lists use
     * DEFAULT_ORDER_DESC.
     */
    private long updatedAt;

    public LocalRadio() {
    }

    /**
     * If radio is null, every field keeps its default, including dataType 0, which equals
     * DATA_TYPE_FAVORITES, and updatedAt 0, which sorts that row last under DEFAULT_ORDER_DESC.
     */
    public LocalRadio(Radio radio, int dataType) {
        if (radio != null) {
            radioId = radio.getDataId();
            // Only the large cover is kept; transform writes it back as both the small and the
            // large cover.
            cover = radio.getCoverUrlLarge();
            radioName = radio.getRadioName();
            programName = radio.getProgramName();
            playCount = radio.getRadioPlayCount();
            this.dataType = dataType;
            updatedAt = System.currentTimeMillis();
        }
    }

    public LocalRadio(long radioId, String cover, String radioName, String programName, int playCount, int dataType) {
        this.radioId = radioId;
        this.cover = cover;
        this.radioName = radioName;
        this.programName = programName;
        this.playCount = playCount;
        this.dataType = dataType;
        updatedAt = System.currentTimeMillis();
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

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "LocalRadio{" +
                "radioId=" + radioId +
                ", cover='" + cover + '\'' +
                ", radioName='" + radioName + '\'' +
                ", programName='" + programName + '\'' +
                ", playCount=" + playCount +
                ", dataType=" + dataType +
                ", updatedAt=" + updatedAt +
                '}';
    }

    @Override
    public LocalRadio clone() {
        // Copies this class's fields one by one, including updatedAt, so the copy keeps the
        // original's timestamp; any state held in the LitePalSupport base is not copied.
        final LocalRadio radio = new LocalRadio();
        radio.radioId = radioId;
        radio.cover = cover;
        radio.radioName = radioName;
        radio.programName = programName;
        radio.playCount = playCount;
        radio.dataType = dataType;
        radio.updatedAt = updatedAt;
        return radio;
    }

    /**
     * Reverses the Radio constructor. No stream URLs are stored here, so the resulting Radio has
     * none set.
     */
    public Radio transform() {
        final Radio radio = new Radio();
        radio.setDataId(radioId);
        radio.setCoverUrlSmall(cover);
        radio.setCoverUrlLarge(cover);
        radio.setRadioName(radioName);
        radio.setProgramName(programName);
        radio.setRadioPlayCount(playCount);
        return radio;
    }

}
