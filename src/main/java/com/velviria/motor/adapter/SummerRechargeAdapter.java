package com.velviria.motor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.velviria.motor.R;
import com.velviria.motor.db.SummerRecharge;

import java.util.List;

/**
 * Builds a ListView row for each tiered recharge offer, showing its level number, amount, gift and
 * description. The row at checkPos is highlighted and animated, and the others are shown plainly.
 * Each call to getView looks up the child views again, whether the row view is new or reused. The
 * view tag is written but not read back. Item ids come from each record's own id, not from its
 * position. checkPos starts at 0, so the first offer is highlighted until setCheckPos changes it.
 * Rows pick up a new selection only after the list is refreshed.
 */
public class SummerRechargeAdapter extends BaseAdapter {


    private Context context;
    private List<SummerRecharge> list;
    /**
     * Starts at 0, so the first entry is selected before the user picks one.
     */
    private int checkPos = 0;

    public SummerRechargeAdapter(Context context, List<SummerRecharge> list) {
        this.context    = context;
        this.list       = list;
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
        // This id comes from the record, so it stays the same for an entry even if that entry's
        // position changes.
        return list.get(i).getId();
    }

    public void setCheckPos(int pos) {
        this.checkPos = pos;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh holder is made every time and filled by the lookups below. This works for both
        // new and reused views, at the cost of a findViewById on each bind.
        ViewHolder viewHolder = new ViewHolder();
        if(view==null) {
            view = ViewGroup.inflate(context, R.layout.item_summer_holiday_recharge, null);
            view.setTag(viewHolder);
        }
        viewHolder.item_summer_level_tv         =   view.findViewById(R.id.item_summer_level_tv);
        viewHolder.item_summer_level_iv         =   view.findViewById(R.id.item_summer_level_iv);
        viewHolder.item_summer_amount_ly        =   view.findViewById(R.id.item_summer_amount_ly);
        viewHolder.item_summer_amount_tv        =   view.findViewById(R.id.item_summer_amount_tv);
        viewHolder.item_summer_gift_tv          =   view.findViewById(R.id.item_summer_gift_tv);
        viewHolder.item_summer_text_tv          =   view.findViewById(R.id.item_summer_text_tv);


        SummerRecharge summerRecharge = list.get(i);
        // The level label uses the record id, for example id 2 gives "Lv.2".
        viewHolder.item_summer_level_tv.setText("Lv."+summerRecharge.getId());
        viewHolder.item_summer_text_tv.setText(summerRecharge.getText());
        viewHolder.item_summer_amount_tv.setText("充"+summerRecharge.getAmount()+"元");
        viewHolder.item_summer_gift_tv.setText("实际到账"+summerRecharge.getGift()+"元");
        // Every styling property set in one branch is reset in the other, so a recycled row never
        // keeps the highlight of another position.
        if(checkPos==i){
            viewHolder.item_summer_level_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_summer_level_white));
            viewHolder.item_summer_amount_ly.setBackground(context.getResources().getDrawable(R.drawable.fill_summer_recharge_orange));
            viewHolder.item_summer_text_tv.setVisibility(View.VISIBLE);
            viewHolder.item_summer_level_tv.setTextColor(context.getResources().getColor(R.color.colorOrangeDark));
            viewHolder.item_summer_amount_tv.setTextColor(context.getResources().getColor(R.color.textColorWhite));
            viewHolder.item_summer_gift_tv.setTextColor(context.getResources().getColor(R.color.textColorWhite));
            // The amount block scales from 0.3 to 1 over 300 ms. Then the gift text shrinks from 2
            // to 1 while the description slides in from -400 on the X axis over 200 ms. This runs
            // again every time the selected row is bound.
            ViewAnimator.animate(viewHolder.item_summer_amount_ly)
                    .scale(0.3f,1).accelerate()
                    .duration(300)
                    .thenAnimate(viewHolder.item_summer_gift_tv)
                    .scale(2,1).andAnimate(viewHolder.item_summer_text_tv)
                    .translationX(-400f,0f).descelerate()
                    .duration(200).start();
        }else{
            viewHolder.item_summer_level_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_summer_level_orange));
            // Removing the background keeps a reused row from showing the selected row's orange
            // fill.
            viewHolder.item_summer_amount_ly.setBackground(null);
            viewHolder.item_summer_text_tv.setVisibility(View.GONE);
            viewHolder.item_summer_level_tv.setTextColor(context.getResources().getColor(R.color.textColorWhite));
            viewHolder.item_summer_amount_tv.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
            viewHolder.item_summer_gift_tv.setTextColor(context.getResources().getColor(R.color.colorOrangeDark));
        }
        return view;
    }
    class ViewHolder {
        private TextView item_summer_level_tv;
        private ImageView item_summer_level_iv;
        private LinearLayout item_summer_amount_ly;
        private TextView item_summer_amount_tv;
        private TextView item_summer_gift_tv;
        private TextView item_summer_text_tv;
    }
}
