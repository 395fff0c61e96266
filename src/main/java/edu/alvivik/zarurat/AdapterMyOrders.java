/*
 * Displays ModalMyOrders records in my_orders rows, filling the status, item list, bill, date and
 * time text views; the rows have no click handling. Unlike the other adapters, addItems only
 * appends, so a caller reloading the same orders must clear the list first or rows will repeat.
 */
package edu.alvivik.zarurat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterMyOrders extends RecyclerView.Adapter<AdapterMyOrders.RecyclerViewHolders> {

    private Context context;
    private ArrayList<ModalMyOrders> modelList;
    private AdapterView.OnItemClickListener mItemClickListener;

    public AdapterMyOrders(Context context, ArrayList<ModalMyOrders> modelList)
    {
        this.context = context;
        this.modelList = modelList;

    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_orders, null);
        return new RecyclerViewHolders(view);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int i) {
        ModalMyOrders orders = modelList.get(i);
        holder.tvStatus.setText(orders.orderStatus);
        holder.tvItems.setText(orders.orderlist);
        holder.tvBill.setText(orders.orderBill);
        holder.tvDate.setText(orders.orderDate);
        holder.tvTime.setText(orders.orderTime);



    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public void addItems(ArrayList<ModalMyOrders> items) {
        // Appends without clearing: calling this twice with the same three orders gives six rows.
        this.modelList.addAll(items);
        notifyDataSetChanged();
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder{

        public TextView tvStatus;
        public TextView tvItems;
        public TextView tvBill;
        public TextView tvDate;
        public TextView tvTime;
        View mview;


        public RecyclerViewHolders(@NonNull View mview) {
            // The constructor parameter shadows the mview field, which is why this.mview is used
            // below to store it.
            super(mview);

            tvStatus = mview.findViewById(R.id.tv_myorder_status_value);
            tvItems = mview.findViewById(R.id.tv_myorder_items);
            tvBill = mview.findViewById(R.id.tv_myorder_price);
            tvDate = mview.findViewById(R.id.tv_myorder_date);
            tvTime = mview.findViewById(R.id.tv_myorder_time);

            this.mview = mview;

        }
    }
}
