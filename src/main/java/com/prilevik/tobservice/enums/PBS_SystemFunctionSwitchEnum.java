/*
 * System feature switches as enum constants, each carrying an int index; a Parcel carries only
 * that int, written by writeToParcel and turned back into a constant by CREATOR.
 */
package com.prilevik.tobservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum PBS_SystemFunctionSwitchEnum implements Parcelable {

	/** USB */
	SFS_USB(0),

	/** 自动休眠 */
	SFS_AUTOSLEEP(1),

	/** 充电时，屏幕不会立刻熄灭 */
	SFS_SCREENON_CHARGING(2),

	/** OTG充电 */
	SFS_OTG_CHARGING(3),

	/** 在2D模式下返回Menu */
	SFS_RETURN_MENU_IN_2DMODE(4),

	/** 组合按键 */
	SFS_COMBINATION_KEY(5),

	/** 上电校准 */
	SFS_CALIBRATION_WITH_POWER_ON(6),

	/** 系统升级 */
	SFS_SYSTEM_UPDATE(7),

	/** Cast功能 */
	SFS_CAST_SERVICE(8),

	/** 护眼模式 */
	SFS_EYE_PROTECTION(9),

	/** 保留整个安全区域 */
	SFS_SECURITY_ZONE_PERMANENTLY(10),

	/** 全局校准 */
	SFS_GLOBAL_CALIBRATION(11),

	/** 自动校准 */
	SFS_Auto_Calibration(12),

	/** U盘启动 */
	SFS_USB_BOOT(13);

	/**
	 * Equals the constant's declaration position for all fourteen constants, 0 through 13, which
	 * createFromParcel depends on.
	 */
	private int index;

	private PBS_SystemFunctionSwitchEnum(int value) {
		this.index = value;
	}

	private PBS_SystemFunctionSwitchEnum(Parcel in) {
		index = in.readInt();
	}

	public int getIndex() {
		return index;
	}

	public final static Creator<PBS_SystemFunctionSwitchEnum> CREATOR = new Creator<PBS_SystemFunctionSwitchEnum>() {
		@Override
		public PBS_SystemFunctionSwitchEnum createFromParcel(Parcel source) {
			// Uses the int as an index into values(), so 13 gives SFS_USB_BOOT and anything
			// outside 0 to 13 throws ArrayIndexOutOfBoundsException.
			return PBS_SystemFunctionSwitchEnum.values()[source.readInt()];
		}

		@Override
		public PBS_SystemFunctionSwitchEnum[] newArray(int size) {
			return new PBS_SystemFunctionSwitchEnum[size];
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
