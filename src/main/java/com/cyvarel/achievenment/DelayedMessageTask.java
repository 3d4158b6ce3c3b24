/*
 * Runnable that waits 10 ms, then appends one message to AchievementAPI.handleList.
 */
package com.cyvarel.achievenment;

import com.quasavex.achievement.bean.PvrMessage;

final class DelayedMessageTask implements Runnable {
    private PvrMessage message;

    DelayedMessageTask(PvrMessage message) {
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            // If interrupted during the sleep, the message is never added.
            Thread.sleep(10L);
            AchievementAPI.handleList.add(this.message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
