/*
 * Binds a list of Modal items into RecyclerView rows inflated from order_list, showing name, price
 * and unit, with an image loaded by Glide. Taps on each row's plus, minus and add-to-cart buttons
 * are forwarded to one listener, together with the row's adapter position. Set the listener with
 * setOnItemClickListener before rows are created, because onCreateViewHolder hands the current
 * mListener to each new holder and the holder keeps that reference. addItems refills the list
 * passed to the constructor in place.
 */
package edu.alvivik.zarurat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Adapter extends RecyclerView.Adapter<Adapter.RecyclerViewHolders> {

    private Context context;
    /**
     * Backing list shared with the caller; addItems clears and refills this same object rather
     * than replacing it.
     */
    private ArrayList<Modal> modelList;
    private OnItemClickListener mListener;

    public Adapter(Context context, ArrayList<Modal> modelList)
    {
        this.context = context;
        this.modelList = modelList;

    }

    public interface OnItemClickListener{
        void onPlusClicked(int position, View view);

        void onMinusClicked(int position, View view);

        void onAddClicked(int position, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener){

        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflating with a null parent means the row root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list, null);
        // The listener is captured here, so a listener set later reaches only holders created
        // after that call.
        return new RecyclerViewHolders(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int i) {
        Modal modal = modelList.get(i);
        holder.tvItemName.setText(modal.itemName);
        holder.tvItemPrice.setText(modal.itemprice);
        holder.tvItemUnit.setText(modal.itemunit);

        try{
            // Any exception thrown while starting the Glide load is swallowed, and the row keeps
            // the text already bound above.
            Glide.with(context).load(modal.urlImage).into(holder.ivIcon);

        }catch(Exception e){}

    }

    @Override
    public int getItemCount() {
        return this.modelList.size();
    }

    public void addItems(ArrayList<Modal> items) {
       // Clearing first means items must be a different list object; passing modelList itself
       // would empty it before addAll copies anything.
       this.modelList.clear();
       this.modelList.addAll(items);
        // A full refresh is signalled because the whole list was replaced, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder{

        public TextView tvItemName;
        public TextView tvItemPrice;
        public TextView tvItemUnit;
        ImageView ivIcon;
        Button btnPlus;
        Button btnMinus;
        Button btnAdd;
        View mview;

        public RecyclerViewHolders(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            tvItemName = itemView.findViewById(R.id.tv_item_name);
            tvItemPrice = itemView.findViewById(R.id.tv_price);
            tvItemUnit = itemView.findViewById(R.id.tv_price_unit);
            ivIcon = itemView.findViewById(R.id.iv_list_icon);
            btnPlus = itemView.findViewById(R.id.btn_button_plus);
            btnMinus = itemView.findViewById(R.id.btn_button_minus);
            btnAdd = itemView.findViewById(R.id.btn_add_to_cart);
            mview = itemView;

            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // Position is read at tap time, not bind time, so it reflects inserts or
                        // removals made since binding; NO_POSITION during a pending layout change
                        // drops the tap.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            // Passes the whole row view rather than the button, so the listener
                            // can reach the other views of that row.
                            listener.onPlusClicked(position, itemView);
                        }
                    }
                }
            });

            btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onMinusClicked(position, itemView);

                        }
                    }
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onAddClicked(position, itemView);
                        }
                    }
                }
            });

        }
    }
}
