/*
 * The kinds of achievement: simple, counted, bit field, unknown.
 */
package com.quasavex.achievement.bean;

public enum Pvr_AchievementEnum {
    SIMPLE_TYPE,
    COUNT_TYPE,
    BITFILED_TYPE,
    UNKNOWN
}
