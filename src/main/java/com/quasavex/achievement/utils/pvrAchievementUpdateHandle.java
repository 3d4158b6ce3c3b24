/*
 * Static accessors that cast a generic PvrMessage to AchievementUpdate and return whether it was
 * just unlocked or its name; a failed cast prints its stack trace and yields false or null.
 */
package com.quasavex.achievement.utils;

import com.quasavex.achievement.bean.AchievementUpdate;
import com.quasavex.achievement.bean.PvrMessage;

public class pvrAchievementUpdateHandle {

	/**
	 * False also covers a message of the wrong type.
	 */
	public static boolean pvr_AchievementUpdate_GetJustUnlocked(PvrMessage pvr) {
		boolean value = false;

		AchievementUpdate pAchievementUpdate = null;
		try {
			pAchievementUpdate = (AchievementUpdate) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementUpdate.isJustUnlocked();

		return value;
	}

	public static String pvr_AchievementUpdate_GetName(PvrMessage pvr) {
		String value = null;

		AchievementUpdate pAchievementUpdate = null;
		try {
			pAchievementUpdate = (AchievementUpdate) pvr;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return value;
		}

		value = pAchievementUpdate.getName();

		return value;
	}
}
