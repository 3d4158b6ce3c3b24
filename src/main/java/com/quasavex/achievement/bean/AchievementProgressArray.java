/*
 * One page of achievement progress, paged through nextUrl while hasNextPage is true, with a size
 * and indexed access for reading the list.
 */
package com.quasavex.achievement.bean;

import java.util.List;

public class AchievementProgressArray extends PvrMessage {
    private boolean hasNextPage;
    private String nextUrl;
    private List<AchievementProgress> achilist;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public List<AchievementProgress> getAchilist() {
        return achilist;
    }

    public void setAchilist(List<AchievementProgress> achilist) {
        this.achilist = achilist;
    }

    public int getSize() {
        // A null list counts as empty and gives 0.
        return achilist == null ? 0 : achilist.size();
    }

    /**
     * The list must be set and index must lie between 0 and getSize() minus 1.
     */
    public AchievementProgress GetElement(int index) {
        return achilist.get(index);
    }
}
