/*
 * Binds Level records into a row of medals. A level above the current level shows a placeholder
 * icon and "..." instead of its image and name. Each item also has left and right connector views,
 * hidden at the first and last positions, so the row of medals has no dangling ends. Clicks arrive
 * at one shared onClick, which passes the Level stored in the clicked view's tag to the listener.
 * setCurrentLevel only stores the value, and rows change on the next bind.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velviria.motor.R;
import com.velviria.motor.db.Level;

import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<Level> data;
    /**
     * Levels whose id is greater than this count as locked. The default of 0 locks every level
     * with a positive id.
     */
    private int currentLevel = 0;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Level level);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView item_medal_list_iv;
        TextView item_medal_list_name_tv;
        View item_medal_left;
        View item_medal_right;

        public ViewHolder(View view){
            super(view);
            item_medal_list_iv = view.findViewById(R.id.item_medal_list_iv);
            item_medal_list_name_tv = view.findViewById(R.id.item_medal_list_name_tv);
            item_medal_left = view.findViewById(R.id.item_medal_left);
            item_medal_right = view.findViewById(R.id.item_medal_right);

        }
    }

    public MedalAdapter(Context context, List<Level> data){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public MedalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_medal_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MedalAdapter.ViewHolder holder, int position) {
        Level level = data.get(position);

        holder.itemView.setTag(level);

        // For example, with currentLevel 2, ids 1 and 2 show their fetched icon and name, and id 3
        // shows the placeholder.
        if (level.getId() > currentLevel) {
            holder.item_medal_list_iv.setImageResource(R.drawable.icon_level_medal);
            holder.item_medal_list_name_tv.setText("...");
        } else {
            Glide.with(context).load(level.getIcon_url()).into(holder.item_medal_list_iv);
            holder.item_medal_list_name_tv.setText(level.getName());
        }

        // Both branches set visibility explicitly because recycled views keep whatever state their
        // previous position left.
        if (position == 0) {
            holder.item_medal_left.setVisibility(View.INVISIBLE);
        } else {
            holder.item_medal_left.setVisibility(View.VISIBLE);
        }
        // With a single item, position 0 is both first and last, so both connectors are hidden.
        if (position == getItemCount() - 1) {
            holder.item_medal_right.setVisibility(View.INVISIBLE);
        } else {
            holder.item_medal_right.setVisibility(View.VISIBLE);
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (Level) view.getTag());
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }



    public void setCurrentLevel(int level) {
        this.currentLevel = level;
    }
}
