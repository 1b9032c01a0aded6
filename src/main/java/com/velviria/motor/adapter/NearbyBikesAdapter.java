/*
 * Fills RecyclerView rows with nearby bikes, showing a zero-padded id, a battery arc with its
 * number, the remaining range and the distance to each bike. Every row view is tagged with its
 * adapter position, and one shared onClick unboxes that tag and reports the position to the
 * listener. Item ids equal positions, so they identify slots rather than particular bikes.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.velviria.motor.R;
import com.velviria.motor.db.Bike;

import java.util.List;

public class NearbyBikesAdapter extends RecyclerView.Adapter<NearbyBikesAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<Bike> data;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Set once through the constructor and not read by any method in this class.
     */
    private boolean enableRent;

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView item_bike_list_id_tv;
        ArcProgress item_bike_electric_progress;
        TextView item_bike_electric_tv;
        TextView item_bike_list_endurance_tv;
        TextView item_bike_list_distance_tv;

        public ViewHolder(View view){
            super(view);
            item_bike_list_id_tv = (TextView)view.findViewById(R.id.item_bike_list_id_tv);
            item_bike_list_endurance_tv = (TextView)view.findViewById(R.id.item_bike_list_endurance_tv);
            item_bike_list_distance_tv = (TextView)view.findViewById(R.id.item_bike_list_distance_tv);
            item_bike_electric_progress = view.findViewById(R.id.item_bike_electric_progress);
            item_bike_electric_tv = view.findViewById(R.id.item_bike_electric_tv);

        }
    }

    public NearbyBikesAdapter(Context context, List<Bike> data, boolean enableRent){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.enableRent = enableRent;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag is the Integer position stored in onBindViewHolder, and this cast unboxes
            // it.
            mOnItemClickListener.onItemClick(view, (int)view.getTag());
        }
    }

    @Override
    public NearbyBikesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bike_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NearbyBikesAdapter.ViewHolder holder, int position) {
        Bike bike = data.get(position);

        // The position is stored rather than the Bike, so the listener must index back into its
        // own list.
        holder.itemView.setTag(position);

        // Pads the id to six digits, for example 42 becomes "000042".
        holder.item_bike_list_id_tv.setText(String.format("%06d", bike.getId()));
        // The same battery value drives both the arc and the number beside it.
        holder.item_bike_electric_progress.setProgress(bike.getBattery_level());
        holder.item_bike_electric_tv.setText(String.format("%d", bike.getBattery_level()));
        // The remaining mileage is divided by 1000 and shown with one decimal place, for example
        // 12500 gives "12.5km".
        holder.item_bike_list_endurance_tv.setText(String.format("%.1fkm", bike.getMileage_left() / 1000));



        // Values below 1000 are shown as metres and larger ones as kilometres, for example 850
        // gives "850.00m" and 1500 gives "1.50km".
        if (bike.getDistance() < 1000) {
            holder.item_bike_list_distance_tv.setText(String.format("%.2fm", bike.getDistance()));
        } else {
            holder.item_bike_list_distance_tv.setText(String.format("%.2fkm", bike.getDistance() / 1000));
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself as the id.
        return i;
    }

}
