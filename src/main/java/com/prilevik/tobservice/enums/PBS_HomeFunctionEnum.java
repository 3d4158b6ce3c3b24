/*
 * Home-key actions as enum constants, each carrying an int index that is also what gets written to
 * and read from a Parcel, so the choice can be passed between Android components as a single int.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_HomeFunctionEnum implements Parcelable {
	/** 打开设置 */
	VALUE_HOME_GO_TO_SETTING(0),

	/** 返回键 */
	VALUE_HOME_BACK(1),

	/** 重新校准 */
	VALUE_HOME_RECENTER(2),

	/** 打开应用 */
	VALUE_HOME_OPEN_APP(3),

	/** 禁用 */
	VALUE_HOME_DISABLE(4),

	/** 打开home应用 */
	VALUE_HOME_GO_TO_HOME(5),

	/** 发Home广播 */
	VALUE_HOME_SEND_BROADCAST(6),

	/** 清理内存 */
	VALUE_HOME_CLEAN_MEMORY(7);

	private int index;

	private PBS_HomeFunctionEnum(int value) {
		this.index = value;
	}

	private PBS_HomeFunctionEnum(Parcel in) {
		index = in.readInt();
	}

	public int getIndex() {
		return index;
	}

	public final static Creator<PBS_HomeFunctionEnum> CREATOR = new Creator<PBS_HomeFunctionEnum>() {
		@Override
		public PBS_HomeFunctionEnum createFromParcel(Parcel source) {
			// Reads the int back as an array position, which works only while each index equals
			// its constant's declaration position, 0 through 7; any other value throws
			// ArrayIndexOutOfBoundsException.
			return PBS_HomeFunctionEnum.values()[source.readInt()];
		}

		@Override
		public PBS_HomeFunctionEnum[] newArray(int size) {
			return new PBS_HomeFunctionEnum[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
	}

	public void readFromParcel(Parcel source) {
		index = source.readInt();
	}
}
