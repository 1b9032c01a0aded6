/*
 * Shows Ride records as detail cards with bike id, cost, distance, elapsed time, creation time,
 * points, credits, an optional discount line and a share button. onBindViewHolder fills every
 * field from the Ride. It divides money by 100 and distance by 1000 and passes them to resource
 * format strings. It also stores the Ride in the card's tag, so a tap on the card hands that ride
 * to the item listener. A long press on the share button calls a separate share listener that
 * takes no arguments, so the caller must track which ride is being shared.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Ride;
import com.velviria.motor.utils.TimeUtil;

import java.util.List;

public class TripDetailAdapter extends RecyclerView.Adapter<TripDetailAdapter.ViewHolder> implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<Ride> data;
    private Context context;
    /**
     * Read when the long press happens, not when the card is bound, so a listener set after
     * binding still applies; while it is null, long presses are consumed and do nothing else.
     */
    private OnShareListener onShareListener;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Ride ride);
    }

    public interface OnShareListener {
        void onBtnClick();
    }

    public TripDetailAdapter(Context context, List<Ride> data){
        mInflater= LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_trip_detail_card, parent, false);

        ViewHolder holder = new ViewHolder(view);

        //将创建的View注册点击事件
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ride ride = data.get(position);
        // The tag carries the whole Ride, so onClick can pass it on without a lookup by position.
        holder.itemView.setTag(ride);

        // A few lines below, this text is replaced by the elapsed ride time, so the time view ends
        // up showing the duration rather than the creation time.
        holder.item_trip_detail_time_tv.setText(ride.getCreated());
        holder.item_trip_detail_bike_id_tv.setText(String.format(context.getResources().getString(R.string.item_ride_detail_bike_id),
                ride.getBike_id()));
        holder.item_trip_detail_cost_tv.setText(String.format(context.getResources().getString(R.string.item_ride_detail_cost),
                ride.getFee() / 100d));
        holder.item_trip_detail_distance_tv.setText(String.format(context.getResources().getString(R.string.item_ride_detail_distance),
                ride.getDistance() / 1000d));
        // getMillsExpend takes the ride's start and end times, and getStrTimeExpend turns its
        // result into display text; this is the value the time view keeps.
        holder.item_trip_detail_time_tv.setText(TimeUtil.getStrTimeExpend(
                TimeUtil.getMillsExpend(ride.getTime_from(), ride.getTime_to())));
        holder.item_trip_detail_create_tv.setText(ride.getCreated());
        // Points and credits are joined to the unit string by plain concatenation, so 15 shows as
        // 15 followed directly by the unit text.
        holder.item_trip_detail_points_tv.setText(ride.getPoints() + context.getString(R.string.point_unit));
        holder.item_trip_detail_credits_tv.setText(ride.getCredits() + context.getString(R.string.point_unit));

        // The discount is also in hundredths, so 500 is passed as 5.0.
        holder.item_trip_detail_discount_tv.setText(String.format(context.getResources().getString(R.string.item_ride_detail_discount),
                ride.getDiscount_fee() / 100d));
        // A new listener object is attached on each bind and replaces the one from the ride this
        // recycled card showed before.
        holder.item_bike_detail_share_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onShareListener != null) {
                    onShareListener.onBtnClick();
                }
                // Returning true consumes the long press, so no other long-click handling runs for
                // the button.
                return true;
            }
        });
        // A zero or negative discount hides the line with GONE so it takes no space. The explicit
        // VISIBLE branch is needed because a recycled card may have been hidden for an earlier
        // ride.
        if (ride.getDiscount_fee() > 0){
            holder.item_trip_detail_discount_tv.setVisibility(View.VISIBLE);
        }else{
            holder.item_trip_detail_discount_tv.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_trip_detail_bike_id_tv;
        public TextView item_trip_detail_time_tv;
        public TextView item_trip_detail_distance_tv;
        public TextView item_trip_detail_cost_tv;
        public TextView item_trip_detail_discount_tv;
        public TextView item_trip_detail_create_tv;
        public TextView item_trip_detail_points_tv;
        public TextView item_trip_detail_credits_tv;
        public Button item_bike_detail_share_btn;

        public ViewHolder(View view) {
            super(view);
            item_trip_detail_bike_id_tv = view.findViewById(R.id.item_trip_detail_bike_id_tv);
            item_trip_detail_time_tv = view.findViewById(R.id.item_trip_detail_time_tv);
            item_trip_detail_distance_tv = view.findViewById(R.id.item_trip_detail_distance_tv);
            item_trip_detail_cost_tv = view.findViewById(R.id.item_trip_detail_cost_tv);
            item_trip_detail_discount_tv = view.findViewById(R.id.item_trip_detail_discount_tv);
            item_trip_detail_create_tv = view.findViewById(R.id.item_trip_detail_create_tv);
            item_trip_detail_points_tv = view.findViewById(R.id.item_trip_detail_points_tv);
            item_trip_detail_credits_tv = view.findViewById(R.id.item_trip_detail_credits_tv);
            item_bike_detail_share_btn = view.findViewById(R.id.item_bike_detail_share_btn);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
    /**
     * Sets the handler for long presses on every card's share button.
     */
    public void setOnShareLister(OnShareListener listener){
        this.onShareListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(view, (Ride) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getTripId(int position) {
        // Throws IndexOutOfBoundsException if the position is outside 0 to getItemCount() - 1.
        return data.get(position).getId();
    }
}
