/*
 * Carries one achievement's progress as the player sees it: count_progress for count achievements,
 * bitfield_progress for bit-field ones, and isUnlocked with unlockTime once it is unlocked.
 */
package com.quasavex.achievement.bean;

public class AchievementProgress extends PvrMessage {
    private long count_progress;
    private String name;
    private boolean isUnlocked;
    private String unlockTime;
    /**
     * A string of 0 and 1 characters read position by position, as CommonUtil.mergeBit reads it;
     * in the tests "0101" and then "1000" add up to "1101".
     */
    private String bitfield_progress;

    public long getCount_progress() {
        return count_progress;
    }

    public void setCount_progress(long count_progress) {
        this.count_progress = count_progress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getBitfield_progress() {
        return bitfield_progress;
    }

    public void setBitfield_progress(String bitfield_progress) {
        this.bitfield_progress = bitfield_progress;
    }
}
