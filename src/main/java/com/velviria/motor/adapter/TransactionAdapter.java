/*
 * Shows Transaction records as RecyclerView rows and reports taps to an optional listener.
 * onCreateViewHolder inflates each row once and makes the adapter its click handler.
 * onBindViewHolder fills the row's text views and stores the bound Transaction in the row's tag,
 * which onClick reads back to give the listener the tapped record. The constructor keeps the
 * caller's list by reference, so later changes to it appear once the RecyclerView is told to
 * refresh.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Transaction;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<Transaction> data;
    private Context context;

    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps on rows do
     * nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Transaction data);
    }

    public TransactionAdapter(Context context, List<Transaction> data){
        mInflater= LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false lets the row use the parent's layout params, while the
        // RecyclerView itself attaches the row.
        View view = mInflater.inflate(R.layout.item_transaction_list, parent, false);

        ViewHolder holder = new ViewHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transaction transaction = data.get(position);
        // The tag is replaced on every bind, so a recycled row always gives onClick the record it
        // currently shows.
        holder.itemView.setTag(transaction);

        holder.item_transaction_list_time_tv.setText(transaction.getTime());
        holder.item_transaction_list_source_tv.setText(transaction.getChannel());
        holder.item_transaction_list_status_tv.setText(transaction.getStatus());
        // The amount is read as hundredths of a unit: 1250 becomes 12.50, and %.2f keeps two
        // decimals using the default locale.
        holder.item_transaction_list_amount_tv.setText(String.format("%.2f",
                transaction.getAmount() / 100d));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_transaction_list_status_tv;
        TextView item_transaction_list_time_tv;
        /**
         * This view is looked up but never given text here, so it keeps whatever text the layout
         * defines.
         */
        TextView item_transaction_list_amount_label;
        TextView item_transaction_list_amount_tv;
        TextView item_transaction_list_source_tv;

        public ViewHolder(View view) {
            super(view);
            item_transaction_list_status_tv = view.findViewById(R.id.item_transaction_list_status_tv);
            item_transaction_list_time_tv = view.findViewById(R.id.item_transaction_list_time_tv);
            item_transaction_list_amount_tv = view.findViewById(R.id.item_transaction_list_amount_tv);
            item_transaction_list_source_tv = view.findViewById(R.id.item_transaction_list_source_tv);
            item_transaction_list_amount_label = view.findViewById(R.id.item_transaction_list_amount_label);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null){
            // The cast expects the Transaction tag set in onBindViewHolder.
            mOnItemClickListener.onItemClick(view, (Transaction) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
