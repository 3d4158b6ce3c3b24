/*
 * Static accessors that cast a generic PvrMessage to AchievementProgress and return one of its
 * fields, converting the unlock time from text to a number. A failed cast is caught, its stack
 * trace printed, and the method returns null, false or 0 instead of throwing.
 */
package com.quasavex.achievement.utils;

import com.quasavex.achievement.bean.AchievementProgress;
import com.quasavex.achievement.bean.PvrMessage;

public class pvrAchievementProgressHandle {


	public static String pvr_AchievementProgress_GetName(PvrMessage pvr) {
		String value = null;

		AchievementProgress pAchievementProgress = null;
		try {
			pAchievementProgress = (AchievementProgress) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgress.getName();

		return value;
	}

	/**
	 * False here means either still locked or the message was not an AchievementProgress.
	 */
	public static boolean pvr_AchievementProgress_GetIsUnlocked(
			PvrMessage pvr) {
		boolean value = false;

		AchievementProgress pAchievementProgress = null;
		try {
			pAchievementProgress = (AchievementProgress) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgress.isIsUnlocked();

		return value;
	}

	public static long pvr_AchievementProgress_GetUnlockTime(PvrMessage pvr) {
		long value = 0;

		AchievementProgress pAchievementProgress = null;
		try {
			pAchievementProgress = (AchievementProgress) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		String unlockTime = pAchievementProgress.getUnlockTime();
		// A null or empty unlock time yields 0; otherwise the text must be a plain decimal long,
		// so "1500" gives 1500, while non-numeric text throws an uncaught NumberFormatException.
		if (unlockTime != null && !unlockTime.equals("")) {
			value = Long.parseLong(unlockTime);
		}
		return value;
	}

	public static long pvr_AchievementProgress_GetCount(PvrMessage pvr) {
		long value = 0;

		AchievementProgress pAchievementProgress = null;
		try {
			pAchievementProgress = (AchievementProgress) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgress.getCount_progress();
		return value;
	}

	/**
	 * The bitfield is returned as the raw string, with no parsing.
	 */
	public static String pvr_AchievementProgress_GetBitfield(PvrMessage pvr) {
		String value = null;

		AchievementProgress pAchievementProgress = null;
		try {
			pAchievementProgress = (AchievementProgress) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgress.getBitfield_progress();
		return value;
	}
}
