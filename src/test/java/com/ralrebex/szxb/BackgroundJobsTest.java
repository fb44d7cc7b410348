/*
 * Robolectric tests for work the app does in the background and for its content provider, run
 * against a StubServer that each test gets from Host and stops afterwards. The notification tests
 * chain three steps: a boot broadcast to RalreBexReceiver sets an alarm for AlarmService, one run
 * of that service posts a notification, and that notification's intent opens TabActivity, which
 * passes the same SysMessage on to MainActivity. The provider tests register
 * RalreBexContentProvider under its authority. They then use both table URIs through a
 * ContentResolver, and check that a URI ending in a row id is refused.
 */
package com.ralrebex.szxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.db.RalreBexContentProvider;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.receiver.RalreBexReceiver;
import com.ralrebex.szxb.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J66 notices while the app is closed, J67 the content provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Set in setUp and stopped in tearDown, so each test uses its own handle on the server.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the service once as the alarm would (never destroyed here: its onDestroy ends the process). */
    private Notification runAlarmService() {
        // The service is only created, so its work starts from onCreate, and idleUntil waits until
        // the service stops itself. The notification is therefore read only after the run has
        // finished.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        Host.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 20000);
        // The notification is looked up by the id R.string.remote_service_started. The result is
        // null when nothing was posted under that id, and j66NoNewNoticeGivesNoNotification
        // asserts exactly that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.remote_service_started);
    }

    @Test
    public void j66BootSchedulesTheServiceWhoseNotificationOpensTheNotice() {
        new RalreBexReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The saved intent of the next alarm's PendingIntent names the component the alarm will
        // start.
        Intent scheduled = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), scheduled.getComponent().getClassName());

        Notification notification = runAlarmService();
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TabActivity.class.getName(), open.getComponent().getClassName());
        SysMessage notice = (SysMessage) open.getSerializableExtra("key");
        assertEquals("2003", notice.actionId);
        // The service sets its next run after the server's notice_time.
        assertTrue(shadowOf(am).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 500 * 1000L);

        // Built with the notification's own intent, so TabActivity has to pass the notice under
        // "key" to the MainActivity it starts.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, open).setup().get();
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2003", ((SysMessage) page.getSerializableExtra("key")).actionId);
    }

    @Test
    public void j66NoNewNoticeGivesNoNotification() {
        // The notice list is cleared while holding the lock on server.state, so the change does
        // not interleave with other code that synchronizes on it.
        synchronized (server.state) {
            server.state.outNotices.clear();
        }
        assertNull(runAlarmService());
    }

    @Test
    public void j67ProviderReadsAndWritesBothTables() {
        // Registering under the authority com.ralrebex.szxb lets the resolver route these content
        // URIs to the provider.
        Robolectric.setupContentProvider(RalreBexContentProvider.class, "com.ralrebex.szxb");
        ContentResolver resolver = app.getContentResolver();
        // The same sequence runs on both tables. Delete with no selection must return 1, so each
        // table may hold only the row inserted here.
        for (String table : new String[] {RalreBexContentProvider.URI_ACCOUNT, RalreBexContentProvider.URI_TV_COLUMN}) {
            Uri uri = Uri.parse(table);
            ContentValues values = new ContentValues();
            values.put("user_id", "100001");
            resolver.insert(uri, values);
            // The same ContentValues now carries the new value 100002, while the selection still
            // matches the old value 100001.
            values.put("user_id", "100002");
            assertEquals(1, resolver.update(uri, values, "user_id=?", new String[] {"100001"}));
            Cursor cursor = resolver.query(uri, new String[] {"user_id"}, null, null, null);
            assertTrue(cursor.moveToFirst());
            assertEquals("100002", cursor.getString(0));
            cursor.close();
            assertEquals(1, resolver.delete(uri, null, null));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void j67UnknownUriIsRefused() {
        Robolectric.setupContentProvider(RalreBexContentProvider.class, "com.ralrebex.szxb");
        // The account URI with an extra row-id segment must throw IllegalArgumentException, which
        // the test's expected attribute checks.
        app.getContentResolver().query(Uri.parse("content://com.ralrebex.szxb/uri_account/1"), null, null, null, null);
    }
}
