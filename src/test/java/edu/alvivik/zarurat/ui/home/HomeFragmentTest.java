/*
 * Exercises the Home tab. Tapping a category tile opens a list of that category's items from the
 * database with price and unit. Quantities step within limits that differ between categories,
 * adding asks for confirmation and writes a cart-file line priced for the chosen quantity, and the
 * cart refuses more than ten lines. Read storage is granted before each test so MainActivity does
 * not stop to ask.
 */
package edu.alvivik.zarurat.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import edu.alvivik.zarurat.MainActivity;
import edu.alvivik.zarurat.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    File cartFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cart-file");
    MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private RecyclerView open(int tile) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return open(main, tile);
    }

    /**
     * The tile is clicked as a user would, and the idle lets the category's items load before the
     * list is returned.
     */
    private static RecyclerView open(MainActivity main, int tile) {
        main.findViewById(tile).performClick();
        idle();
        return main.findViewById(R.id.rcv_orders_list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(View row, int id, int times) {
        for (int i = 0; i < times; i++) row.findViewById(id).performClick();
    }

    private JSONArray cart() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(cartFile.toPath()))).getJSONArray("cart");
    }

    @Test
    public void sliderAndCategoryListInStockItemsWithPriceAndUnit() {
        RecyclerView list = open(R.id.iv_fruits);

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_load_list).getVisibility());
        // The Fruits category shows two rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Apple 180 /- 1 kg", text(list.getChildAt(0), R.id.tv_item_name) + " "
                + text(list.getChildAt(0), R.id.tv_price) + " " + text(list.getChildAt(0), R.id.tv_price_unit));
        assertEquals("Banana", text(list.getChildAt(1), R.id.tv_item_name));

        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        HomeFragment home = (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The slider's images are bundled drawables addressed by android.resource URIs.
        assertEquals(Arrays.asList("android.resource://edu.alvivik.zarurat/drawable/slide_1",
                "android.resource://edu.alvivik.zarurat/drawable/slide_2",
                "android.resource://edu.alvivik.zarurat/drawable/slide_3"), home.imagesArray);
    }

    @Test
    public void listShowsAgainAfterBackFromCartAndFollowsChanges() {
        open(R.id.iv_fruits);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_cart);
        idle();
        // Back from Cart returns to Home, where opening the tile again must fill the list again.
        main.onBackPressed();
        idle();
        RecyclerView list = open(main, R.id.iv_fruits);
        assertEquals(2, list.getChildCount());

        // A price change in the database shows in the open list without reopening it and adds no
        // rows.
        FirebaseDatabase.getInstance().getReference("Items").child("Fruits").child("Banana").child("Price").setValue("125");
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("125", text(list.getChildAt(1), R.id.tv_price));
    }

    @Test
    public void quantityStepsAndLimits() {
        View row = open(R.id.iv_fruits).getChildAt(0);
        // Fruits start at 1.0 and step by 0.5: 1.0 + 8 × 0.5 = 5.0, the top, so the ninth tap is
        // refused.
        tap(row, R.id.btn_button_plus, 8);
        assertEquals("5.0", text(row, R.id.tv_item_quantity));
        tap(row, R.id.btn_button_plus, 1);
        assertEquals("5.0", text(row, R.id.tv_item_quantity));
        assertEquals("You can't order more than 5", ShadowToast.getTextOfLatestToast());
        // Going down, nine taps reach 0.5 (5.0 − 9 × 0.5), and the tenth is refused.
        tap(row, R.id.btn_button_minus, 10);
        assertEquals("0.5", text(row, R.id.tv_item_quantity));
        assertEquals("You can't order less than 0.5", ShadowToast.getTextOfLatestToast());

        // This category steps by whole units: 1.0 + 1 = 2.0, and 1.0 is its floor, so the second
        // tap down is refused.
        row = open(R.id.iv_protections).getChildAt(0);
        tap(row, R.id.btn_button_plus, 1);
        assertEquals("2.0", text(row, R.id.tv_item_quantity));
        tap(row, R.id.btn_button_minus, 2);
        assertEquals("1.0", text(row, R.id.tv_item_quantity));
        assertEquals("You can't order less than 1.0", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Confirms the dialog when one is showing; otherwise the click alone is the outcome, such as a
     * toast.
     */
    private void addToCart(View row) {
        tap(row, R.id.btn_add_to_cart, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addPutsPriceTimesQuantityInTheCart() throws Exception {
        View row = open(R.id.iv_vegatable).getChildAt(1);
        tap(row, R.id.btn_button_plus, 1);
        tap(row, R.id.btn_add_to_cart, 1);
        // Tomato starts at 1.0, so one step up asks about 1.5.
        assertEquals("Do You want to add 1.5 kg/Dz Tomato to your cart?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        addToCart(row);

        assertEquals("Item added to your cart", ShadowToast.getTextOfLatestToast());
        JSONObject line = cart().getJSONObject(0);
        // The line stores the price for the chosen 1.5 as a whole number, 142, with the quantity
        // kept as the string "1.5".
        assertEquals("Tomato 142 1.5", line.getString("name") + " " + line.getInt("price") + " " + line.getString("unit"));
    }

    @Test
    public void cartIsFullAtTenLines() throws Exception {
        JSONArray lines = new JSONArray();
        // Eight lines are written so that two adds reach ten.
        for (int i = 0; i < 8; i++) lines.put(new JSONObject().put("id", i).put("name", "Apple").put("price", "180").put("unit", "1.0"));
        try (FileWriter writer = new FileWriter(cartFile)) {
            writer.write(new JSONObject().put("cart", lines).toString());
        }
        View row = open(R.id.iv_dry_fruits).getChildAt(0);
        addToCart(row);
        addToCart(row);
        assertEquals(10, cart().length());

        // reset clears the last dialog, so if the eleventh add shows none, addToCart does not
        // press an old one.
        ShadowAlertDialog.reset();
        addToCart(row);
        assertEquals("Your Cart is Full", ShadowToast.getTextOfLatestToast());
        assertEquals(10, cart().length());
    }
}
