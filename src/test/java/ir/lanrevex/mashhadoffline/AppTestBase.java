package ir.lanrevex.mashhadoffline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
