/*
 * Collects a house, street and town address and writes an order, built from the locally saved
 * cart, into the Firebase Realtime Database under Orders/<mobile>/<order number>. onCreate starts
 * two value listeners: one loads the delivery charge into totalBill, and the other counts the
 * user's existing orders into PreviousOrders, using the mobile number read from user_file.
 * PlaceOrder refuses to run while either value is still -1. It then numbers the new order one past
 * the count, adds each cart price to the delivery charge, writes the item, order and address
 * nodes, empties cart-file and restarts MainActivity as a fresh task.
 */
package edu.alvivik.zarurat;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {

    EditText edtHousenumber;
    EditText edtStreet;
    EditText edtCity;

    /// Setting Filters on Edittext to avoid symbols
    public static InputFilter filter = new InputFilter() {

        // Returning an empty string rejects the inserted text and returning null keeps it. The
        // test asks whether the whole inserted text occurs inside the blocked set, so a single
        // typed symbol from the set is dropped, while longer text is dropped only if it appears as
        // one run in the set.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String blockCharacterSet = "~^|$%*!&@/()'\":;?{}=!$^'.;?×+÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:);)::(:'(:";
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }

    };

    /// Firebase ///
    DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("Orders");

    /// Time & Date ///
    String currentTime = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
    /**
     * Both stamps are set when the activity is constructed and set again in PlaceOrder, so an
     * order carries the time it was placed, not the time the screen was opened.
     */
    String currentdate = new SimpleDateFormat("d-MMM-yy", Locale.getDefault()).format(new Date());

    String mobile = "";
    /// -1 until the database has answered ///
    long PreviousOrders = -1;
    /**
     * Becomes the delivery charge once loaded, and PlaceOrder then adds the cart prices to it: a
     * charge of 50 with prices 120 and 30 gives 200.
     */
    int totalBill = -1;
    ValueEventListener deliveryChargesListener, ordersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        /// Getting Delivery Charges Firebase ///
        try {
            // mRootReference points at DeliveryCharges only long enough to attach this listener
            // and is set back to Orders just after, so later writes go to Orders.
            mRootReference = FirebaseDatabase.getInstance().getReference("DeliveryCharges");

            deliveryChargesListener = mRootReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The node's value is read as text and parsed, so it must hold a whole number.
                    String totalDeliveryCharges = dataSnapshot.getValue().toString();
                    totalBill = Integer.parseInt(totalDeliveryCharges);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Toast.makeText(AddressActivity.this, "Delivery charges could not be loaded", Toast.LENGTH_SHORT).show();
                }
            });

            mRootReference = FirebaseDatabase.getInstance().getReference("Orders");

        } catch (Exception e) {

        }

        /// Getting Mobile number from JSOn file ///
        try {

            FileInputStream fis;
            // user_file must hold JSON with a user array whose first object has a mobile field. If
            // reading or parsing fails, the orders listener is never attached, PreviousOrders
            // stays -1 and PlaceOrder keeps asking the user to wait.
            fis = new FileInputStream(getFilesDir().toString() + "/user_file");
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            String stringFileData = new String(buffer, "UTF-8");
            JSONObject ObjFileData = new JSONObject(stringFileData);
            JSONArray arrayUserData = ObjFileData.getJSONArray("user");

            JSONObject userDataObjet = arrayUserData.getJSONObject(0);
            mobile = userDataObjet.getString("mobile");

            ordersListener = mRootReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Counts the direct children under this user's number, which are the order
                    // nodes; with two past orders this gives 2, and the next order is written as
                    // 3.
                    PreviousOrders = dataSnapshot.child(mobile).getChildrenCount();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DeliveryCharges reference is built again here because mRootReference now points at
        // Orders.
        FirebaseDatabase.getInstance().getReference("DeliveryCharges").removeEventListener(deliveryChargesListener);
        // ordersListener is null when the user file could not be read, so nothing was attached.
        if (ordersListener != null) mRootReference.removeEventListener(ordersListener);
    }

    private void init() {
        edtHousenumber = findViewById(R.id.et_house);
        edtStreet = findViewById(R.id.et_street);
        edtCity = findViewById(R.id.et_town);

        edtHousenumber.setFilters(new InputFilter[]{filter});
        edtStreet.setFilters(new InputFilter[]{filter});
        edtCity.setFilters(new InputFilter[]{filter});
    }

    public void PlaceOrder(View view) {
        // Each field must be non-empty; a field holding only spaces counts as filled.
        if (!edtHousenumber.getText().toString().equals("") && !edtStreet.getText().toString().equals("") && !edtCity.getText().toString().equals("")) {
            // Both values stay -1 until their database callbacks have run.
            if (PreviousOrders < 0 || totalBill < 0) {
                Toast.makeText(this, "Please wait, your details are loading", Toast.LENGTH_SHORT).show();
                return;
            }
            // The number is raised before writing, and the catch below lowers it again so that a
            // failed attempt does not skip an order number.
            PreviousOrders++;
            currentTime = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
            currentdate = new SimpleDateFormat("d-MMM-yy", Locale.getDefault()).format(new Date());

            try {

                FileInputStream fis;
                // cart-file must hold JSON with a cart array of objects carrying name, price and
                // unit strings; a price that does not parse as an int sends the whole attempt to
                // the catch.
                fis = new FileInputStream(getFilesDir().toString() + "/cart-file");
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();

                String stringFileData = new String(buffer, "UTF-8");
                JSONObject ObjFileData = new JSONObject(stringFileData);
                JSONArray arrayCartData = ObjFileData.getJSONArray("cart");

                for (int i = 0; i < arrayCartData.length(); i++) {
                    JSONObject cartDataObjet = arrayCartData.getJSONObject(i);
                    String tempItem = cartDataObjet.getString("name");
                    String tempPrice = cartDataObjet.getString("price");
                    int tempPriceInt = Integer.parseInt(tempPrice);
                    String tempQuantity = cartDataObjet.getString("unit");

                    // The stored price is added once for each cart entry; unit is written
                    // separately as Quantity and is not used in the sum.
                    totalBill += tempPriceInt;

                    // Cart lines are numbered from 1 under the order node, next to its Date, Time,
                    // Status, Address and TotalBill children. The setValue calls are not awaited,
                    // so the success toast follows as soon as the writes are queued.
                    mRootReference.child(mobile).child("" + PreviousOrders).child("" + (i + 1)).child("Item").setValue(tempItem);
                    mRootReference.child(mobile).child("" + PreviousOrders).child("" + (i + 1)).child("Price").setValue(tempPrice);
                    mRootReference.child(mobile).child("" + PreviousOrders).child("" + (i + 1)).child("Quantity").setValue(tempQuantity);

                }

                mRootReference.child(mobile).child("" + PreviousOrders).child("Date").setValue(currentdate);
                mRootReference.child(mobile).child("" + PreviousOrders).child("Time").setValue(currentTime);
                mRootReference.child(mobile).child("" + PreviousOrders).child("Status").setValue("Pending");
                mRootReference.child(mobile).child("" + PreviousOrders).child("Address").setValue("House: " + edtHousenumber.getText().toString() + ", Street: " + edtStreet.getText().toString() + ", City/Town: " + edtCity.getText().toString());
                // TotalBill is stored as text, for example "200".
                mRootReference.child(mobile).child("" + PreviousOrders).child("TotalBill").setValue(totalBill + "");

                Toast.makeText(this, "Order has been placed", Toast.LENGTH_SHORT).show();

                // Overwriting cart-file with an empty string empties the cart; errors here are
                // ignored and do not undo the order already written.
                try {
                    File directory = new File(getFilesDir().getAbsolutePath());
                    directory.mkdirs();
                    FileWriter writer = new FileWriter(getFilesDir().toString() + "/cart-file");
                    writer.write("");
                    writer.close();
                } catch (Exception e1) {
                }

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                // set the new task and clear flags
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Clearing the task removes this screen and the ones before it from the back
                // stack, so Back cannot return to the filled form.
                startActivity(intent);
                finish();

            } catch (Exception e) {
                // Failures reading the cart or parsing a price land here; writes already issued
                // for earlier cart lines are not reverted.
                PreviousOrders--;
                Toast.makeText(this, "Order could not be placed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "All fields are required", Toast.LENGTH_SHORT).show();

        }

    }
}
