/*
 * Static accessors that take a generic PvrMessage, cast it to AchievementProgressArray and return
 * one of its paging values or elements. Each method catches a failed cast, prints the stack trace
 * and returns its default of null, false or 0, so a wrong message type looks the same as a real
 * empty result.
 */
package com.quasavex.achievement.utils;

import com.quasavex.achievement.bean.AchievementProgress;
import com.quasavex.achievement.bean.AchievementProgressArray;
import com.quasavex.achievement.bean.PvrMessage;

public class pvrAchievementProgressArrayHandle {

	public static String pvr_AchievementProgressArray_GetNextUrl(
			PvrMessage pvrArray) {
		String value = null;

		AchievementProgressArray pAchievementProgressArray = null;
		try {
			pAchievementProgressArray = (AchievementProgressArray) pvrArray;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return null;
		}

		value = pAchievementProgressArray.getNextUrl();

		return value;
	}

	public static boolean pvr_AchievementProgressArray_HasNextPage(
			PvrMessage pvrArray) {
		boolean value = false;

		AchievementProgressArray pAchievementProgressArray = null;
		try {
			pAchievementProgressArray = (AchievementProgressArray) pvrArray;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgressArray.isHasNextPage();

		return value;
	}

	/**
	 * Returns 0 both for an empty array and for a message of another type.
	 */
	public static int pvr_AchievementProgressArray_GetSize(PvrMessage pvrArray) {
		int value = 0;

		AchievementProgressArray pAchievementProgressArray = null;
		try {
			pAchievementProgressArray = (AchievementProgressArray) pvrArray;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgressArray.getSize();

		return value;
	}

	/**
	 * A null pvrArray passes the cast unchanged, so the GetElement call then throws
	 * NullPointerException; index is passed through without a range check here.
	 */
	public static AchievementProgress pvr_AchievementProgressArray_GetElement(
			PvrMessage pvrArray, int index) {
		AchievementProgress value = null;

		AchievementProgressArray pAchievementProgressArray = null;
		try {
			pAchievementProgressArray = (AchievementProgressArray) pvrArray;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementProgressArray.GetElement(index);

		return value;
	}

}
