/*
 * Shows ModalCart entries as cart_row rows with name, price and quantity, and reports taps on each
 * row's remove button to an OnItemClickListener with the row's current adapter position. As in the
 * product list adapter, the listener is copied into each holder when the holder is created, so it
 * must be set before the RecyclerView first builds rows. addItems empties and refills the list
 * given to the constructor, then redraws all rows.
 */
package edu.alvivik.zarurat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterCart extends RecyclerView.Adapter<AdapterCart.RecyclerViewHolders> {

    private Context context;
    private ArrayList<ModalCart> modelList;
    private OnItemClickListener mListener;

    public AdapterCart(Context context, ArrayList<ModalCart> modelList)
    {
        this.context = context;
        this.modelList = modelList;

    }

    public interface OnItemClickListener{
        void onRemoveClicked(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener){

        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, null);
        return new RecyclerViewHolders(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int i) {
        ModalCart cart = modelList.get(i);
        holder.tvItemName.setText(cart.itemName);
        holder.tvItemPrice.setText(cart.itemprice);
        // Quantity is held as a String, so setText uses the text overload rather than treating the
        // value as a resource id.
        holder.tvItemQuantity.setText(cart.itemQuantity);



    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public void addItems(ArrayList<ModalCart> items) {
        // Clearing first means items must be a different list object; passing modelList itself
        // would leave the cart empty.
        this.modelList.clear();
        this.modelList.addAll(items);
        notifyDataSetChanged();
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder{

        public TextView tvItemName;
        public TextView tvItemPrice;
        public TextView tvItemQuantity;
        Button btnRemove;
        View mview;

        public RecyclerViewHolders(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            tvItemName = itemView.findViewById(R.id.item_name_cart);
            tvItemPrice = itemView.findViewById(R.id.item_price_cart);
            tvItemQuantity = itemView.findViewById(R.id.item_quantity_cart);
            btnRemove = itemView.findViewById(R.id.btn_remove_cart);

            mview = itemView;

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // Reading the position at tap time covers rows shifted by earlier
                        // removals; NO_POSITION skips the callback.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onRemoveClicked(position, itemView);
                        }
                    }
                }
            });

        }
    }
}
