/*
 * Holds one achievement definition as a plain bean, where each field has a getter and a setter and
 * no value is checked. type starts as Pvr_AchievementEnum.UNKNOWN, while the other fields keep the
 * Java defaults of 0, false or null until set.
 */
package com.quasavex.achievement.bean;

/**
 * One achievement definition as the server describes it.
 */
public class Achievement {
    private int bitfieldLength;
    /**
     * Starting at UNKNOWN means getType returns null only after setType(null).
     */
    private Pvr_AchievementEnum type = Pvr_AchievementEnum.UNKNOWN;
    private String name;
    /**
     * The test's describe prints this value as target for each definition.
     */
    private int target;
    private String title;
    private String description;
    private String unlocked_description_override;
    private boolean secret;
    private String unlocked_image_file;
    private String locked_image_file;

    public int getBitfieldLength() {
        return bitfieldLength;
    }

    /**
     * Any int is stored as given, including zero or a negative number.
     */
    public void setBitfieldLength(int bitfieldLength) {
        this.bitfieldLength = bitfieldLength;
    }

    public Pvr_AchievementEnum getType() {
        return type;
    }

    public void setType(Pvr_AchievementEnum type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnlocked_description_override() {
        return unlocked_description_override;
    }

    public void setUnlocked_description_override(String unlocked_description_override) {
        this.unlocked_description_override = unlocked_description_override;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public String getUnlocked_image_file() {
        return unlocked_image_file;
    }

    public void setUnlocked_image_file(String unlocked_image_file) {
        this.unlocked_image_file = unlocked_image_file;
    }

    public String getLocked_image_file() {
        return locked_image_file;
    }

    public void setLocked_image_file(String locked_image_file) {
        this.locked_image_file = locked_image_file;
    }
}
