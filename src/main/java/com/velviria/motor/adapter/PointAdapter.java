/*
 * Lists point or credit history entries, each showing the time, subject and a signed value. The
 * constructor flag decides whether the value column shows a record's points or its credits. The
 * order type chooses between the reduce and add format strings. One shared onClick hands the Point
 * stored in the clicked row's tag to the registered listener.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Point;

import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<Point> data;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * True to show getPoints and false to show getCredits. It is fixed at construction.
     */
    private boolean isPoint = true;

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Point point);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView item_point_list_time_tv;
        TextView item_point_list_value_tv;
        TextView item_point_list_subject_tv;
        public ViewHolder(View view){
            super(view);
            item_point_list_time_tv = view.findViewById(R.id.item_point_list_time_tv);
            item_point_list_value_tv = view.findViewById(R.id.item_point_list_value_tv);
            item_point_list_subject_tv = view.findViewById(R.id.item_point_list_subject_tv);
        }
    }

    public PointAdapter(Context context, List<Point> data, boolean isPoint){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.isPoint = isPoint;
    }

    @Override
    public PointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_point_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // All rows share this adapter as their click listener, and onClick reads the record back
        // from the view tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PointAdapter.ViewHolder holder, int position) {
        Point point = data.get(position);

        holder.itemView.setTag(point);

        holder.item_point_list_time_tv.setText(point.getCreated());
        holder.item_point_list_subject_tv.setText(point.getSubject());

        // Only order type 2 uses the reduce format, and every other type, including unknown ones,
        // uses the add format.
        if (point.getOrder_type() == 2) {
            // Both format strings receive exactly one argument, so points and credits go through
            // the same placeholder.
            if (isPoint) {
                holder.item_point_list_value_tv.setText(String.format(context.getResources().getString(R.string.reduce_point_value), point.getPoints()));
            } else {
                holder.item_point_list_value_tv.setText(String.format(context.getResources().getString(R.string.reduce_point_value), point.getCredits()));
            }

        } else {
            if (isPoint) {
                holder.item_point_list_value_tv.setText(String.format(context.getResources().getString(R.string.add_point_value), point.getPoints()));
            } else {
                holder.item_point_list_value_tv.setText(String.format(context.getResources().getString(R.string.add_point_value), point.getCredits()));
            }
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public void onClick(View view) {
        // Nothing happens on a click until a listener is registered.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (Point) view.getTag());
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }



}
