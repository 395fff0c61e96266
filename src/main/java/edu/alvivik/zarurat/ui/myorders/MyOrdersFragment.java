/*
 * Shows the signed-in user's orders in a list that follows the database live. It reads the mobile
 * number from the local user_file JSON, subscribes to Orders/<mobile>, and on each change rebuilds
 * one row per order with its status, item lines, total, date and time. The subscription is kept in
 * ordersListener and removed in onDestroyView under the same mobile path.
 */
package edu.alvivik.zarurat.ui.myorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import edu.alvivik.zarurat.AdapterMyOrders;
import edu.alvivik.zarurat.ModalMyOrders;
import edu.alvivik.zarurat.R;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyOrdersFragment extends Fragment {

  private RecyclerView rcvMyOrders;
  /**
   * Empty until user_file is read; onDestroyView builds the child path from it, so it must keep
   * the value the listener was added under.
   */
  String mobile = "";

  DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("Orders");
  ValueEventListener ordersListener;

  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_myorders, container, false);
    rcvMyOrders = root.findViewById(R.id.rcv_my_orders);
    rcvMyOrders.setLayoutManager(new LinearLayoutManager(getContext()));
    rcvMyOrders.setAdapter(new AdapterMyOrders(getContext(), new ArrayList<ModalMyOrders>()));

    /// Getting Mobile number from JSOn file ///
    try {
      FileInputStream fis = new FileInputStream(getContext().getFilesDir().toString() + "/user_file");
      byte[] buffer = new byte[fis.available()];
      fis.read(buffer);
      fis.close();
      // The file holds {"user":[{...,"mobile":...}]}, and the first entry's mobile is used.
      mobile = new JSONObject(new String(buffer, "UTF-8")).getJSONArray("user").getJSONObject(0).getString("mobile");

      // Any failure reading or parsing the file lands in the catch below before this line runs,
      // leaving ordersListener null so nothing is subscribed or removed later.
      ordersListener = mRootReference.child(mobile).addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
          ArrayList<ModalMyOrders> orders = new ArrayList<>();
          for (DataSnapshot order : dataSnapshot.getChildren()) {
            // The order's lines are its children "1".."k"; Date, Time, Status, Address and
            // TotalBill stand beside them.
            String items = "";
            for (DataSnapshot line : order.getChildren()) {
              // Children with no Item, such as Status or Date, are skipped, so only order lines
              // add to the text.
              if (line.child("Item").getValue() != null) {
                // Lines are joined by newlines as "name: quantity", e.g. Apple 1.5 and Tomato 1.0
                // give "Apple: 1.5\nTomato: 1.0".
                items += (items.isEmpty() ? "" : "\n") + line.child("Item").getValue() + ": " + line.child("Quantity").getValue();
              }
            }
            orders.add(new ModalMyOrders(String.valueOf(order.child("Status").getValue()), items,
                    String.valueOf(order.child("TotalBill").getValue()), String.valueOf(order.child("Date").getValue()),
                    String.valueOf(order.child("Time").getValue())));
          }
          rcvMyOrders.setAdapter(new AdapterMyOrders(rcvMyOrders.getContext(), orders));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (ordersListener != null) mRootReference.child(mobile).removeEventListener(ordersListener);
  }
}
