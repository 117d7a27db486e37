/*
 * A LitePal row describing one saved recording: the names shown for it, the file path, the
 * duration and the tag of its VoiceTag group, plus creation and update times. clone builds a copy
 * without the row id, so saving that copy adds a new row.
 */
package net.cybelia.radio.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * A recording of a radio programme: the file at path, its duration and the VoiceTag named by tag.
 * createdAt and updatedAt are milliseconds since the epoch.
 */
public class Voice extends LitePalSupport {

    private String name;

    private String radioName;

    private String programName;

    private String path;

    private long duration;

    /**
     * Matches a VoiceTag name; this is a plain string, not a foreign key.
     */
    private String tag;

    private long createdAt;

    private long updatedAt;

    public Voice() {
    }

    public Voice(String name, String radioName, String programName, String path, long duration, String tag) {
        this.name = name;
        this.radioName = radioName;
        this.programName = programName;
        this.path = path;
        this.duration = duration;
        this.tag = tag;
        createdAt = System.currentTimeMillis();
        // Both times start equal, and only setUpdatedAt changes updatedAt afterwards.
        updatedAt = createdAt;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only the field; the row is not updated until it is saved.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Copies this class's fields, not the row id, so saving the copy adds a new row.
     */
    @Override
    public Voice clone() {
        // The constructor stamps new times, which are then overwritten so the copy keeps the
        // original ones.
        final Voice voice = new Voice(name, radioName, programName, path, duration, tag);
        voice.createdAt = createdAt;
        voice.updatedAt = updatedAt;
        return voice;
    }

}
