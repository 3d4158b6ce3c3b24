/*
 * Result of an AddCount, AddFields or Unlock request: the achievement's name and whether this
 * request unlocked it; a repeated Unlock gives false.
 */
package com.quasavex.achievement.bean;

public class AchievementUpdate extends PvrMessage {
    private boolean justUnlocked;
    private String name;

    public boolean isJustUnlocked() {
        return justUnlocked;
    }

    public void setJustUnlocked(boolean justUnlocked) {
        this.justUnlocked = justUnlocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
