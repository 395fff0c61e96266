/*
 * Shows the cart stored as JSON in the app's cart-file, an object whose "cart" array holds entries
 * with name, price and unit, and totals it with a delivery charge read from the Firebase
 * DeliveryCharges node. A value listener on that node stores the charge in intDelivery and calls
 * loadData, which rereads the file, refills the list and writes subtotal, delivery and grand total
 * to the screen. Removing a row rewrites the file without that row's index and reloads. Checkout
 * opens AddressActivity only when the last file text read is long enough to hold an item.
 */
package edu.alvivik.zarurat.ui.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import edu.alvivik.zarurat.AdapterCart;
import edu.alvivik.zarurat.AddressActivity;
import edu.alvivik.zarurat.ModalCart;
import edu.alvivik.zarurat.R;
import edu.alvivik.zarurat.RecyclerItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartFragment extends Fragment {

  private NotificationsViewModel notificationsViewModel;
  private RecyclerView rcvCartList;
   Button btnCheckOut;
  private ArrayList<ModalCart> cartItemlist = null;
  private AdapterCart cartAdapter = null;
  /**
   * intSubtotal is rebuilt by loadData; intDelivery keeps the last charge from the listener and
   * stays 0 until the first callback arrives.
   */
  int intSubtotal = 0,intGrandTotal=0,intDelivery=0;
  TextView tvSubtotal, tvDelivery,tvGrandTotal;
  String subtotal, delivery,grandtotal,unit;
  /**
   * Raw text of cart-file from the latest loadData; null until loadData first runs.
   */
  String cartJson;
  TextView tvCartEmpty;

  /**
   * Points at the DeliveryCharges node, created as soon as the fragment object is built.
   */
  DatabaseReference mRootReference= FirebaseDatabase.getInstance().getReference("DeliveryCharges");
  ValueEventListener deliveryChargesListener;

  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    notificationsViewModel =
            ViewModelProviders.of(this).get(NotificationsViewModel.class);
    View root = inflater.inflate(R.layout.fragment_cart, container, false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    cartItemlist = new ArrayList<>();
    rcvCartList = root.findViewById(R.id.rcv_item_cart);
    btnCheckOut = root.findViewById(R.id.btn_check_out_cart);
    rcvCartList = root.findViewById(R.id.rcv_item_cart);
    tvCartEmpty = root.findViewById(R.id.tv_empty_cart);
    tvSubtotal = root.findViewById(R.id.tv_subtotal_bill);
    tvDelivery = root.findViewById(R.id.tv_delivery_charge);
    tvGrandTotal = root.findViewById(R.id.tv_grandtotal_bill);


    try {
      deliveryChargesListener = mRootReference.addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
          // The node's value is shown as text, then parsed back as an int, so a value like 50
          // gives intDelivery 50.
          tvDelivery.setText(dataSnapshot.getValue().toString());
          intDelivery = Integer.parseInt(tvDelivery.getText().toString());
          // onCreateView never calls loadData directly, so the cart list first appears only after
          // this callback has delivered the charge.
          loadData();

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
      });

    }catch (Exception e){}

    cartItemlist = new ArrayList<>();

    try {
      rcvCartList.setLayoutManager(new LinearLayoutManager(getContext()));
    }catch (Exception e){}

    // The adapter starts with no rows; loadData fills it through addItems.
    if (cartAdapter == null) {
      try {
          cartAdapter = new AdapterCart(getContext(), new ArrayList<>());
      }catch (Exception e){}
    }
    rcvCartList.setAdapter(cartAdapter);
    rcvCartList.addOnItemTouchListener(
            new RecyclerItemClickListener(rcvCartList.getContext(), rcvCartList,
                    new RecyclerItemClickListener.OnItemClickListener() {
                      @Override
                      public void onItemClick(View view, final int position) {

                        // The remove button is wired only after its row is clicked, and each click
                        // binds it to that row's position.
                        final TextView tvitemName = view.findViewById(R.id.item_name_cart);
                        final TextView tvItemPrice = view.findViewById(R.id.item_price_cart);
                        final TextView tvItemQuantity = view.findViewById(R.id.item_quantity_cart);
                        Button btnRemoveCart = view.findViewById(R.id.btn_remove_cart);


                        btnRemoveCart.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            String itemNameCb = tvitemName.getText().toString();
                            String itemPricePerQuantityCb = tvItemPrice.getText().toString();
                            String itemQuantityNumberCb = tvItemQuantity.getText().toString();






                            try {
                              InputStream getcartfile = new FileInputStream( getContext().getFilesDir().toString()+"/cart-file");
                              byte[] buffer = new byte[getcartfile.available()];
                              getcartfile.read(buffer);
                              getcartfile.close();
                              String json = new String(buffer, "UTF-8");

                              JSONObject jsonObj = new JSONObject(json);
                              JSONArray cartArr = jsonObj.getJSONArray("cart");
                              int cartLength = cartArr.length();


                            }catch (Exception e){
                              e.printStackTrace();
                            }
                            Toast.makeText(getContext(),tvitemName.getText().toString()+" removed from Cart.",Toast.LENGTH_SHORT).show();



                            // Rebuilds the cart without the entry at position, which lines up with
                            // file indices only while loadData added every entry in file order.
                            JSONArray tempjsonArray = new JSONArray();
                            try {
                              InputStream getcartfile = new FileInputStream( getContext().getFilesDir().toString()+"/cart-file");
                              byte[] buffer = new byte[getcartfile.available()];
                              getcartfile.read(buffer);
                              getcartfile.close();
                              String json = new String(buffer, "UTF-8");

                              JSONObject jsonObj = new JSONObject(json);
                              JSONArray cartArr = jsonObj.getJSONArray("cart");
                              int cartLength = cartArr.length();

                              for (int a = 0;a<cartLength;a++) {
                                if (a != position) {
                                  JSONObject jsonPro = cartArr.getJSONObject(a);
                                  String itemName = jsonPro.getString("name");
                                  String itemPrice = jsonPro.getString("price");
                                  String itemUnit = jsonPro.getString("unit");


                                  JSONObject tempjsonObject = new JSONObject();
                                  // Each kept entry keeps its old index as id, so removing
                                  // position 1 from three items leaves ids 0 and 2.
                                  tempjsonObject.put("id", a);
                                  tempjsonObject.put("name", itemName);
                                  tempjsonObject.put("price", itemPrice);
                                  tempjsonObject.put("unit", itemUnit);

                                  tempjsonArray.put(tempjsonObject);

                                }else{
                                  continue;
                                }
                              }



                            }catch (Exception e){
                              e.printStackTrace();
                            }
                            JSONObject RootjsonObj = new JSONObject();



                            try {
                              RootjsonObj.put("cart", tempjsonArray);
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                            // If reading failed, tempjsonArray is still empty and the file becomes
                            // {"cart":[]}.
                            String JSONStringObject = RootjsonObj.toString();

                            File cartFile = new File( getContext().getFilesDir().getAbsolutePath());
                            cartFile.mkdirs();
                            try {
                              FileWriter writer = new FileWriter(  getContext().getFilesDir().toString()+"/cart-file");
                              writer.write(JSONStringObject);
                              writer.close();
                            } catch (Exception e) { e.printStackTrace(); }
                            // A fresh empty adapter is installed so loadData refills the list from
                            // the rewritten file alone.
                            cartAdapter = new AdapterCart(getContext(), new ArrayList<>());
                            rcvCartList.setAdapter(cartAdapter);
                            loadData();



                          }
                        });
                      }

                      @Override
                      public void onLongItemClick(View view, int position) {

                      }
                    })
    );




    btnCheckOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // {"cart":[]} is 11 characters, so an emptied cart is below 15 and is treated as empty, as
        // is a cart never loaded.
        if(cartJson == null || cartJson.length() < 15){
          Toast.makeText(getContext(),"Your Cart is empty",Toast.LENGTH_SHORT).show();
        }else {
          Intent i = new Intent(getActivity(),AddressActivity.class);
          startActivity(i);
        }
      }
    });
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaches the charge listener so it no longer calls loadData once the views are gone.
    mRootReference.removeEventListener(deliveryChargesListener);
  }

  private void loadData() {
    // Totals and list are reset because loadData runs again on every charge change and every
    // removal.
    intSubtotal = 0;
    intGrandTotal=0;
    cartItemlist.clear();
    try {
      InputStream getCartFile = new FileInputStream( getContext().getFilesDir().toString()+"/cart-file");
      // available() is taken as the whole file size and the file is read in one call.
      byte[] buffer = new byte[getCartFile.available()];
      getCartFile.read(buffer);
      getCartFile.close();
      String json = new String(buffer, "UTF-8");
      cartJson = json;
      // An emptied file of 11 characters falls into the else branch and shows the empty-cart text.
      if(cartJson.length() > 15){
        JSONObject jsonObj = new JSONObject(json);
        JSONArray cartArr = jsonObj.getJSONArray("cart");

        for (int a = 0;a<cartArr.length();a++) {
          JSONObject jsonPro = cartArr.getJSONObject(a);

          try {
            cartItemlist.add(new ModalCart(jsonPro.getString("name"), jsonPro.getString("price"),jsonPro.getString("unit")));
            // The entry is added to the list before its price is parsed, so a non-integer price
            // leaves the row shown but uncounted; prices "120" and "80" give subtotal 200.
            intSubtotal += Integer.parseInt(jsonPro.getString("price"));

          }catch (Exception e){}
        }
        try {
          cartAdapter.addItems(cartItemlist);
        }catch (Exception e){}
        tvCartEmpty.setVisibility(View.INVISIBLE);
        rcvCartList.setVisibility(View.VISIBLE);
      }else{
        tvCartEmpty.setVisibility(View.VISIBLE);
        rcvCartList.setVisibility(View.INVISIBLE);
      }

    }catch (Exception e){
      // With no cart-file the exception lands here, visibility is left as it was and the subtotal
      // shows 0.
      e.printStackTrace();
    }
    subtotal = ""+intSubtotal;
    tvSubtotal.setText(subtotal);

    delivery = ""+intDelivery;
    tvDelivery.setText(delivery);

    // With subtotal 200 and delivery 50 the screen shows 250; intGrandTotal is not used for this.
    grandtotal = ""+ (intSubtotal + intDelivery);
    tvGrandTotal.setText(grandtotal);

  }
}
