/*
 * Supplies a grid of recharge amounts, one LabelTextView per cell, and highlights the cell whose
 * index was given to setCheck. A cell's corner label is enabled only when its entry carries a
 * positive gift value. Views are recycled through a ViewHolder kept in the view's tag. setData and
 * setCheck only store their arguments, so the grid shows the change after the caller notifies it.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lid.lib.LabelTextView;
import com.velviria.motor.R;
import com.velviria.motor.db.RechargeAmount;

import java.util.List;

public class RechargeGridAdapter extends BaseAdapter {

    private Context context;
    private List<RechargeAmount> list;
    /**
     * Index of the highlighted cell. The value -1 means no selection and is set by the
     * constructor.
     */
    private int checkPos;

    public RechargeGridAdapter(Context context, List<RechargeAmount> list) {
        this.context = context;
        this.list = list;
        checkPos = -1;
    }

    public void setData(List<RechargeAmount> list) {
        this.list = list;
    }

    public void setCheck(int pos) {
        this.checkPos = pos;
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
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = null;
        ViewHolder holder = null;
        // A new view is inflated only when there is none to reuse, and a reused view returns the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_recharge_grid, null);
            holder.item_recharge_grid_tv = view.findViewById(R.id.item_recharge_grid_tv);
            view.setTag(holder);
        } else {
            view= convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        RechargeAmount rechargeAmount = list.get(i);

        if (rechargeAmount.getGift() > 0.0d) {
            holder.item_recharge_grid_tv.setLabelEnable(true);
        } else {
            holder.item_recharge_grid_tv.setLabelEnable(false);
        }

        // The amount is divided by 100 before formatting, for example 5000 is shown as 50,
        // followed by the subject.
        holder.item_recharge_grid_tv.setText(String.format(context.getResources().getString(R.string.item_recharge_value), rechargeAmount.getAmount() / 100, rechargeAmount.getSubject()));

        // The highlight is applied only for a checkPos in range. With -1 or an index at or past
        // the list size, this cell's colour and background are left as they were.
        if (list.size() > 0 && list.size() > checkPos && checkPos >= 0) {
            if (i == checkPos) {
                holder.item_recharge_grid_tv.setTextColor(context.getResources().getColor(R.color.textColorWhite));
                holder.item_recharge_grid_tv.setBackground(context.getResources().getDrawable(R.drawable.btn_round_corners_orange));
            } else {
                holder.item_recharge_grid_tv.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
                holder.item_recharge_grid_tv.setBackground(context.getResources().getDrawable(R.drawable.btn_round_corners_gray));
            }
        }
        return view;
    }

    private class ViewHolder{
        LabelTextView item_recharge_grid_tv;
    }
}
