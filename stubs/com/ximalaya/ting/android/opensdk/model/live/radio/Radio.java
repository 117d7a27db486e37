// Stand-in for the Ximalaya open SDK's live radio station model.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Radio extends PlayableModel implements Parcelable {

	private String radioName;
	private String programName;
	private String coverUrlSmall;
	private String coverUrlLarge;
	private String rate24TsUrl;
	private String rate24AacUrl;
	private String rate64TsUrl;
	private String rate64AacUrl;
	private int radioPlayCount;

	/**
	 * The stub parcels only the data id and these nine fields, read back in exactly the order
	 * writeToParcel writes them. The SDK's Radio has more fields than these, and any field added
	 * here must be written and read at the same position in both methods.
	 */
	public static final Creator<Radio> CREATOR = new Creator<Radio>() {
		@Override
		public Radio createFromParcel(Parcel in) {
			Radio radio = new Radio();
			radio.setDataId(in.readLong());
			radio.radioName = in.readString();
			radio.programName = in.readString();
			radio.coverUrlSmall = in.readString();
			radio.coverUrlLarge = in.readString();
			radio.rate24TsUrl = in.readString();
			radio.rate24AacUrl = in.readString();
			radio.rate64TsUrl = in.readString();
			radio.rate64AacUrl = in.readString();
			radio.radioPlayCount = in.readInt();
			return radio;
		}

		@Override
		public Radio[] newArray(int size) {
			return new Radio[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getDataId());
		dest.writeString(radioName);
		dest.writeString(programName);
		dest.writeString(coverUrlSmall);
		dest.writeString(coverUrlLarge);
		dest.writeString(rate24TsUrl);
		dest.writeString(rate24AacUrl);
		dest.writeString(rate64TsUrl);
		dest.writeString(rate64AacUrl);
		dest.writeInt(radioPlayCount);
	}

	@Override
	public int describeContents() {
		return 0;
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

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public void setCoverUrlLarge(String coverUrlLarge) {
		this.coverUrlLarge = coverUrlLarge;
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

	public int getRadioPlayCount() {
		return radioPlayCount;
	}

	public void setRadioPlayCount(int radioPlayCount) {
		this.radioPlayCount = radioPlayCount;
	}
}
