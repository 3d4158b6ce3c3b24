/*
 * Holds one page of achievement definitions in achilist; while haseNextPage is true, nextUrl leads
 * to the next page, and the tests expect the last page to have it false with an empty nextUrl.
 */
package com.quasavex.achievement.bean;

import java.util.List;

public class AchievementDefinitionArray extends PvrMessage {
    private boolean haseNextPage;
    private String nextUrl;
    private List<Achievement> achilist;

    public boolean isHaseNextPage() {
        return haseNextPage;
    }

    public void setHaseNextPage(boolean haseNextPage) {
        this.haseNextPage = haseNextPage;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public List<Achievement> getAchilist() {
        return achilist;
    }

    public void setAchilist(List<Achievement> achilist) {
        this.achilist = achilist;
    }
}
