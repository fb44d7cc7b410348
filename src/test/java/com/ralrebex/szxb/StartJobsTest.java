/*
 * Covers the start sequence under Robolectric: LoadingActivity registering the client and starting
 * TabActivity, what happens with no server or no network, the update offer with its download and
 * its failure dialog, and the tabs with their unread badge. Each test builds LoadingActivity or
 * TabActivity fresh and reaches dialogs through ShadowDialog. Server state such as newVersion is
 * set before LoadingActivity is built.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.ralrebex.szxb.activity.AccountSettingActivity;
import com.ralrebex.szxb.activity.LoadingActivity;
import com.ralrebex.szxb.activity.RankActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J1 start, J2 update, J3 tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Stopped early by some tests to make requests fail; tearDown stops it again.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity loading() {
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    private AlertDialog dialog() {
        // Dialogs follow server replies, so the latest one is polled until it is an AlertDialog;
        // if none shows within 20000, the cast decides the outcome.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void j1StartRegistersTheClientAndOpensTheTabs() {
        Activity loading = loading();
        Intent next = Host.nextStarted(loading, 20000);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        // The uid saved at start must be a user the server registered.
        String uid = PreferenceUtil.getInstance(loading).getString("key_uid", "");
        assertTrue(server.state.users.containsKey(uid));
    }

    @Test
    public void j1UnreachableServerStillOpensTheTabs() {
        // Stopped before LoadingActivity is built, so its requests fail, yet the tabs still open.
        server.stop();
        Intent next = Host.nextStarted(loading(), 20000);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j1NoNetworkAsksToOpenTheSettings() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity loading = loading();
        AlertDialog dialog = dialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("联上网络"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the system settings screen by its action.
        assertEquals("android.settings.SETTINGS", Host.nextStarted(loading, 5000).getAction());
    }

    @Test
    public void j2OfferedUpdateDownloadsAndInstalls() {
        // A newVersion in the server state makes start show the update offer.
        server.state.newVersion = "1";
        Activity loading = loading();
        AlertDialog offer = dialog();
        assertEquals("修复若干问题，提升识别速度", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = Host.nextStarted(loading, 20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package is a non-empty file at the intent's data path.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void j2FailedDownloadOffersARetry() {
        server.state.newVersion = "1";
        loading();
        AlertDialog offer = dialog();
        // Stopping the server between the offer and its acceptance makes the download fail.
        server.stop();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait skips the offer itself and ends on a new AlertDialog with the failure message;
        // its title is then checked.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "请检查SD卡和网络设置".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 20000);
        assertEquals("升级失败", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }

    @Test
    public void j3TabsSwitchAndShowTheUnreadBadge() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Tab ids are the tabs' label strings, so the home tab is the one shown first.
        assertEquals(tab.getString(R.string.home), tab.getCurrentTabId());
        tab.getTabHost().setCurrentTab(1);
        assertEquals(tab.getString(R.string.rank), tab.getCurrentTabId());
        assertTrue(Host.currentTab(tab) instanceof RankActivity);
        tab.getTabHost().setCurrentTab(2);
        // The badge lives in the Me tab's indicator view, reached through the shadow of its
        // TabSpec.
        View badge = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getIndicatorAsView()
                .findViewById(R.id.iv_system_msg_count);
        // It is polled rather than read at once.
        assertTrue(Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 20000));
        Activity me = Host.currentTab(tab);
        assertTrue(me instanceof AccountSettingActivity);
        // The Me tab is started with the unread count as an extra.
        assertNotNull(me.getIntent().getStringExtra("intent_name_sys_msg_count"));
        me.findViewById(R.id.txt_sys_msg).performClick();
        // Opening the system messages hides the badge at once.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
