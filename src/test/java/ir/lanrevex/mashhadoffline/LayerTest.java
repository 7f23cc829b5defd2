package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class LayerTest extends AppTestBase {

    @Test
    public void layersFilterAndShowTheCategoryNearby() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_layer).performClick();
        RecyclerView list = shownList(main);
        assertEquals(69, list.getAdapter().getItemCount());
        assertEquals("Banks", ((TextView) row(list, 0).findViewById(R.id.textView)).getText().toString());
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.iv_layer)).getDrawable());

        EditText filter = (EditText) main.findViewById(R.id.edt_searchlayer);
        filter.setText("PARK");
        list = shownList(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Car parks\nParks\n", texts(list));
        filter.setText("Camp");
        assertNull(((ImageView) row(shownList(main), 0).findViewById(R.id.iv_layer)).getDrawable());
        filter.setText("");
        assertEquals(69, shownList(main).getAdapter().getItemCount());

        filter.setText("Parks");
        row(shownList(main), 1).findViewById(R.id.parentLayout).performClick();
        list = shownList(main);
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = texts(list);
        assertTrue(shown, shown.contains("پارک کوهسنگی") && shown.contains("Category: Parks"));
    }

    @Test
    public void restaurantsLayerHoldsRestaurantsAndFastFood() {
        MainActivity main = startMain();
        main.mapPosition.setPosition(36.3260, 59.5450);
        main.findViewById(R.id.btn_layer).performClick();
        idle();
        ((EditText) main.findViewById(R.id.edt_searchlayer)).setText("fast food");
        row(shownList(main), 0).findViewById(R.id.parentLayout).performClick();
        assertTrue(texts(shownList(main)).contains("رستوران شاندیز"));
    }
}
