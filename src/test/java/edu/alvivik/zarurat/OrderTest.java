/*
 * Drives AddressActivity end to end against the database shared by the test run: each test writes
 * its own user_file and cart-file, places orders through the form, and reads Orders/<mobile> back.
 * The checks cover required fields, what an order stores, that the cart is emptied and
 * MainActivity opens, that a user's orders are numbered 1, 2, 3, that placing is refused before
 * the user's data has loaded or with no cart, and that the My Orders tab lists only the current
 * user's orders.
 */
package edu.alvivik.zarurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The same directory MyOrdersFragment reads user_file from.
     */
    File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

    // Each test signs up its own number, as the database lives as long as the test run.
    private void write(String name, String text) throws Exception {
        // The file is overwritten each time, so a test can swap the cart or the user between
        // steps.
        try (FileWriter writer = new FileWriter(new File(filesDir, name))) {
            writer.write(text);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs what falls due, so database
        // callbacks and posted work arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private AddressActivity address(String mobile) throws Exception {
        write("user_file", "{\"user\":[{\"mobile\":\"" + mobile + "\"}]}");
        // Apple 270 and Tomato 142 make a subtotal of 412; with the 50 delivery charge seen in
        // CartFragmentTest, the order's TotalBill is 462. One price is a string and the other a
        // number.
        write("cart-file", "{\"cart\":[{\"id\":0,\"name\":\"Apple\",\"price\":\"270\",\"unit\":\"1.5\"},"
                + "{\"id\":1,\"name\":\"Tomato\",\"price\":142,\"unit\":\"1.0\"}]}");
        // setup() runs the full lifecycle, and the idle after it lets the user's orders and
        // charges arrive, so the returned activity is ready to place an order.
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void placeOrder(AddressActivity activity, String house, String street, String town) {
        ((EditText) activity.findViewById(R.id.et_house)).setText(house);
        ((EditText) activity.findViewById(R.id.et_street)).setText(street);
        ((EditText) activity.findViewById(R.id.et_town)).setText(town);
        // The idle lets the database write, any toast and any next activity land before the caller
        // checks.
        activity.findViewById(R.id.btn_place_order).performClick();
        idle();
    }

    private static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand back the snapshot; it stays null if no
        // answer comes within the idle.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    @Test
    public void everyFieldIsRequired() throws Exception {
        AddressActivity activity = address("03000000001");
        placeOrder(activity, "12", "", "Lahore");

        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        // A missing child's value is null, so no order was stored for this number.
        assertNull(read("Orders").child("03000000001").getValue());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void orderIsWrittenCartEmptiedAndMainOpened() throws Exception {
        AddressActivity activity = address("03000000002");
        placeOrder(activity, "12", "5", "Lahore");

        // Orders sit under Orders/<mobile>/<n>, counting from 1; inside an order, its lines are
        // numbered from 1 beside Status, TotalBill, Address, Date and Time.
        DataSnapshot order = read("Orders").child("03000000002").child("1");
        assertEquals("Apple 270 1.5", order.child("1").child("Item").getValue() + " "
                + order.child("1").child("Price").getValue() + " " + order.child("1").child("Quantity").getValue());
        assertEquals("Tomato", order.child("2").child("Item").getValue());
        assertEquals("Pending", order.child("Status").getValue());
        assertEquals("462", order.child("TotalBill").getValue());
        assertEquals("House: 12, Street: 5, City/Town: Lahore", order.child("Address").getValue());
        assertTrue(order.child("Date").getValue() != null && order.child("Time").getValue() != null);
        // After an order the cart file is left empty, not deleted.
        assertEquals("", new String(Files.readAllBytes(new File(filesDir, "cart-file").toPath())));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second order for the same number, from a new activity, becomes child 2.
        placeOrder(address("03000000002"), "12", "5", "Lahore");
        assertEquals(2, read("Orders").child("03000000002").getChildrenCount());
    }

    @Test
    public void noOrderBeforeTheUsersOrdersAndChargesArriveOrWithoutACart() throws Exception {
        // Order 1 is placed first, so this user already has an order when the next activities
        // start.
        placeOrder(address("03000000005"), "12", "5", "Lahore");
        AddressActivity loaded = address("03000000005");
        // Created only: the database's answers are still waiting on the main thread.
        AddressActivity early = Robolectric.buildActivity(AddressActivity.class).create().get();
        // The early activity refuses with a toast, and nothing new is stored.
        placeOrder(early, "14", "5", "Lahore");
        assertEquals("Please wait, your details are loading", ShadowToast.getTextOfLatestToast());
        assertEquals(1, read("Orders").child("03000000005").getChildrenCount());
        // placeOrder's earlier idle has since delivered the data, so this attempt succeeds as
        // order 2 with the same 462 total.
        placeOrder(early, "14", "5", "Lahore");
        assertEquals("462", read("Orders").child("03000000005").child("2").child("TotalBill").getValue());

        // loaded was ready, but order 2 emptied the cart file, so this attempt is refused.
        placeOrder(loaded, "16", "5", "Lahore");
        assertEquals("Order could not be placed", ShadowToast.getTextOfLatestToast());
        write("cart-file", "{\"cart\":[{\"id\":0,\"name\":\"Apple\",\"price\":\"270\",\"unit\":\"1.5\"}]}");
        // With a one-line cart written again, the same activity places order 3.
        placeOrder(loaded, "16", "5", "Lahore");
        assertEquals("House: 16, Street: 5, City/Town: Lahore", read("Orders").child("03000000005").child("3").child("Address").getValue());
    }

    /**
     * Opens a new MainActivity on the given tab and idles so the tab's views and database data are
     * in place.
     */
    private MainActivity tab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        idle();
        return main;
    }

    @Test
    public void myOrdersShowsTheUsersOrders() throws Exception {
        placeOrder(address("03000000003"), "12", "5", "Lahore");
        DataSnapshot order = read("Orders").child("03000000003").child("1");

        RecyclerView list = tab(R.id.navigation_myorders).findViewById(R.id.rcv_my_orders);
        // One row, as this number has placed one order.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_myorder_status_value)).getText().toString());
        assertEquals("Apple: 1.5\nTomato: 1.0", ((TextView) row.findViewById(R.id.tv_myorder_items)).getText().toString());
        assertEquals("462", ((TextView) row.findViewById(R.id.tv_myorder_price)).getText().toString());
        assertEquals(order.child("Date").getValue(), ((TextView) row.findViewById(R.id.tv_myorder_date)).getText().toString());
        assertEquals(order.child("Time").getValue(), ((TextView) row.findViewById(R.id.tv_myorder_time)).getText().toString());

        // Pointing user_file at a number with no orders makes a newly opened My Orders tab empty,
        // so the list follows the number in the file.
        write("user_file", "{\"user\":[{\"mobile\":\"03000000004\"}]}");
        list = tab(R.id.navigation_myorders).findViewById(R.id.rcv_my_orders);
        assertEquals(0, list.getChildCount());
    }
}
