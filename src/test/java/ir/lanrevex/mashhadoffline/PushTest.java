package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import ir.lanrevex.mashhadoffline.app.PrefHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push server can't be had here: the tests hand the app's handlers what the SDK would. */
public class PushTest extends AppTestBase {

    static OSNotificationPayload payload(String json) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = json == null ? null : new JSONObject(json);
        return payload;
    }

    static boolean received(String json) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload(json);
        return Robolectric.buildService(NotificationExtenderBareBonesExample.class).create().get().onNotificationProcessing(result);
    }

    static void opened(String json) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload(json);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        new NotificationOpenedHandler().notificationOpened(result);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void installViewer(String url, String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activity;
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void linksOpenInTheirApps() throws Exception {
        assertTrue(received("{\"openlink\":\"https://example.org/news\"}"));
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        assertTrue(received("{\"openlink_chrome\":\"https://example.org/a\"}"));
        assertEquals("com.android.chrome", started().getPackage());

        assertTrue(received("{\"openinstagram\":\"mashhad\"}"));
        Intent instagram = started();
        assertEquals("http://instagram.com/_u/mashhad", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, instagram.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void telegramPrefersTheTelegramActivityThenKnownClients() throws Exception {
        String url = "https://t.me/mashhad";
        installViewer(url, "com.example.browser", "com.example.browser.Main");
        installViewer(url, "org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        assertTrue(received("{\"opentelegram\":\"" + url + "\"}"));
        assertEquals("org.telegram.ui.LaunchActivity", started().getComponent().getClassName());

        String other = "https://t.me/other";
        installViewer(other, "com.example.browser", "com.example.browser.Main");
        installViewer(other, "ir.mobogram.app", "ir.mobogram.app.Start");
        opened("{\"touched_opentelegram\":\"" + other + "\"}");
        assertEquals("ir.mobogram.app", started().getComponent().getPackageName());
    }

    @Test
    public void smsOpensTheComposerWithTheText() throws Exception {
        assertTrue(received("{\"smstext\":\"hello\",\"smsnumber\":\"+989151234567\"}"));
        Intent sms = started();
        assertEquals("smsto:+989151234567", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        opened("{\"touched_smstext\":\"hi\"}");
        sms = started();
        assertEquals("smsto:null", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
    }

    @Test
    public void donateIsStoredAndPlainPushesAreShown() throws Exception {
        assertTrue(received("{\"donate\":\"TRUE\"}"));
        assertTrue(PrefHandler.getInstance().getBoolean("DONATE", false));
        assertTrue(received("{\"donate\":\"no\"}"));
        assertFalse(PrefHandler.getInstance().getBoolean("DONATE", true));

        assertFalse(received(null));
        opened(null);
        assertNull(started());
    }
}
