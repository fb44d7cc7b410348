/*
 * Works as a launcher rather than a check: starts a StubServer, builds LoadingActivity, follows
 * the intent it starts into a TabActivity and prints the text of each screen and of the current
 * tab. The server is stopped in finally, so stop runs even on an early return or an exception.
 */
package com.ralrebex.szxb;

import android.app.Activity;
import android.content.Intent;

import com.ralrebex.szxb.activity.LoadingActivity;
import com.ralrebex.szxb.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the app as a user would: the replacement server, then LoadingActivity, followed into TabActivity.
 * Prints each screen. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StubServer server = Host.server();
        try {
            Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            System.out.println("== LoadingActivity\n" + Host.screen(loading));
            Intent next = Host.nextStarted(loading, 20000);
            // Null means nothing was started in time; the finally block still stops the server.
            if (next == null) {
                System.out.println("LoadingActivity started nothing.");
                return;
            }
            TabActivity tab = Robolectric.buildActivity(TabActivity.class, next).setup().get();
            Activity home = Host.currentTab(tab);
            // The condition never holds, so this only spends the 3000 limit letting the home tab
            // load before printing.
            Host.idleUntil(() -> false, 3000);
            System.out.println("== TabActivity\n" + Host.screen(tab));
            System.out.println("== current tab: " + tab.getCurrentTabId() + "\n" + Host.screen(home));
        } finally {
            server.stop();
        }
    }
}
