package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.RefundReason;

import java.util.List;

/**
 * Shows refund reasons as rows with a text and a radio button, and marks as checked the row whose
 * index equals checkPos. Only the radio button is clickable, and its click listener reports the
 * row position taken from the button's tag. The adapter does not change checkPos on a click, so
 * the caller must call setCheck and then notify the adapter to move the check mark.
 */
public class RefundReasonAdapter extends RecyclerView.Adapter<RefundReasonAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<RefundReason> data;
    /**
     * Index of the checked reason. Any value outside [0, size), including the default -1, leaves
     * every button unchecked.
     */
    private int checkPos = -1;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_refund_reason_tv;
        public RadioButton item_refund_reason_rb;
        public ViewHolder(View view) {
            super(view);
            item_refund_reason_tv = view.findViewById(R.id.item_refund_reason_tv);
            item_refund_reason_rb = view.findViewById(R.id.item_refund_reason_rb);
        }
    }

    public RefundReasonAdapter(Context context, List<RefundReason> data, int checkPos){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.checkPos = checkPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_refund_reason_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RefundReason reason = data.get(position);
        // The tag goes on the radio button, not the row, because that button is the view the click
        // listener receives.
        holder.item_refund_reason_rb.setTag(position);
        holder.item_refund_reason_tv.setText(reason.getText());

        // Every row is set to either checked or unchecked, so a recycled button never carries a
        // stale check.
        if (checkPos >= 0 && checkPos < data.size() && checkPos == position) {
            holder.item_refund_reason_rb.setChecked(true);
        } else {
            holder.item_refund_reason_rb.setChecked(false);
        }

        // A new listener is attached on every bind. It reads the position from the tag at click
        // time, so it stays correct after the view is recycled.
        holder.item_refund_reason_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, (int)view.getTag());
                }
            }
        });
    }


    public void setCheck(int pos) {
        this.checkPos = pos;
    }

    public void setOnItemClickListener(RefundReasonAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
