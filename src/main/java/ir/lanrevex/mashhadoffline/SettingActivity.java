/*
 * Lets the user adjust GPS, search-radius, screen-awake, 3D-routing and map-theme settings, and
 * copy the app's database to or from a backup file. Settings are loaded into the widgets in init()
 * and written back to PrefHandler in onPause(). A backup or restore copies the file synchronously,
 * starts a Timer on the first chunk, and signals the end through backupfinished or
 * restoreFinished. Timer_Tick reads those flags on the main thread to animate the matching
 * CircleProgress. After a restore, the static exit flag makes onResume() and onBackPressed() end
 * the process.
 */
package ir.lanrevex.mashhadoffline;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Constantss;
import ir.lanrevex.mashhadoffline.app.DatabaseAdapter;
import ir.lanrevex.mashhadoffline.app.PrefHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends AppCompatActivity {

    /**
     * Slider values are stored under SETTING_GPS_MIN_DISTANCE, SETTING_GPS_MIN_TIME and
     * SETTING_SEARCH_RADIUS; init() reads them and onPause() writes them back.
     */
    Slider seekbarDistance, seekbarTime, radiusBar;
    Switch sw_awake, sw_3d;


    private static final String TAG = "drive-quickstart";

    CircleProgress circle_progress_backup, circle_progress_restore;
    /**
     * Fixed backup file location, "backup" inside Application.backupPath; backup() and restore()
     * test its existence to choose which dialog to show.
     */
    File dst = new File(Application.backupPath + File.separator + "backup");
    /**
     * Static so the value outlives this instance. It is set after a restore completes and reset to
     * false in onCreate(); while true, onResume() and onBackPressed() call System.exit(0).
     */
    public static boolean exit = false;
    boolean isuploading = false, isdownloading = false;
    String DB_PATH;
    /**
     * Static handle to the one progress timer; startTimer() cancels the previous timer before
     * replacing it.
     */
    public static Timer myTimer;
    boolean backupfinished = false;

    /**
     * Percent shown on the active CircleProgress. The value -1 means "finished", and Timer_Tick
     * ignores ticks until a copy sets it back to 0.
     */
    int progress = 0;
    /**
     * Chooses which circle and which completion path Timer_Tick uses; copy() sets it to true and
     * copyR() sets it to false.
     */
    boolean isBackup;
    /**
     * Runs on the main thread every 100 ms. Progress climbs by 5 per tick until it reaches 80,
     * then holds there until the copy sets its finished flag. Starting from 0, sixteen ticks
     * (about 1.6 s) reach 80. Once the flag is set, four more ticks reach 100.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (!isuploading && progress != -1) {
                if (progress < 80) {
                    Log.i("ppppp", "80 > progress + 5 = " + progress);
                    progress = progress + 5;
                    if (isBackup)
                        circle_progress_backup.setProgress(progress);
                    else
                        circle_progress_restore.setProgress(progress);
                } else {
                    // Past 80, progress only advances once the copy has reported completion, so
                    // the circle cannot show 100 before the file is written.
                    if (backupfinished || restoreFinished) {
                        progress = progress + 5;
                        Log.i("ppppp", "progress + 5 = " + progress);
                        if (progress >= 100)
                            progress = 100;
                        if (isBackup)
                            circle_progress_backup.setProgress(progress);
                        else
                            circle_progress_restore.setProgress(progress);
                    }
                }
                // On completion the circle is reset to 0 and the finished flag is cleared so the
                // next operation starts clean.
                if (progress >= 100) {
                    if (isBackup) {
                        circle_progress_backup.setProgress(0);
                        backupfinished = false;
                        Log.i("ppppp", "backed up");
                        Application.toast_short(getString(R.string.backup_done));
                    } else {
                        circle_progress_restore.setProgress(0);
                        restoreFinished = false;
                        // Setting exit before the dialog means that leaving the activity by resume
                        // or back also ends the process, not only the OK button.
                        exit = true;
                        new MaterialDialog.Builder(SettingActivity.this).title(R.string.restore_title)
                                .autoDismiss(false)
                                .titleGravity(Constantss.AppGravity).contentGravity(Constantss.AppGravity)
                                .content(R.string.restored_restart).positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        System.exit(0);
                                    }
                                }) // an unique callback for the positive button
                                .canceledOnTouchOutside(false)
                                .show();
                    }
                    // Setting -1 together with cancel() stops any tick already queued on the main
                    // thread from acting again.
                    progress = -1;
                    myTimer.cancel();
                    Log.i("ppppp", "progress = " + progress);
                }
            }
        }
    };
    boolean restoreFinished = false;

    /**
     * Reads the whole stream through a 4 KB buffer into a byte array. A null stream or a stream
     * with no bytes gives null. Exceptions while reading are swallowed.
     */
    byte[] is2Bytes(InputStream is) {
        BufferedInputStream bufIS = null;
        byte[] buf = null;

        if (is != null) {
            try {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                bufIS = new BufferedInputStream(is);
                int cnt;

                buf = new byte[1024 * 4];
                while (true) {
                    cnt = bufIS.read(buf);

                    // read() returns -1 at end of stream, which is the only exit from the loop.
                    if (cnt < 0) {
                        break;
                    }

                    byteBuffer.write(buf, 0, cnt);
                }

                // An empty stream returns null instead of a zero-length array.
                if (byteBuffer.size() > 0) {
                    buf = byteBuffer.toByteArray();
                } else buf = null;

            } catch (Exception ge) {
            } finally {
                try {
                    // Closing the BufferedInputStream also closes the wrapped stream, so the
                    // caller's stream is closed on return.
                    if (bufIS != null) bufIS.close();
                } catch (Exception ie) {
                }
            }
        }

        return buf;
    }

    /**
     * On API 17 and later, sets the window's decor view to left-to-right layout. Older versions
     * are left unchanged.
     */
    @TargetApi(17)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.LTR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_setting);
        // Clears any exit flag left by an earlier instance, since the field is static.
        exit = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#303f9f"));
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
        // The home/up arrow is handled in onOptionsItemSelected() by delegating to
        // onBackPressed().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached after a restore when the activity comes back to the foreground, so the process
        // restarts with the restored database.
        if (exit)
            System.exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing home through onBackPressed() keeps the exit-after-restore check in a
                // single place.
                onBackPressed();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity first; the exit check then ends the process
        // if a restore has completed.
        if (exit)
            System.exit(0);
    }

    /**
     * Fills the widgets from PrefHandler, using defaults when a key is absent. It also applies the
     * keep-screen-on flag immediately, so the window matches the stored setting before the user
     * touches the switch.
     */
    private void init() {
        seekbarDistance = (Slider) findViewById(R.id.seekDistance);
        seekbarTime = (Slider) findViewById(R.id.seekTime);
        radiusBar = (Slider) findViewById(R.id.seekRadius);
        circle_progress_backup = (CircleProgress) findViewById(R.id.circle_progress_backup);
        circle_progress_restore = (CircleProgress) findViewById(R.id.circle_progress_restore);
        // The default is DEFAULT_SEARCH_RADIUS divided by 1000 with integer division; for example,
        // 2500 would give 2.
        int search_radius = PrefHandler.getInstance().getInt("SETTING_SEARCH_RADIUS", MainActivity.DEFAULT_SEARCH_RADIUS / 1000);
        int min_distance = PrefHandler.getInstance().getInt("SETTING_GPS_MIN_DISTANCE", 10);
        int min_time = PrefHandler.getInstance().getInt("SETTING_GPS_MIN_TIME", 10);
        boolean awake = PrefHandler.getInstance().getBoolean("SETTING_AWAKESCREEN", true);
        boolean threeDrouting = PrefHandler.getInstance().getBoolean("SETTING_3DROUTING", true);
        PrefHandler.getInstance().getBoolean("SETTING_VIBRATE", true);
        seekbarDistance.setValue(min_distance, true);
        radiusBar.setValue(search_radius, true);
        seekbarTime.setValue(min_time, false);
        sw_awake = (Switch) findViewById(R.id.sw_awake);
        sw_3d = (Switch) findViewById(R.id.sw_3d);


        sw_awake.setChecked(awake);
        sw_3d.setChecked(threeDrouting);
        // The window flag follows the stored value; awake() later keeps it in step with the
        // switch.
        if (awake)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public void radius_know_more(View v) {
        new MaterialDialog.Builder(this)
                .contentGravity(Constantss.AppGravity)
                .content(R.string.setting_radius_knowmore)
                .positiveText(R.string.gotit).show();
    }

    /**
     * Opens this package's details page in an external store app, using ACTION_EDIT limited to
     * that store's package. Any failure to start it, such as the app not being installed, is
     * swallowed without feedback.
     */
    public void rateme(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + SettingActivity.this.getApplicationContext().getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog with three radio buttons for map themes 0, 1 and 2 and a preview image. The
     * stored value marks the initial choice; any other stored value leaves no button checked.
     */
    public void theme(View v) {
        int current_Theme = PrefHandler.getInstance().getInt("MAP_THEME", 0);

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .autoDismiss(false)
                .customView(R.layout.dialog_setting_change_theme, true)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
        View view = dialog.getCustomView();
        final ImageView iv_theme = (ImageView) view.findViewById(R.id.iv_theme);
        final RadioButton rd_default = (RadioButton) view.findViewById(R.id.rd_default);
        final RadioButton rd_osmgray = (RadioButton) view.findViewById(R.id.rd_osmgray);
        final RadioButton rd_newtron = (RadioButton) view.findViewById(R.id.rd_newtron);
        if (current_Theme == 0) {
            rd_default.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_default);
        }
        if (current_Theme == 1) {
            rd_osmgray.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_gray);
        }
        if (current_Theme == 2) {
            rd_newtron.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_newtron);
        }
        // The listeners are attached after the initial setChecked(), so pre-selecting the stored
        // theme does not write the preference again. Each choice is saved at once, not when OK is
        // pressed.
        rd_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_default);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 0);
                }

            }
        });
        rd_osmgray.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_gray);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 1);

                }

            }
        });
        rd_newtron.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_newtron);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 2);
                }

            }
        });

    }

    /**
     * Toggles the switch and applies or clears FLAG_KEEP_SCREEN_ON right away. The new value is
     * persisted only in onPause().
     */
    public void awake(View v) {
        sw_awake.setChecked(!sw_awake.isChecked());
        if (sw_awake.isChecked())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * A restore is offered only when the backup file exists; otherwise the user sees a not-found
     * message with a note.
     */
    public void restore(View v) {
        if (dst.exists()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.restore_title)
                    .titleGravity(Constantss.AppGravity)
                    .contentGravity(Constantss.AppGravity)
                    .content(R.string.restore_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            copyNewDataBase2();
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .contentGravity(Constantss.AppGravity)
                    .content(getString(R.string.restore_file_not_found) + "\n\n" + getString(R.string.restore_note))
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Deletes the live database file before copying the backup over it, so the app's database is
     * replaced rather than merged. copyR() starts the restore progress timer.
     */
    private void copyNewDataBase2() {
        try {
            // Builds the database path by hand from the package name and DatabaseAdapter.DB_NAME.
            DB_PATH = "/data/data/" + getPackageName() + "/databases/" + DatabaseAdapter.DB_NAME;
            File src = new File(Application.backupPath + File.separator + "backup");
            File dst = new File(DB_PATH);
            if (dst.exists())
                dst.delete();
            copyR(src, dst);
        } catch (Exception e) {
            // On failure the finished flag stays false and the timer, if the copy started one, is
            // cancelled.
            restoreFinished = false;
            if (myTimer != null)
                myTimer.cancel();
            Toast.makeText(this, getResources().getString(R.string.error2), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both branches confirm and then run the same copy; only the message differs, depending on
     * whether an existing backup will be overwritten.
     */
    public void backup(View v) {
        isuploading = false;
        if (dst.exists()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.backup_title)
                    .titleGravity(Constantss.AppGravity).contentGravity(Constantss.AppGravity)
                    .content(R.string.backup_exist_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // forupload is false, so no "please wait" toast is shown.
                            copyNewDataBase(false);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.backup_title)
                    .titleGravity(Constantss.AppGravity).contentGravity(Constantss.AppGravity)
                    .content(R.string.backup_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            copyNewDataBase(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Copies the database file into the backup folder, creating the folder first if needed.
     * mkdir() creates one directory level only, so the copy runs only when the parent of
     * backupPath already exists.
     */
    private void copyNewDataBase(boolean forupload) {
        // A timer is running from this point, and copy() replaces it on the first chunk it writes.
        startTimer();
        DB_PATH = "/data/data/" + getPackageName() + "/databases/" + DatabaseAdapter.DB_NAME;
        File folder = new File(Application.backupPath);
        boolean success = true;
        if (!folder.exists())
            success = folder.mkdir();
        if (success) {
            try {
                if (forupload)
                    Application.toast_short(getString(R.string.please_wait));
                File dst = new File(Application.backupPath + File.separator + "backup");
                File src = new File(DB_PATH);
                copy(src, dst);
            } catch (Exception e) {
                backupfinished = false;
                // On failure the timer is stopped and backupfinished stays false, so the circle
                // never reaches 100.
                myTimer.cancel();
                Application.toast_short(getString(R.string.error1));
            }
        }
    }

    private void startTimer() {
        // The timer that the static reference held is cancelled before it is replaced, so only the
        // newest one ticks and cancel() in Timer_Tick ends it.
        if (myTimer != null)
            myTimer.cancel();
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 100);

    }

    /**
     * Timer callbacks run on the Timer's own thread; posting Timer_Tick with runOnUiThread keeps
     * all widget updates on the main thread.
     */
    private void TimerMethod() {
        runOnUiThread(Timer_Tick);
    }

    /**
     * Streams src into dst in 1 KB chunks and closes both streams through try-with-resources. On
     * the first non-empty read it resets the shared state for a restore and starts the timer.
     * restoreFinished is set only after the last write, which lets Timer_Tick pass 80.
     */
    public void copyR(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len, chunks = 0;
            // read() returns -1 at end of file, and a return of 0 also ends the loop, so an empty
            // source writes nothing and never starts the timer.
            while ((len = in.read(buf)) > 0) {
                chunks++;
                if (chunks == 1) {
                    restoreFinished = false;
                    backupfinished = false;
                    progress = 0;
                    isBackup = false;
                    startTimer();
                }
                out.write(buf, 0, len);
            }
        }
        restoreFinished = true;
    }

    /**
     * Same as copyR() but marks the operation as a backup. On success it raises backupfinished,
     * which Timer_Tick uses to finish the backup circle and show the done toast.
     */
    public void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len, chunks = 0;
            while ((len = in.read(buf)) > 0) {
                chunks++;
                if (chunks == 1) {
                    restoreFinished = false;
                    backupfinished = false;
                    progress = 0;
                    isBackup = true;
                    startTimer();
                }
                out.write(buf, 0, len);
            }
        }
        // Reached only when no IOException was thrown; an exception skips this and propagates to
        // copyNewDataBase().
        backupfinished = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves every slider and switch value each time the activity leaves the foreground, so
     * settings persist without an explicit save button. The writes use the same keys that init()
     * reads.
     */
    @Override
    protected void onPause() {
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_DISTANCE", seekbarDistance.getValue());
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_TIME", seekbarTime.getValue());
        PrefHandler.getInstance().setPreference("SETTING_AWAKESCREEN", sw_awake.isChecked());
        PrefHandler.getInstance().setPreference("SETTING_3DROUTING", sw_3d.isChecked());
        PrefHandler.getInstance().setPreference("SETTING_SEARCH_RADIUS", radiusBar.getValue());

        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }
}
