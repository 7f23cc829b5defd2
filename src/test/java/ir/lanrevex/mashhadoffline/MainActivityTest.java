package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.Logobject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsSearchBarButtonsAndMapPosition() {
        MainActivity main = startMain();
        String screen = texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Search\nNearby\nLayers"));
        assertTrue(screen, screen.contains("36.297000, 59.606200"));
        assertEquals("Restaurants", Application.categoryHashMap.get(0));
        assertEquals(69, Application.categoryOrganized.size());
    }

    @Test
    public void searchByNameListsThePlaceAndMovesTheMapToIt() {
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.edt_search)).setText("shrine");
        main.findViewById(R.id.btn_search).performClick();
        RecyclerView list = shownList(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.ln_search).getVisibility());
        View row = row(list, 0);
        assertEquals("حرم امام رضا", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("Category: Mosques and shrines", ((TextView) row.findViewById(R.id.tv_cat)).getText().toString());

        row.findViewById(R.id.tv_other_names).performClick();
        String others = ((TextView) latestDialog().getCustomView().findViewById(R.id.textView)).getText().toString();
        assertTrue(others, others.contains("Imam Reza Shrine"));
        latestDialog().dismiss();

        row.findViewById(R.id.parentLayout).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(shownList(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_search).getVisibility());
        String map = ((TextView) main.findViewById(R.id.tv_map_position)).getText().toString();
        assertTrue(map, map.startsWith("36.288000, 59.615700\nzoom 18\nحرم امام رضا"));
    }

    @Test
    public void searchWithoutMatchShowsNoList() {
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.edt_search)).setText("Eiffel");
        main.findViewById(R.id.btn_search).performClick();
        assertNull(Application.searchedPOI);
        assertNull(shownList(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_search).getVisibility());
    }

    @Test
    public void nearbyListsClosePlacesAndHidesStreets() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_nearby).performClick();
        RecyclerView list = shownList(main);
        String names = texts(list);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(names, names.contains("خیابان امام رضا") && names.contains("پارک کوهسنگی"));
        assertTrue(names, !names.contains("فرودگاه"));

        CheckBox streets = (CheckBox) ((View) list.getParent()).findViewById(R.id.chk_dontshow_street);
        streets.performClick();
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(!texts(shownList(main)).contains("خیابان امام رضا"));
        streets.performClick();
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void savedPlaceShownOnMapMovesTheMap() {
        Logobject place = new Logobject();
        place.lat = 36.31;
        place.lon = 59.55;
        place.description = "home";
        long id = Application.db.insertLog(place);
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(1);
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        LocationLists lists = next(main, LocationLists.class).get();
        ((ListView) lists.findViewById(R.id.lst)).performItemClick(savedRow(lists, 0), 0, 0);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(id, shadowOf(lists).getResultIntent().getLongExtra("id", -1));
        shadowOf(main).receiveResult(request.intent, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        String map = ((TextView) main.findViewById(R.id.tv_map_position)).getText().toString();
        assertTrue(map, map.startsWith("36.310000, 59.550000\nzoom 18\nhome"));
    }
}
