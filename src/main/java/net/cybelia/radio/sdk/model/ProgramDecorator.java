/*
 * A plain holder for one radio program: its id, name, background picture URL, announcer names,
 * supported bit rates and four stream URLs at rates 24 and 64, each in TS and AAC. Values arrive
 * through the setters, and transform() copies them into a new SDK Program. ScheduleDecorator keeps
 * one of these as its related program and calls transform() when it builds a Schedule. Arrays are
 * stored and returned as the same references, so a change made by a caller is visible here.
 */
package net.cybelia.radio.sdk.model;

import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.schedule.LiveAnnouncer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 节目
 */
public class ProgramDecorator {

    private long programId;
    private String programName;
    private String backPicUrl;
    /**
     * Only announcer names are kept; transform() turns each name into a LiveAnnouncer that has
     * just its nickname set.
     */
    private String[] announcers;
    private int[] supportBitRates;
    /**
     * The four rate URLs are copied unchanged by transform(); RequestUtils.updateListenBackUrl
     * later shifts their start/end values on the resulting Program, not on this object.
     */
    private String rate24TsUrl;
    private String rate24AacUrl;
    private String rate64TsUrl;
    private String rate64AacUrl;

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public void setBackPicUrl(String backPicUrl) {
        this.backPicUrl = backPicUrl;
    }

    /**
     * Hands back the stored array itself, so writing into it changes this object.
     */
    public String[] getAnnouncers() {
        return announcers;
    }

    public void setAnnouncers(String[] announcers) {
        this.announcers = announcers;
    }

    public int[] getSupportBitRates() {
        return supportBitRates;
    }

    public void setSupportBitRates(int[] supportBitRates) {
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

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array instead of throwing, so this works on a
        // partly filled object.
        return "ProgramDecorator{" +
                "programId=" + programId +
                ", programName='" + programName + '\'' +
                ", backPicUrl='" + backPicUrl + '\'' +
                ", announcers=" + Arrays.toString(announcers) +
                ", supportBitRates=" + Arrays.toString(supportBitRates) +
                ", rate24TsUrl='" + rate24TsUrl + '\'' +
                ", rate24AacUrl='" + rate24AacUrl + '\'' +
                ", rate64TsUrl='" + rate64TsUrl + '\'' +
                ", rate64AacUrl='" + rate64AacUrl + '\'' +
                '}';
    }

    /**
     * Builds a new Program on every call, so changes to the result never reach this object, except
     * through the shared bit-rate array.
     */
    public Program transform() {
        Program program = new Program();
        program.setProgramId(this.programId);
        program.setProgramName(this.programName);
        program.setBackPicUrl(this.backPicUrl);
        // The announcer list is never null: null or empty announcers give an empty list. For
        // example, {"A", "B"} gives two LiveAnnouncers with nicknames A and B, and a null element
        // gives an announcer whose nickname is null.
        List<LiveAnnouncer> announcerList = new ArrayList<>();
        if (this.announcers != null && this.announcers.length > 0) {
            for (String name : this.announcers) {
                LiveAnnouncer announcer = new LiveAnnouncer();
                announcer.setNickName(name);
                announcerList.add(announcer);
            }
        }
        program.setAnnouncerList(announcerList);
        // The same array reference is passed on, so the Program and this object share it.
        program.setSupportBitrates(this.supportBitRates);
        program.setRate24TsUrl(this.rate24TsUrl);
        program.setRate24AacUrl(this.rate24AacUrl);
        program.setRate64TsUrl(this.rate64TsUrl);
        program.setRate64AacUrl(this.rate64AacUrl);
        return program;
    }

}
