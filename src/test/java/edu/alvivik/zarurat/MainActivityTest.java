/*
 * Starts MainActivity and checks the notification bar text, the four bottom tabs in order, that
 * the home page is shown, and that switching to More shows the version.
 */
package edu.alvivik.zarurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void notificationBarAndTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, so the views hold their final text and state
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView bar = main.findViewById(R.id.tv_notification_bar);
        assertEquals("Free delivery on orders above Rs. 1000. Fresh stock arrives every morning.", bar.getText().toString());
        // A marquee TextView only scrolls while it is selected.
        assertTrue(bar.isSelected());
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        Menu menu = tabs.getMenu();
        assertEquals("Home More Cart My Orders", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
                + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
        assertTrue(main.findViewById(R.id.rl_home_page).isShown());

        tabs.setSelectedItemId(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version V1.1", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
    }
}
