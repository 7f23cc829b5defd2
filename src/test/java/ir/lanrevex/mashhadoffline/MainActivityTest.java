package ir.lanrevex.mashhadoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ir.lanrevex.mashhadoffline.app.Application;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsSearchBarButtonsAndMapPosition() {
        MainActivity main = startMain();
        String screen = texts(main.getWindow().getDecorView());
        System.out.println(screen);
        assertTrue(screen.contains("Search"));
        assertTrue(screen.contains("36.297000, 59.606200"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_layer).getVisibility());
        assertTrue(Application.categoryOrganized.size() > 50);
    }
}
