/*
 * Checks the app's helpers and its storage adapter by calling them directly instead of through
 * screens. The tests cover how a crash is logged and then passed on, how phone numbers are
 * normalised, distance and map scale, logo lookup by bank or station name, pixel to dp conversion,
 * and the adapter's row queries and flags. The storage test builds its rows with
 * SavedPlacesTest.save.
 */
package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.DatabaseAdapter;
import ir.lanrevex.mashhadoffline.app.Helper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.Tile;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that the jobs rest on, over the app as its start sets it up. */
public class RulesTest extends AppTestBase {

    @Test
    public void crashWritesLogFileWithHeaderThenReachesTheHostHandler() throws Exception {
        // A device's runtime installs its handler before the app starts.
        Throwable[] host = new Throwable[1];
        // The handler records the throwable in a one-element array because a lambda can only
        // capture effectively final locals. It is installed before onCreate so the handler the app
        // installs there can hand the crash on, which assertSame checks.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> host[0] = e);
        Application.getInstance().onCreate();
        RuntimeException crash = new RuntimeException("test crash");
        // The crash goes straight to whatever default handler onCreate left in place, on the
        // current thread, so the test thread does not die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, host[0]);
        File[] logs = new File(Environment.getExternalStorageDirectory(), "mashhadOffline/LOGS").listFiles();
        // Exactly one log file is expected, so the LOGS directory must hold no file from an
        // earlier run.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("CrashedOn = "));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // The header holds the runtime's SDK level and the app's version code, so changing the
        // emulated SDK or the build's version breaks these two checks.
        assertTrue(log, log.startsWith("Android version: 35\nDevice: "));
        assertTrue(log, log.contains("\nApp version: 1\n"));
    }

    @Test
    public void phoneNumbersAreNormalised() {
        // Spaces, brackets and dashes are dropped. A leading 0 becomes +98 and a leading 00
        // becomes +. A bare 98 gains a +, and a ten-digit number starting with 9 gains +98.
        assertEquals("+98915123", Application.NormalizePhoneNumber("+98 (915) 123"));
        assertEquals("+989151234567", Application.NormalizePhoneNumber("0915 123-4567"));
        assertEquals("+441234", Application.NormalizePhoneNumber("00441234"));
        assertEquals("+989151234567", Application.NormalizePhoneNumber("989151234567"));
        assertEquals("+989151234567", Application.NormalizePhoneNumber("9151234567"));
        // A dot gives an empty result rather than being stripped, and empty input stays empty.
        assertEquals("", Application.NormalizePhoneNumber("0915.123"));
        assertEquals("", Application.NormalizePhoneNumber(""));
    }

    @Test
    public void distanceAndScale() {
        // One degree of latitude along one meridian comes to 111195 m within a metre, which
        // matches a sphere of radius 6371 km (6371000 × π / 180 ≈ 111194.9).
        assertEquals(111195, Helper.distance_in_meter(new GeoPoint(36.0, 59.6), new GeoPoint(37.0, 59.6)), 1);
        assertEquals(0, Helper.distance_in_meter(new GeoPoint(36.3, 59.6), new GeoPoint(36.3, 59.6)), 0);
        // 3.6 degrees of longitude are 1/100 of the world's width; the flat box leaves width to decide.
        assertEquals(1024 / (Tile.SIZE * 0.01), Helper.scaleForBounds(new BoundingBox(0, 0, 0, 3.6), 1024, 768), 1e-6);
        // A box with no width and no height gives an infinite scale instead of throwing, so
        // callers must cope with that value.
        assertEquals(Double.POSITIVE_INFINITY, Helper.scaleForBounds(new BoundingBox(36, 59, 36, 59), 100, 100), 0);
    }

    @Test
    public void bankAndFuelLogosMatchLatinAndPersianNames() {
        // Latin and Persian spellings map to the same drawables, and a name matching no bank gives
        // -1.
        assertEquals(R.drawable.bank_mellat, Helper.getBankLogo("Bank Mellat"));
        assertEquals(R.drawable.bank_melli, Helper.getBankLogo("بانک ملی ایران"));
        assertEquals(R.drawable.bank_shahr, Helper.getBankLogo("بانک شهر"));
        assertEquals(R.drawable.bank_eghtesad, Helper.getBankLogo("Eghtesad Novin Bank"));
        assertEquals(-1, Helper.getBankLogo("Kooh Sangi Park"));
        // A name containing CNG picks the CNG marker, while a Persian station name gets the plain
        // fuel marker.
        assertEquals(R.drawable.layer_marker_cng, Helper.getFuelLogo("CNG Station 12"));
        assertEquals(R.drawable.layer_marker_fuel, Helper.getFuelLogo("پمپ بنزین"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pixelsToDp() {
        // xxhdpi has a density of 3, so 300 px is 100 dp.
        assertEquals(100f, Helper.convertPixelsToDp(300, RuntimeEnvironment.getApplication()), 0);
    }

    @Test
    public void storageKeepsRowsAndSplitsThem() {
        DatabaseAdapter db = Application.db;
        long first = SavedPlacesTest.save(36.1, 59.1, "first", null);
        long second = SavedPlacesTest.save(36.2, 59.2, "second", SavedPlacesTest.jpeg());
        // getLogs lists the newest row first, so the second insert is at index 0.
        assertEquals("second", db.getLogs().get(0).description);
        assertEquals(59.1, db.getLogById(first).lon, 0);
        // An id with no row gives null rather than throwing.
        assertNull(db.getLogById(second + 100));

        assertEquals(2, db.getAllLogs().size());
        assertEquals(2, db.getAllLogsCounts());
        assertEquals(1, db.getLimitLogs(1).size());
        // Setting the flag to 1 moves the row out of getAllLogs and into getAllAdvLogs, and
        // AdvCount counts it.
        db.updateAdv(second, 1);
        assertEquals(1, db.getAllLogs().size());
        assertEquals(second, (long) db.getAllAdvLogs().get(0).id);
        assertEquals(1, db.AdvCount());

        // A flag of 0 makes getMissedImageLog return this row. updateById then sets the flag from
        // the row's image: it is cleared while the picture is present and set again once image is
        // null.
        db.update_has_image(second, 0);
        assertEquals(second, (long) db.getMissedImageLog().id);
        db.updateById(db.getLogById(second));
        assertNull(db.getMissedImageLog());
        ir.lanrevex.mashhadoffline.app.Logobject row = db.getLogById(second);
        row.image = null;
        db.updateById(row);
        assertEquals(second, (long) db.getMissedImageLog().id);

        // The delete works by id, and deleteAllLogs then leaves getLogs empty.
        db.delete_ById(first);
        assertNull(db.getLogById(first));
        db.deleteAllLogs();
        assertTrue(db.getLogs().isEmpty());
    }
}
