/*
 * Lists time choices in a BaseAdapter, with the radio button checked only on the row whose
 * position equals index. Taps on a row or on its radio button do not change the selection. They
 * only pass the position to the DuringTimeCallback. The selection moves only through setChecked,
 * which does not redraw, so a notifyDataSetChanged call has to follow it.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.DuringTime;

import java.util.List;

public class DuringTimeAdapter extends BaseAdapter {

    private Context context;
    private List<DuringTime> data;
    private LayoutInflater mInflater;
    /**
     * Position of the checked row; a value outside the list leaves every row unchecked.
     */
    private int index;
    private DuringTimeCallback timeCallback;

    //构造器
    public DuringTimeAdapter(Context context, List<DuringTime> data, int index, DuringTimeCallback timeCallback) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.index = index;
        this.timeCallback = timeCallback;
    }

    public void setChecked(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view has its children looked up once and stored in its tag; a recycled view reuses
        // them from that tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_summer_during_time, null);

            holder.item_summer_during_date_tv = (TextView) convertView.findViewById(R.id.item_summer_during_date_tv);
            holder.item_summer_during_date_rb = (RadioButton) convertView.findViewById(R.id.item_summer_during_date_rb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DuringTime duringTime = data.get(position);

        //设置时间
        holder.item_summer_during_date_tv.setText(duringTime.getTime());

        //选中
        if (position == index) {
            holder.item_summer_during_date_rb.setChecked(true);
        } else {
            holder.item_summer_during_date_rb.setChecked(false);
        }
        //设置item点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeCallback.checked(position);
            }
        });

        // Both listeners are set on every call because a recycled view may now stand for another
        // position. The radio button needs its own listener because, being clickable, it takes the
        // tap instead of the row.
        holder.item_summer_during_date_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeCallback.checked(position);

            }
        });
        return convertView;
    }

    //内部类
    private class ViewHolder {
        TextView item_summer_during_date_tv;
        RadioButton item_summer_during_date_rb;
    }

    //接口
    public interface DuringTimeCallback {
        void checked(int position);
    }

}
