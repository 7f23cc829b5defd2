/*
 * Drives the settings screen opened from main menu index 3. It checks that sliders and switches
 * are saved through PrefHandler on pause, the theme dialog, the radius help and store link, and
 * database backup and restore with their dialogs. Backup and restore run a progress timer on its
 * own thread. The tests therefore poll with waitFor and count live Timer- threads to see that each
 * timer ends. Backup reads the database from a fixed device path, so the backup test copies the
 * emulated database there and @After removes it.
 */
package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.DatabaseAdapter;
import ir.lanrevex.mashhadoffline.app.PrefHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    /** The database path that the settings screen names, as a device has it. */
    static final File DEVICE_DB = new File("/data/data/ir.lanrevex.mashhadoffline/databases/" + DatabaseAdapter.DB_NAME);

    static ActivityController<SettingActivity> openSettings() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(3);
        return next(main, SettingActivity.class);
    }

    static boolean keepsScreenOn(SettingActivity settings) {
        // flags holds many bits, so only the keep-screen-on bit is tested.
        return (settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static String content(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /** Lets the progress timer tick on the main looper until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, then the final assertTrue fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Progress timers whose threads still run. */
    static long timers() {
        // java.util.Timer names its threads Timer- followed by a number by default. Tests compare
        // the count with one taken before, using at most, since unrelated timers may also end.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @After
    public void removeDeviceDatabase() {
        // Without this, a later test would find the device database. The failed-backup and
        // restore-not-found tests rely on its absence.
        DEVICE_DB.delete();
    }

    @Test
    public void slidersAndSwitchesAreSavedOnPauseAndReadBack() {
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        Slider radius = (Slider) settings.findViewById(R.id.seekRadius);
        // The radius slider starts at the default radius divided by 1000, and keep-screen-on
        // starts enabled.
        assertEquals(MainActivity.DEFAULT_SEARCH_RADIUS / 1000, radius.getValue());
        assertTrue(keepsScreenOn(settings));

        radius.setValue(8, false);
        ((Slider) settings.findViewById(R.id.seekDistance)).setValue(30, false);
        // awake turns the screen flag off at once, not only on pause.
        settings.awake(null);
        assertFalse(keepsScreenOn(settings));
        // Preferences are written on pause, so the screen goes through its lifecycle before they
        // are read.
        controller.pause().stop().destroy();
        // The radius is stored as the slider value, 8, not multiplied back by 1000.
        assertEquals(8, PrefHandler.getInstance().getInt("SETTING_SEARCH_RADIUS", 0));
        assertFalse(PrefHandler.getInstance().getBoolean("SETTING_AWAKESCREEN", true));

        // The main screen from openSettings was not kept, so the running instance is fetched
        // again.
        shadowOf(MainActivity.instance()).clickMenuItem(3);
        SettingActivity again = next(MainActivity.instance(), SettingActivity.class).get();
        assertEquals(8, ((Slider) again.findViewById(R.id.seekRadius)).getValue());
        assertEquals(30, ((Slider) again.findViewById(R.id.seekDistance)).getValue());
        assertFalse(((Switch) again.findViewById(R.id.sw_awake)).isChecked());
        // On creation the screen reads the stored switch and leaves the flag off.
        assertFalse(keepsScreenOn(again));
    }

    @Test
    public void themeDialogChecksCurrentAndWritesThePicked() {
        SettingActivity settings = openSettings().get();
        settings.theme(null);
        MaterialDialog dialog = latestDialog();
        ImageView preview = (ImageView) dialog.getCustomView().findViewById(R.id.iv_theme);
        // With MAP_THEME unset, the default theme's radio button is checked and the preview shows
        // that theme's image.
        assertTrue(((RadioButton) dialog.getCustomView().findViewById(R.id.rd_default)).isChecked());
        assertEquals(R.drawable.theme_default, shadowOf(preview.getBackground()).getCreatedFromResId());
        // Clicking a radio button writes MAP_THEME at once, 2 for this theme, and swaps the
        // preview, with no confirm step.
        dialog.getCustomView().findViewById(R.id.rd_newtron).performClick();
        assertEquals(2, PrefHandler.getInstance().getInt("MAP_THEME", 0));
        assertEquals(R.drawable.theme_newtron, shadowOf(preview.getBackground()).getCreatedFromResId());
    }

    @Test
    public void radiusHelpAndRateApp() {
        SettingActivity settings = openSettings().get();
        settings.radius_know_more(null);
        assertEquals(settings.getString(R.string.setting_radius_knowmore), content(latestDialog()));
        settings.rateme(null);
        Intent store = shadowOf(settings).getNextStartedActivity();
        // The rate intent uses a store scheme with the package id and is pinned to one store app's
        // package, so only that app handles it.
        assertEquals("bazaar://details?id=ir.lanrevex.mashhadoffline", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void backupCopiesTheDatabaseAndRestoreCopiesItBack() throws Exception {
        SavedPlacesTest.save(36.31, 59.55, "kept", null);
        DEVICE_DB.getParentFile().mkdirs();
        // Backup reads from the device path, which the emulator does not use, so the emulated
        // database is copied there first.
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseAdapter.DB_NAME).toPath(), DEVICE_DB.toPath());
        byte[] saved = Files.readAllBytes(DEVICE_DB.toPath());
        SettingActivity settings = openSettings().get();
        // Live timers are counted before the backup so its own timer can be seen to stop.
        long running = timers();

        settings.backup(null);
        assertEquals(settings.getString(R.string.backup_desc), content(latestDialog()));
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The done toast comes from the timer's work on the main looper, so the test waits for it
        // rather than asserting straight away.
        waitFor(() -> settings.getString(R.string.backup_done).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> timers() <= running);
        File backup = new File(Application.backupPath, "backup");
        // The backup is a file named backup under Application.backupPath, byte-for-byte equal to
        // the database.
        assertArrayEquals(saved, Files.readAllBytes(backup.toPath()));

        settings.backup(null);
        // A second backup finds the existing file and asks with a different message.
        assertEquals(settings.getString(R.string.backup_exist_desc), content(latestDialog()));
        latestDialog().dismiss();

        // The device database is deleted first, so only the restore can bring its bytes back.
        DEVICE_DB.delete();
        settings.restore(null);
        assertEquals(settings.getString(R.string.restore_desc), content(latestDialog()));
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Restore sets the static exit flag when done, and then shows the restart dialog.
        waitFor(() -> SettingActivity.exit);
        assertEquals(settings.getString(R.string.restored_restart), content(latestDialog()));
        assertArrayEquals(saved, Files.readAllBytes(DEVICE_DB.toPath()));
    }

    @Test
    public void failedBackupSaysSoAndStopsItsTimer() throws Exception {
        SettingActivity settings = openSettings().get();
        long running = timers();
        settings.backup(null);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With no device database, the backup fails and the error toast is already there after the
        // click.
        assertEquals(settings.getString(R.string.error1), ShadowToast.getTextOfLatestToast());
        waitFor(() -> timers() <= running);
    }

    @Test
    public void restoreWithoutBackupSaysNotFound() {
        SettingActivity settings = openSettings().get();
        settings.restore(null);
        // The not-found message and the note are joined with a blank line.
        assertEquals(settings.getString(R.string.restore_file_not_found) + "\n\n" + settings.getString(R.string.restore_note), content(latestDialog()));
    }
}
