/*
 * Shows Ride records as rows with time, distance and fee, and reports row taps to an optional
 * listener by adapter position. Rows are inflated once with the adapter as their click handler.
 * Binding writes the ride's values and stores the position as an Integer tag, and onClick passes
 * that tag on, so the listener looks the ride up itself.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Ride;

import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<Ride> data;
    private Context context;

    /**
     * Stays null until setOnItemClickListener is called; taps are ignored until then.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public TripAdapter(Context context, List<Ride> data){
        mInflater= LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_trip_list, parent, false);

        ViewHolder holder = new ViewHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ride ride = data.get(position);
        // The tag holds the position from this bind, and a recycled row gets its new position when
        // it is bound again.
        holder.itemView.setTag(position);

        holder.item_trip_time_tv.setText(ride.getCreated());
        // Distance is divided by 1000 before formatting, so 2500 is passed to the resource format
        // string as 2.5.
        holder.item_trip_distance_tv.setText(String.format(context.getResources().getString(R.string.item_ride_distance),
                ride.getDistance() / 1000d));
        // The fee is divided by 100 the same way, so 350 is passed as 3.5.
        holder.item_trip_fee_tv.setText(String.format(context.getResources().getString(R.string.item_ride_cost),
                ride.getFee() / 100d));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_trip_time_tv;
        public TextView item_trip_distance_tv;
        public TextView item_trip_fee_tv;

        public ViewHolder(View view) {
            super(view);
            item_trip_time_tv = view.findViewById(R.id.item_trip_time_tv);
            item_trip_distance_tv = view.findViewById(R.id.item_trip_distance_tv);
            item_trip_fee_tv = view.findViewById(R.id.item_trip_fee_tv);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null){
            // The unboxing cast expects the Integer tag written in onBindViewHolder.
            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
