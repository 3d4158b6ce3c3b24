package com.quasavex.achievement.bean;

/**
 * code is one of AchievementAPI's check values (0 for server errors); httpCode is the HTTP status.
 */
public class AchievementError extends PvrMessage {
    private int code;
    private int httpCode;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
