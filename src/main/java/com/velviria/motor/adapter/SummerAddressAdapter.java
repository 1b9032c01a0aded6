package com.velviria.motor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.motor.db.SummerAddress;

import java.util.List;

/**
 * One row per rental address, showing its name. The caller's list is kept as given, so refilling
 * it and calling notifyDataSetChanged refreshes the rows.
 */
public class SummerAddressAdapter extends BaseAdapter {

    /**
     * Kept without copying: the adapter shows whatever the caller's list holds when a row is
     * drawn.
     */
    private Context context;
    private List<SummerAddress> list;

    public SummerAddressAdapter(Context context, List<SummerAddress> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so an id stays tied to a row only while the list
        // keeps its order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is. Only a new row is inflated, and it is not attached,
        // since the list view adds it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(list.get(i).getName());
        return view;
    }
}
