package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.DatabaseAdapter;
import ir.lanrevex.mashhadoffline.app.PrefHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test is an app start: the host creates app.Application, then the test starts MainActivity
 * with the sample POI file in place, as a device with the map data would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void putPoiFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "mashhadOffline");
        dir.mkdirs();
        Files.copy(new File("data/iran.poi").toPath(), new File(dir, "iran.poi").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The app's statics outlive a test in this JVM, where a device would start a new process. */
    @After
    public void endProcess() throws Exception {
        Application.categoryOrganized.clear();
        Application.categoryHashMap.clear();
        Application.categoryIconHashMap.clear();
        Application.searchedPOI = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (Field field : new Field[]{DatabaseAdapter.class.getDeclaredField("instance"),
                DatabaseAdapter.class.getDeclaredField("database"), PrefHandler.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Builds and starts the activity that the app last started from this one, as the host would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        idle();
        return activity;
    }

    /** The list of the search or layer fragment on the main screen, laid out. */
    static RecyclerView shownList(MainActivity main) {
        idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null)
            return null;
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row of the saved places list, bound by the list's own adapter. */
    static View savedRow(LocationLists lists, int position) {
        ListView list = (ListView) lists.findViewById(R.id.lst);
        return list.getAdapter().getView(position, null, list);
    }

    static MaterialDialog latestDialog() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text a screen shows, one line each. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
