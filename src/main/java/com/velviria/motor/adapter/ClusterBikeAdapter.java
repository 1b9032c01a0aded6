/*
 * Feeds a RecyclerView with bike cards held in an internal list that callers fill through addList
 * or addItem and empty through clearData. None of these mutators notifies the RecyclerView, so the
 * caller must request a redraw afterwards. Each bound card carries its Bike as the item view's
 * tag. A tap on the card goes through the adapter's own onClick to the item listener, and a tap on
 * the reserve icon, visible only while enableReserve is true, passes the bike id to the reserve
 * listener.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Bike;

import java.util.ArrayList;
import java.util.List;

public class ClusterBikeAdapter extends RecyclerView.Adapter<ClusterBikeAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mInflater;
    private List<Bike> data;
    private Context context;
    /**
     * Changed only by the two-argument addList; the one-argument form and addItem keep the
     * previous value, and it applies to every card at once.
     */
    private boolean enableReserve;

    public ClusterBikeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        data = new ArrayList<>();
        enableReserve = false;
    }

    /**
     * Appends rather than replaces, so clearData has to run first when reloading, or bikes appear
     * twice.
     */
    public void addList(List<Bike> bikeList, boolean enableReserve) {
        //添加bike至list
        data.addAll(bikeList);
        //是否可以预定
        this.enableReserve = enableReserve;
    }

    public void addList(List<Bike> bikeList) {
        data.addAll(bikeList);
    }

    /**
     *
     * @param bike
     * 集簇车加item
     */
    public void addItem(Bike bike) {
        data.add(bike);
    }

    public Bike getItem(int position) {
        // Positions at or past the end give null; a negative position still reaches data.get and
        // throws.
        if (position < data.size())
            return data.get(position);
        else
            return null;
    }

    /**
     * 清空集簇车list
     */
    public void clearData() {
        data.clear();
    }

    /**
     * 接口
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private OnReserveClickListener mOnReserveClickListener = null;

    /**
     * ViewHolder root view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_bike_detail_id_tv, item_bike_detail_endurance_tv, item_bike_detail_per_min_charge_tv, item_bike_detail_electric_tv;
        public ImageView item_bike_detail_reserve_iv;

        public ViewHolder(View v) {
            super(v);
            //初始化
            item_bike_detail_id_tv = (TextView) v.findViewById(R.id.item_bike_detail_id_tv);
            item_bike_detail_per_min_charge_tv = (TextView) v.findViewById(R.id.item_bike_detail_per_min_charge_tv);
            item_bike_detail_electric_tv = (TextView) v.findViewById(R.id.item_bike_detail_electric_tv);
            item_bike_detail_endurance_tv = (TextView) v.findViewById(R.id.item_bike_detail_endurance_tv);
            item_bike_detail_reserve_iv = (ImageView) v.findViewById(R.id.item_bike_detail_reserve_iv);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single listener, the adapter itself, serves every card and finds the bike from the tag
        // set in onBindViewHolder.
        View view = mInflater.inflate(R.layout.item_bike_detail_card, parent, false);
        ViewHolder vh = new ViewHolder(view);
        //解决item点击事件
        view.setOnClickListener(this);
        return vh;
    }

    /**
     * The %.1f format needs a floating mileage, so 12345 left, divided by 1000, shows as 12.3.
     * Price is divided by 100 and duration by 60 before going into the charge string.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //item_bike_detail_card
        final Bike bike = data.get(position);
        // Read back in onClick, so it must be reset on every bind, because a recycled view can now
        // show a different bike.
        holder.itemView.setTag(bike);
        //设置自行车id
        holder.item_bike_detail_id_tv.setText(String.format(context.getResources().getString(R.string.item_bike_detail_id), bike.getId()));
        //电量
        holder.item_bike_detail_electric_tv.setText(String.format("%d", bike.getBattery_level()));
        //续航
        holder.item_bike_detail_endurance_tv.setText(String.format("%.1f", bike.getMileage_left() / 1000));
        //计费
        holder.item_bike_detail_per_min_charge_tv.setText(String.format(context.getResources().getString(R.string.item_bike_detail_per_min_charge), bike.getPrice() / 100, bike.getDuration() / 60));
        //是否可以预定
        if (enableReserve) {
            holder.item_bike_detail_reserve_iv.setVisibility(View.VISIBLE);
        } else {
            holder.item_bike_detail_reserve_iv.setVisibility(View.GONE);
        }
        // Recreated on each bind so it closes over this position's bike. It is attached even while
        // the icon is hidden and does nothing until setOnReserveClickListener has been called.
        holder.item_bike_detail_reserve_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReserveClickListener != null) {
                    mOnReserveClickListener.onReserveClick(bike.getId());
                }
            }
        });
    }

    /**
     * 点击item监听
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnReserveClickListener(OnReserveClickListener listener) {
        this.mOnReserveClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // 调用接口
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Bike) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Bike data);
    }

    public interface OnReserveClickListener {
        void onReserveClick(long id);
    }
}
