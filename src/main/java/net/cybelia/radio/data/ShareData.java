/*
 * A parcelable share request that carries its type, title, subject, text and file path between
 * components. The type selects which field is shared, and isEmpty checks only that field. The
 * parcel constructor and writeToParcel must use the same field order.
 */
package net.cybelia.radio.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What ShareFragment sends: type 0 shares the text, type 1 the image file at path.
 */
public class ShareData implements Parcelable {

    /**
     * 1 means the file at path is shared; any other value means the text is shared.
     */
    private int type;
    private String title;
    private String subject;
    private String text;
    private String path;

    public ShareData(int type, String title, String subject, String text, String path) {
        this.type = type;
        this.title = title;
        this.subject = subject;
        this.text = text;
        this.path = path;
    }

    /**
     * The read order must match writeToParcel exactly, or fields are read into the wrong members.
     */
    protected ShareData(Parcel in) {
        type = in.readInt();
        title = in.readString();
        subject = in.readString();
        text = in.readString();
        path = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getPath() {
        return path;
    }

    /**
     * True when the part that the type shares is missing: the file path for type 1, else the text.
     */
    public boolean isEmpty() {
        // For example, type 1 with text set but no path is empty, while type 0 with only a path
        // set is empty too.
        return type == 1 ? TextUtils.isEmpty(path) : TextUtils.isEmpty(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: type, title, subject, text, path.
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subject);
        dest.writeString(text);
        dest.writeString(path);
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

}
