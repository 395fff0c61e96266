/*
 * Opens the Cart tab of MainActivity over a cart-file written by each test. It checks the rows,
 * the subtotal, delivery charge and grand total, removal by tapping a row's remove button, and
 * that checkout needs a non-empty cart. The delivery charge is read live from DeliveryCharges in
 * the database, so changing it there updates the totals on screen.
 */
package edu.alvivik.zarurat.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import edu.alvivik.zarurat.AddressActivity;
import edu.alvivik.zarurat.MainActivity;
import edu.alvivik.zarurat.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    File cartFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cart-file");
    MainActivity main;

    private RecyclerView openCart(String cart) throws Exception {
        try (FileWriter writer = new FileWriter(cartFile)) {
            writer.write(cart);
        }
        // Each call builds a new MainActivity, so the tab reads the cart file as just written.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_cart);
        idle();
        return main.findViewById(R.id.rcv_item_cart);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Prices are line prices: Apple 270 plus Tomato 142 gives the 412 subtotal checked below. One
     * price is a string and the other a number, so both forms must be read.
     */
    private static final String TWO_LINES = "{\"cart\":[{\"id\":0,\"name\":\"Apple\",\"price\":\"270\",\"unit\":\"1.5\"},"
            + "{\"id\":1,\"name\":\"Tomato\",\"price\":142,\"unit\":\"1.5\"}]}";

    @Test
    public void linesAndTotals() throws Exception {
        RecyclerView list = openCart(TWO_LINES);

        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Tomato 142 1.5", ((TextView) row.findViewById(R.id.item_name_cart)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_price_cart)).getText() + " " + ((TextView) row.findViewById(R.id.item_quantity_cart)).getText());
        // Subtotal, charge and grand total: 412 + 50 = 462.
        assertEquals("412 50 462", text(R.id.tv_subtotal_bill) + " " + text(R.id.tv_delivery_charge) + " " + text(R.id.tv_grandtotal_bill));

        DatabaseReference charges = FirebaseDatabase.getInstance().getReference("DeliveryCharges");
        // Raising the charge to 60 moves the grand total to 472, while the subtotal stays 412.
        charges.setValue(60);
        idle();
        assertEquals("412 60 472", text(R.id.tv_subtotal_bill) + " " + text(R.id.tv_delivery_charge) + " " + text(R.id.tv_grandtotal_bill));
        // The charge goes back to 50 because the database outlives this test; the list must still
        // hold two rows after that update.
        charges.setValue(50);
        idle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void tapOnRemoveTakesThatLineOut() throws Exception {
        RecyclerView list = openCart(TWO_LINES);
        View remove = list.getChildAt(0).findViewById(R.id.btn_remove_cart);
        int[] at = new int[2], button = new int[2];
        list.getLocationInWindow(at);
        remove.getLocationInWindow(button);
        // Turns the button's window position into the list's own coordinates and aims at its
        // centre.
        float x = button[0] - at[0] + remove.getWidth() / 2f, y = button[1] - at[1] + remove.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up pair goes through the list rather than performClick, so the tap
        // passes the list's item touch listeners as a finger would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertEquals("Apple removed from Cart.", ShadowToast.getTextOfLatestToast());
        // The line is gone from the file, not only from the screen.
        JSONArray lines = new JSONObject(new String(Files.readAllBytes(cartFile.toPath()))).getJSONArray("cart");
        assertEquals(1, lines.length());
        assertEquals("Tomato", lines.getJSONObject(0).getString("name"));
        assertEquals(1, list.getChildCount());
        // With only Tomato left: 142 + 50 = 192.
        assertEquals("142 50 192", text(R.id.tv_subtotal_bill) + " " + text(R.id.tv_delivery_charge) + " " + text(R.id.tv_grandtotal_bill));
    }

    @Test
    public void checkOutNeedsLines() throws Exception {
        // An empty file counts as an empty cart and shows the empty label.
        openCart("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty_cart).getVisibility());
        main.findViewById(R.id.btn_check_out_cart).performClick();
        assertEquals("Your Cart is empty", ShadowToast.getTextOfLatestToast());
        // No activity other than permission requests was started.
        assertEquals("", started());

        openCart(TWO_LINES);
        main.findViewById(R.id.btn_check_out_cart).performClick();
        assertEquals(AddressActivity.class.getName(), started());
    }

    // The activities started, leaving out MainActivity's permission requests.
    private String started() {
        String started = "";
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Permission request intents have no component and are left out.
            if (next.getComponent() != null) started += next.getComponent().getClassName();
        }
        return started;
    }
}
