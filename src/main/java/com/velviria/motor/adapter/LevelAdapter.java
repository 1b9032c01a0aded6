/*
 * Binds a list of Level records into RecyclerView rows showing each level's name, number and point
 * threshold. A level's medal image is loaded only when its id is at or below the level given to
 * setCurrentLevel. Each row carries its Level as a tag, so the shared onClick can pass that record
 * to the registered listener. Neither setter refreshes rows, so the caller must notify the adapter
 * afterwards.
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

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<Level> data;
    /**
     * Highest unlocked level id. It starts at 0, so every level with a positive id is drawn as
     * locked until setCurrentLevel is called.
     */
    private int currentLevel = 0;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Level level);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView item_level_list_medal_iv;
        TextView item_level_list_name_tv;
        TextView item_level_list_points_tv;
        TextView item_level_list_status_tv;

        public ViewHolder(View view){
            super(view);
            item_level_list_medal_iv = view.findViewById(R.id.item_level_list_medal_iv);
            item_level_list_name_tv = view.findViewById(R.id.item_level_list_name_tv);
            item_level_list_points_tv = view.findViewById(R.id.item_level_list_points_tv);
            item_level_list_status_tv = view.findViewById(R.id.item_level_list_status_tv);
        }
    }

    public LevelAdapter(Context context, List<Level> data){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public LevelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_level_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One adapter instance listens to every row, and the rows are told apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LevelAdapter.ViewHolder holder, int position) {
        Level level = data.get(position);

        // Lets onClick recover the bound record straight from the clicked view, with no position
        // lookup.
        holder.itemView.setTag(level);

        holder.item_level_list_name_tv.setText(String.format(context.getResources().getString(R.string.level_medal), level.getName()));
        holder.item_level_list_status_tv.setText("Lv." + level.getId());
        holder.item_level_list_points_tv.setText(String.format(context.getResources().getString(R.string.level_value), level.getMax_points()));

        // With currentLevel 3, level 3 loads its icon URL while level 4 gets the placeholder
        // medal.
        if (level.getId() > currentLevel) {
            // Cancels any load still pending for this recycled view, so a late image cannot
            // overwrite the placeholder.
            Glide.clear(holder.item_level_list_medal_iv);
            holder.item_level_list_medal_iv.setImageResource(R.drawable.icon_level_medal);
        } else {
            Glide.with(context).load(level.getIcon_url()).into(holder.item_level_list_medal_iv);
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
