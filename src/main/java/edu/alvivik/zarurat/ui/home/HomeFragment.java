/*
 * Shows a home page with an image slider and four category tiles, and a cart that lives in a JSON
 * file in the app's files directory. Tapping a tile stores its category, swaps the home layout for
 * the list layout and starts a Firebase listener on "Items". That listener fills the RecyclerView
 * adapter with the in-stock products of that category. The plus and minus buttons on each row
 * change only the quantity text, and the add action asks for confirmation before it rewrites the
 * cart file with the new line appended. The slider URLs come from a "Slider" listener, and a
 * Handler runnable cycles through them from onStart to onStop.
 */
package edu.alvivik.zarurat.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import edu.alvivik.zarurat.Adapter;
import edu.alvivik.zarurat.Modal;
import edu.alvivik.zarurat.R;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    /**
     * Number of entries in the cart file as last read or written; the add action refuses to open
     * its dialog once this reaches 10.
     */
    int totalItemsinCart = 0;
    /**
     * Normally points at "Items"; loadImages points it at "Slider" for a moment and then back, so
     * loadData and onDestroyView always work on "Items".
     */
    DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("Items");
    /**
     * Empty until a tile is tapped; the items listener does nothing while it is empty, and
     * "Protection" switches the quantity step from 0.5 to 1.
     */
    String category = "";
    /**
     * Reused on every data change: it is cleared, refilled and handed to the adapter.
     */
    private ArrayList<Modal> list = null;
    private Adapter adapter = null;
    String itemName;
    RelativeLayout rlHome;
    RelativeLayout rlLoadList;
    ProgressBar mProgressBar;
    private RecyclerView rcvOrderList;
    ImageView ivFruits;
    ImageView ivVegatables;
    ImageView ivDryFruits;
    ImageView ivProtections;
    ImageView ivSlider;
    /**
     * Slider image URLs, replaced on each "Slider" change and read by index in the runnable.
     */
    List<String> imagesArray = new ArrayList<>();
    /**
     * The no-argument Handler posts to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Both listeners are kept so they can be detached later; itemsListener stays null until the
     * first tile tap.
     */
    ValueEventListener sliderListener, itemsListener;
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        // Passing false leaves attaching the view to the fragment machinery.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // If the permission is missing, read (code 6) and write (code 2) access are requested and
        // the cart is not read, so totalItemsinCart stays 0 for this view.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity() , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
            ActivityCompat.requestPermissions(getActivity() , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            try {
                // The whole file is read in one go, using available() as its size. A missing or
                // empty file throws, the exception is only printed, and the count stays 0.
                FileInputStream fis = new FileInputStream(getContext().getFilesDir().toString()+"/cart-file");
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);
                fis.close();
                String itemsList = new String(bytes, "UTF-8");
                JSONObject obj = new JSONObject(itemsList);
                JSONArray items = obj.getJSONArray("cart");
                // The count is just the array length, so a cart holding three entries gives 3.
                totalItemsinCart = items.length();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rlHome = root.findViewById(R.id.rl_home_page);
        rlLoadList = root.findViewById(R.id.rl_load_list);
        ivFruits = root.findViewById(R.id.iv_fruits);
        ivVegatables = root.findViewById(R.id.iv_vegatable);
        ivDryFruits = root.findViewById(R.id.iv_dry_fruits);
        ivProtections = root.findViewById(R.id.iv_protections);
        ivSlider = root.findViewById(R.id.iv_zarurat);

        // Registers the slider listener before the runnable exists. URLs arrive asynchronously, so
        // early runs may find the list empty; the get then throws and the exception is swallowed.
        loadImages();

        // Each run loads the image at count into the slider, steps count forward with wrap-around,
        // and posts itself again. count belongs to this single runnable, so the position survives
        // a stop and start.
        runnable = new Runnable() {
                        int count = 0;
            @Override
            public void run() {
                try {
                    Glide.with(getActivity())
                            .load(imagesArray.get(count))
                            .into(ivSlider);
                } catch (Exception e) {

                }
                count++;
                // Wraps after the last index: with three URLs the order is 0, 1, 2, 0. With an
                // empty list, size()-1 is -1, so count resets to 0 on every run.
                if (count>imagesArray.size()-1)
                    count = 0;
                // Reposting keeps the loop going until onStop removes the pending callback.
                handler.postDelayed(this, 2000);
            }
        };

        // The category strings set by the four tiles are used as child keys under "Items", so they
        // must match the database keys exactly.
        ivFruits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "Fruits";
                rlHome.setVisibility(View.INVISIBLE);
                rlLoadList.setVisibility(View.VISIBLE);
                loadData();
            }
        });

        ivVegatables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "Vegetables";
                rlHome.setVisibility(View.INVISIBLE);
                rlLoadList.setVisibility(View.VISIBLE);
                loadData();
            }
        });

        ivDryFruits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "Dry Fruits";
                rlHome.setVisibility(View.INVISIBLE);
                rlLoadList.setVisibility(View.VISIBLE);
                loadData();
            }
        });

        ivProtections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "Protection";
                rlHome.setVisibility(View.INVISIBLE);
                rlLoadList.setVisibility(View.VISIBLE);
                loadData();
            }
        });

        list = new ArrayList<>();
        mProgressBar = root.findViewById(R.id.progressbar);
        rcvOrderList = root.findViewById(R.id.rcv_orders_list);
        rcvOrderList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The field is null on the first view. If the view is recreated while the fragment
        // instance survives, the same adapter is attached again.
        if (adapter == null) {
            try {
                adapter = new Adapter(getContext(), new ArrayList<Modal>());
            } catch (Exception e) {

            }

        }
        rcvOrderList.setAdapter(adapter);
        // These callbacks work on the row views directly; the chosen quantity exists only as the
        // text of the quantity TextView.
        adapter.setOnItemClickListener(new Adapter.OnItemClickListener() {
                                                            @Override
                                                            public void onPlusClicked(int position, View itemView) {
                                                                TextView tvValueofItem = itemView.findViewById(R.id.tv_item_quantity);
                                                                // Step is 0.5 for weighed goods and 1 for Protection
                                                                // items.
                                                                double minUnit = 0.5;
                                                                if (category.equals("Protection")) minUnit = 1;
                                                                // The upper limit is a text comparison with "5.0",
                                                                // the form a Double takes when joined to a string.
                                                                // For example, 4.5 + 0.5 shows "5.0", and further
                                                                // presses only show the toast.
                                                                if (!tvValueofItem.getText().toString().equals("5.0")) {
                                                                    Double val = Double.parseDouble(tvValueofItem.getText().toString()) + minUnit;
                                                                    tvValueofItem.setText(val + "");
                                                                }
                                                                else Toast.makeText(getContext(), "You can't order more than 5", Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onMinusClicked(int position, View itemView) {
                                                                TextView tvValueofItem = itemView.findViewById(R.id.tv_item_quantity);
                                                                double minUnit = 0.5;
                                                                if (category.equals("Protection")) minUnit = 1;

                                                                // The lower limit is the step itself as text, "0.5"
                                                                // or "1.0". At "1.0" a non-Protection item drops to
                                                                // "0.5", while a Protection item stays and shows the
                                                                // toast.
                                                                if (!tvValueofItem.getText().toString().equals(minUnit+"")) {
                                                                    Double val = Double.parseDouble(tvValueofItem.getText().toString()) - minUnit;
                                                                    tvValueofItem.setText(val + "");
                                                                }
                                                                else Toast.makeText(getContext(), "You can't order less than "+minUnit, Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onAddClicked(int position, View itemView) {
                                                                    TextView tvValueofItem = itemView.findViewById(R.id.tv_item_quantity);
                                                                    TextView tvPriceUnit = itemView.findViewById(R.id.tv_price_unit);
                                                                    TextView tvitemName = itemView.findViewById(R.id.tv_item_name);
                                                                    TextView tvPrice = itemView.findViewById(R.id.tv_price);
                                                                    // The cap is checked against the count before the
                                                                    // dialog opens; the count is refreshed from the file
                                                                    // when ADD is pressed.
                                                                    if (totalItemsinCart < 10) {
                                                                        // A custom TextView gives the dialog title its
                                                                        // padding, size and colours.
                                                                        TextView title = new TextView(getActivity());
                                                                        title.setText("Confirmation");
                                                                        title.setPadding(20, 30, 20, 30);
                                                                        title.setTextSize(20);
                                                                        title.setBackgroundColor(getResources().getColor(R.color.colorbackground));
                                                                        title.setTextColor(Color.WHITE);
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                        // Protection items are described in pieces and the
                                                                        // rest in kg/Dz; both read the current quantity text
                                                                        // from the row.
                                                                        if (category.equals("Protection")) builder.setMessage("Do You want to add " + tvValueofItem.getText().toString() + " Piece/Pieces " + tvitemName.getText().toString() + " to your cart?").setCustomTitle(title);
                                                                        else builder.setMessage("Do You want to add " + tvValueofItem.getText().toString() + " kg/Dz " + tvitemName.getText().toString() + " to your cart?").setCustomTitle(title);
                                                                        // Not cancelable, so the dialog closes only through
                                                                        // ADD or Cancel.
                                                                        builder.setCancelable(false)
                                                                                .setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                        // A provisional bump; it is replaced below by the
                                                                                        // real entry count once the file is read or the
                                                                                        // array is rebuilt.
                                                                                        totalItemsinCart++;

                                                                                        // Rebuilds the cart from the file and keeps only
                                                                                        // name, price and unit from each entry. If the file
                                                                                        // cannot be read, the exception is printed and the
                                                                                        // array stays empty, so the rewritten cart holds
                                                                                        // only the new item.
                                                                                        JSONArray jsonArray = new JSONArray();
                                                                                        try {
                                                                                            FileInputStream fis = new FileInputStream(getContext().getFilesDir().toString()+"/cart-file");
                                                                                            byte[] bytes = new byte[fis.available()];
                                                                                            fis.read(bytes);
                                                                                            fis.close();
                                                                                            String itemsList = new String(bytes, "UTF-8");
                                                                                            // Skipping an empty file avoids a JSON parse error
                                                                                            // and starts a fresh cart.
                                                                                            if (!itemsList.equals("")) {
                                                                                                JSONObject obj = new JSONObject(itemsList);

                                                                                                JSONArray items = obj.getJSONArray("cart");
                                                                                                totalItemsinCart = items.length();

                                                                                                // Existing entries are renumbered by position, so
                                                                                                // two stored entries come out with ids 0 and 1
                                                                                                // whatever ids they had.
                                                                                                for (int i = 0; i < items.length(); i++) {
                                                                                                    JSONObject object = items.getJSONObject(i);
                                                                                                    JSONObject newObject = new JSONObject();
                                                                                                    newObject.put("id", i);
                                                                                                    newObject.put("name", object.getString("name"));
                                                                                                    newObject.put("price", object.getString("price"));
                                                                                                    newObject.put("unit", object.getString("unit"));
                                                                                                    jsonArray.put(newObject);
                                                                                                }
                                                                                            }

                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }

                                                                                        JSONObject newObj = new JSONObject();
                                                                                        try {
                                                                                            // The line total is the unit price times the chosen
                                                                                            // quantity, cut to an int. For example, 40 × 2.5
                                                                                            // gives 100, and 35 × 1.5 = 52.5 gives 52. If either
                                                                                            // text fails to parse, nothing is saved.
                                                                                            Float price = Float.parseFloat(tvPrice.getText().toString()) * Float.parseFloat(tvValueofItem.getText().toString());
                                                                                            // After a successful read, totalItemsinCart equals
                                                                                            // the number of existing entries. With two entries
                                                                                            // (ids 0 and 1), the new one gets id 2.
                                                                                            newObj.put("id", totalItemsinCart);
                                                                                            newObj.put("name", tvitemName.getText().toString());
                                                                                            // The price is stored as an int, while name and unit
                                                                                            // stay strings.
                                                                                            newObj.put("price", (int)(float)price);
                                                                                            newObj.put("unit", tvValueofItem.getText().toString());
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                            // On a parse failure the count goes back to the
                                                                                            // number of entries read, and the method returns
                                                                                            // before writing, so the file keeps its old content.
                                                                                            totalItemsinCart = jsonArray.length();
                                                                                            Toast.makeText(getContext(), "Item could not be added", Toast.LENGTH_SHORT).show();
                                                                                            return;

                                                                                        }

                                                                                        jsonArray.put(newObj);
                                                                                        // Recounting after the append gives, for example, 2
                                                                                        // + 1 = 3.
                                                                                        totalItemsinCart = jsonArray.length();

                                                                                        JSONObject obj1 = new JSONObject();

                                                                                        try {
                                                                                            obj1.put("cart", jsonArray);
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        // The full cart is written as {"cart":[...]} and
                                                                                        // replaces the file's content. A write failure is
                                                                                        // only printed, and the code goes on to the success
                                                                                        // toast.
                                                                                        String text = obj1.toString();
                                                                                        try {
                                                                                            FileWriter fileWriter = new FileWriter(getContext().getFilesDir().toString()+"/cart-file");
                                                                                            fileWriter.write(text);
                                                                                            fileWriter.close();
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        Toast.makeText(getContext(), "Item added to your cart", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                });
                                                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Cancel closes the dialog without touching the file
                                                                                // or the count.
                                                                                dialog.dismiss();
                                                                            }
                                                                        });

                                                                        AlertDialog alertDialog = builder.create();
                                                                        alertDialog.show();
                                                                    }
                                                                    else Toast.makeText(getContext(), "Your Cart is Full", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
        return root;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The first slide appears 2 seconds after the fragment becomes visible.
        handler.postDelayed(runnable, 2000);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending run so no images load while the fragment is stopped; the loop
        // resumes in onStart.
        handler.removeCallbacks(runnable);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fresh "Slider" reference is used because mRootReference points at "Items" here.
        FirebaseDatabase.getInstance().getReference("Slider").removeEventListener(sliderListener);
        // The items listener exists only after a tile has been tapped, hence the null check.
        if (itemsListener != null) mRootReference.removeEventListener(itemsListener);
    }
    /**
     * Fills imagesArray from the "Slider" node for the slider runnable, afresh on every data change.
     */
    private void loadImages() {
        // Clears the list at once so the runnable does not show stale URLs before the first
        // snapshot arrives.
        imagesArray.clear();
        // The shared reference is pointed at "Slider" only for this registration; the reassignment
        // at the end of the method restores "Items" for loadData and onDestroyView.
        mRootReference = FirebaseDatabase.getInstance().getReference("Slider");
        sliderListener = mRootReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                imagesArray.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        // Each child's value is turned into a string; a child with a null value
                        // throws and is skipped.
                        imagesArray.add(dataSnapshot.getValue().toString());

                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Restoring this reference is required, because removal in loadData and onDestroyView runs
        // on this field.
        mRootReference = FirebaseDatabase.getInstance().getReference("Items");

    }
    /**
     * Registers a listener on "Items" in place of the previous one and fills the list for the
     * current category afresh on every data change.
     */
    public void loadData() {
        try {
            // Detaching the previous listener first leaves at most one items listener active.
            // Without it, each tile tap would add another listener that rebuilds the list.
            if (itemsListener != null) mRootReference.removeEventListener(itemsListener);
            itemsListener = mRootReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // category is read when the callback fires, so after another tile is
                        // tapped, every later snapshot uses the newest category.
                        if (!category.equals("")) {
                            list.clear();
                            for (DataSnapshot dataSnapshot : snapshot.child(category).getChildren()) {
                                try {
                                    itemName = dataSnapshot.getKey();
                                    // Only children whose Stock value is "Yes" enter the list, and
                                    // the unit text is prefixed, so a Unit of "kg" becomes "/- 1
                                    // kg". A missing Stock, Price, Unit or Url field throws, and
                                    // that item is skipped.
                                    if (dataSnapshot.child("Stock").getValue().toString().equals("Yes")) list.add(new Modal(itemName, snapshot.child(category).child(itemName).child("Price").getValue().toString(), "/- 1 " + snapshot.child(category).child(itemName).child("Unit").getValue().toString(), snapshot.child(category).child(itemName).child("Url").getValue().toString()));
                                } catch (Exception e) {

                                }

                            }
                            // After the list is handed to the adapter, the list view is shown and
                            // the progress bar hidden. This happens again on every later change.
                            adapter.addItems(list);
                            rcvOrderList.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            // Shows the exception text itself if registering the listener throws.
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
