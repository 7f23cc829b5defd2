/*
 * Drives the saved places screens. The list opened from the main menu is exercised with its search
 * filter and its copy, share, SMS, delete, edit and picture icons, and the add screen with a
 * gallery picture. Rows are written straight to the database with save, screens are reached
 * through the main menu, and tap clicks an icon inside one list row. The helpers are static so
 * RulesTest and SettingsTest can reuse them.
 */
package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.LoadBitmapEffeciently;
import ir.lanrevex.mashhadoffline.app.Logobject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SavedPlacesTest extends AppTestBase {

    /**
     * The bytes come from the app's own encoder for a blank 120 × 90 bitmap, so stored pictures
     * have the format the app saves. The width 120 is checked again when the picture is shown.
     */
    static byte[] jpeg() {
        return AddLocationActivity.getBytes(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
    }

    /**
     * The row is stored with clicked 0, and image may be null for a row without a picture; the
     * returned value is the new row id.
     */
    static long save(double lat, double lon, String notes, byte[] image) {
        Logobject place = new Logobject();
        place.lat = lat;
        place.lon = lon;
        place.description = notes;
        place.image = image;
        place.clicked = 0;
        return Application.db.insertLog(place);
    }

    /** The saved list opened from the main screen's menu, newest row first. */
    static ActivityController<LocationLists> openList(MainActivity main) {
        // Menu index 1 opens the list; 2 opens the add screen and 3 opens settings, as the other
        // tests use them.
        shadowOf(main).clickMenuItem(1);
        return next(main, LocationLists.class);
    }

    static void tap(LocationLists lists, int position, int icon) {
        // After the click, idle runs work the row's handler posted to the main looper, so the
        // assertions see its effects.
        savedRow(lists, position).findViewById(icon).performClick();
        idle();
    }

    @Test
    public void listShowsFiltersCopiesAndShares() {
        // The extra 0001 in the latitude makes outputs differ: the copied text shows it as
        // asserted below, while the share link keeps the value as stored.
        save(36.2880001, 59.6157, "shrine gate", null);
        save(36.31, 59.55, "home", null);
        LocationLists lists = openList(startMain()).get();
        ListView list = (ListView) lists.findViewById(R.id.lst);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first, so home, saved last, is at position 0.
        assertEquals("home", ((TextView) savedRow(lists, 0).findViewById(R.id.tv_desc)).getText().toString());

        ((EditText) lists.getSupportActionBar().getCustomView().findViewById(R.id.edtsearchfield)).setText("GATE");
        // The filter ignores case and applies as soon as the search text changes.
        assertEquals(1, list.getAdapter().getCount());

        tap(lists, 0, R.id.iv_show);
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) lists.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Longitude: 59.6157\nLatitude: 36.288001\nNotes:\nshrine gate", clipboard.getText().toString());

        // After filtering, position 0 is the shrine gate row, so copy and share both act on it.
        tap(lists, 0, R.id.iv_shareeloc);
        Intent chooser = shadowOf(lists).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject holds a Google Maps query link built from the stored latitude and longitude.
        assertEquals("http://maps.google.com/?q=36.2880001,59.6157", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deleteAfterConfirmAndBackReturnsMinusOne() {
        save(36.31, 59.55, "old", null);
        LocationLists lists = openList(startMain()).get();
        // The trash icon only asks for confirmation, and the row goes only after the positive
        // button is clicked.
        tap(lists, 0, R.id.iv_trash);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ListView) lists.findViewById(R.id.lst)).getAdapter().getCount());
        assertTrue(Application.db.getLogs().isEmpty());

        lists.onBackPressed();
        // After the delete, going back sets id -1 in the result intent.
        assertEquals(-1, shadowOf(lists).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void pauseMarksEveryRowClicked() {
        long id = save(36.31, 59.55, "new", null);
        // Pausing the list writes clicked 1 back to the saved rows, even without any row being
        // tapped.
        openList(startMain()).pause();
        assertEquals(1, (int) Application.db.getLogById(id).clicked);
    }

    @Test
    public void pictureScreenShowsTheSavedPicture() {
        save(36.31, 59.55, "with picture", jpeg());
        LocationLists lists = openList(startMain()).get();
        // The picture screen decodes the stored bytes, shows them at their saved width, and prints
        // the coordinates as "lat, lon".
        tap(lists, 0, R.id.iv);
        TouchimageViewActivity picture = next(lists, TouchimageViewActivity.class).get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) picture.findViewById(R.id.iv_pic)).getDrawable();
        assertEquals(120, shown.getBitmap().getWidth());
        assertEquals("36.31, 59.55", ((TextView) picture.findViewById(R.id.tv_coordinates)).getText().toString());
    }

    @Test
    public void editChangesNotesAndCoordinatesAndRefreshesTheRow() {
        long id = save(36.31, 59.55, "old notes", null);
        ActivityController<LocationLists> lists = openList(startMain());
        // The edit icon opens the add screen with its fields filled from this row.
        tap(lists.get(), 0, R.id.iv_edit);
        ActivityController<AddLocationActivity> edit = next(lists.get(), AddLocationActivity.class);
        AddLocationActivity screen = edit.get();
        assertEquals("36.31", ((TextView) screen.findViewById(R.id.ed_lat)).getText().toString());
        ((EditText) screen.findViewById(R.id.ed_lat)).setText("abc");
        screen.findViewById(R.id.tv_add).performClick();
        // A latitude that does not parse shows an Error toast, leaves the row unchanged, and keeps
        // the screen open.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(36.31, Application.db.getLogById(id).lat, 0);

        ((EditText) screen.findViewById(R.id.ed_lat)).setText("36.3");
        ((EditText) screen.findViewById(R.id.ed_lon)).setText("59.5");
        ((EditText) screen.findViewById(R.id.ed_desc)).setText("new notes");
        // With valid fields the same id is updated, not a new row added, and the screen finishes.
        screen.findViewById(R.id.tv_add).performClick();
        assertTrue(screen.isFinishing());
        Logobject saved = Application.db.getLogById(id);
        assertEquals(36.3, saved.lat, 0);
        assertEquals(59.5, saved.lon, 0);
        // The list shows the new notes only after it is paused and resumed, so the resume reloads
        // the rows.
        lists.pause().resume();
        assertEquals("new notes", ((TextView) savedRow(lists.get(), 0).findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void addSavesNotesAndGalleryPictureAtTheMapPosition() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(2);
        AddLocationActivity add = next(main, AddLocationActivity.class).get();
        ((EditText) add.findViewById(R.id.ed_desc)).setText("parking");

        // The 3000 × 2000 file on disk is what the gallery would hand back.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(AddLocationActivity.getBytes(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888)));
        }
        // tv4 starts a picker for a result, and the test answers it with the file's uri.
        add.findViewById(R.id.tv4).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView picture = (ImageView) add.findViewById(R.id.iv_pic);
        // The 3000-pixel-wide picture is shown 1500 wide, so the loader scales large pictures
        // down.
        assertEquals(1500, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // delpic clears both the preview and obj.image, so a second pick is needed before saving.
        add.delpic(null);
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertNull(add.obj.image);
        add.findViewById(R.id.tv4).performClick();
        pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.tv_add).performClick();

        // Saving returns add true and the new row's id in the result intent.
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getBooleanExtra("add", false));
        Logobject saved = Application.db.getLogById(result.getLongExtra("id", -1));
        assertEquals("parking", saved.description);
        // No coordinates were typed, so the row takes the map position the add screen started
        // with.
        assertEquals(36.297, saved.lat, 1e-9);
        assertEquals(59.6062, saved.lon, 1e-9);
        assertNotNull(AddLocationActivity.getImage(saved.image));
    }

    @Test
    public void pictureLoaderFallsBackToTheUriPathAndGivesNullForAMissingFile() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(AddLocationActivity.getBytes(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        }
        // A provider that answers with no row and no data column.
        Uri shared = Uri.parse("content://media" + photo.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shared, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public int getColumnIndex(String column) { return -1; }
            @Override public void close() { }
        });
        LoadBitmapEffeciently loader = new LoadBitmapEffeciently();
        assertEquals(300, loader.getBitmap_FromFileUri(shared, 700).getWidth());
        // A path to a file that does not exist gives null rather than an exception.
        assertNull(loader.getBitmap_FromFilePath(new File(photo.getParent(), "missing.jpg").getPath(), 700));
    }

    @Test
    public void cancelAddsNothing() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(2);
        AddLocationActivity add = next(main, AddLocationActivity.class).get();
        add.findViewById(R.id.tv_cancel).performClick();
        // Cancel sets add false in the result and writes no row.
        assertFalse(shadowOf(add).getResultIntent().getBooleanExtra("add", true));
        assertTrue(Application.db.getLogs().isEmpty());
    }

    @Test
    public void smsSendsTextToNormalisedNumber() {
        save(36.2880001, 59.6157, "gate 3", null);
        LocationLists lists = openList(startMain()).get();
        tap(lists, 0, R.id.iv_sms);
        longsms sms = next(lists, longsms.class).get();
        ((EditText) sms.findViewById(R.id.ed_number)).setText("0915 123-4567");
        // Sending only shows a confirmation dialog; the SMS intent starts after its positive
        // button is clicked.
        sms.send(null);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The intent is started from the application context, so it is read from the application's
        // shadow, not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The number is normalised as in RulesTest, and the body is the same text the copy icon
        // puts on the clipboard.
        assertEquals("smsto:+989151234567", sent.getDataString());
        assertEquals("Longitude: 59.6157\nLatitude: 36.288001\nNotes:\ngate 3", sent.getStringExtra("sms_body"));
    }
}
