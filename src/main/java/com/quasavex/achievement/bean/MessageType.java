/*
 * Tags each PvrMessage with the request that produced it; in the tests a definitions page fetched
 * by URL carries GetAllDefinitions.
 */
package com.quasavex.achievement.bean;

public enum MessageType {
    pvrMessage_Achievements_verify_access_token,
    pvrMessage_Achievements_AddCount,
    pvrMessage_Achievements_AddFields,
    pvrMessage_Achievements_Unlock,
    pvrMessage_Achievements_GetAllDefinitions,
    pvrMessage_Achievements_GetDefinitionsByName,
    pvrMessage_Achievements_GetAllProgress,
    pvrMessage_Achievements_GetProgressByName
}
