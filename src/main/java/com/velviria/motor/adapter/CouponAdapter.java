/*
 * Shows coupons in a RecyclerView from a list the caller passes in, with at most one row marked as
 * selected. Each bound row stores its Coupon and its position in two view tags. The adapter,
 * registered as every row's click listener, reads both back and hands them to the item listener.
 * setCheck toggles the selected position and redraws all rows. setShowStatus switches every row
 * between a gray and an orange style but needs a separate redraw to take effect.
 */
package com.velviria.motor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Coupon;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder>  implements View.OnClickListener {
    private LayoutInflater mInflater;
    private List<Coupon> data;
    private Context context;
    /**
     * Applies to all rows at once: true draws the gray style, false the orange one.
     */
    private Boolean showStatus = false;

    //构造器
    public CouponAdapter(Context context, List<Coupon> data) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is stored as is, so changes the caller makes to it show after the next
        // notify call.
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_coupon_list, parent, false);
        ViewHolder vh = new ViewHolder(view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Amounts are in hundredths: an amount_off of 500 shows as 5.00, and the %.2f format needs
        // a floating value. A positive amount_available is shown as a threshold divided by 100;
        // zero or less shows the no-condition text.
        Coupon coupon = data.get(position);
        //绑定
        holder.itemView.setTag(R.id.coupon_tag_1, coupon);
        holder.itemView.setTag(R.id.coupon_tag_2, position);
        //设置优惠券有效期
        holder.item_coupon_list_start_time_tv.setText(String.format(context.getResources().getString(R.string.coupon_start),
                coupon.getBegin_time(), coupon.getExpire_time()));
        //设置优惠券主题
        holder.item_coupon_list_subject_tv.setText(coupon.getSubject());
        //设置优惠券面额
        holder.item_coupon_list_amount_tv.setText(String.format("%.2f", coupon.getAmount_off() / 100));
        //设置优惠券使用条件
        if (coupon.getAmount_available() > 0) {
            holder.item_coupon_list_condition_tv.setText(String.format(context.getResources().getString(R.string.coupon_condition), coupon.getAmount_available() / 100));
        } else {
            holder.item_coupon_list_condition_tv.setText(context.getResources().getString(R.string.coupon_no_condition));
        }
        //设置选中的优惠券
        if (checkPos < 0) {
            // Clearing the icon in both non-matching branches matters, because a recycled view may
            // still show the check from another row.
            holder.item_coupon_list_selected_iv.setImageDrawable(null);
        } else if (position == checkPos) {
            holder.item_coupon_list_selected_iv.setImageResource(R.drawable.icon_item_selected);
        } else {
            holder.item_coupon_list_selected_iv.setImageDrawable(null);
        }
        //设置背景颜色
        if (showStatus) {
            // Both branches set the same background and the same five text colors, so a recycled
            // row does not keep its previous style.
            holder.item_coupon_list_rl.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_gray_bg));
            holder.item_coupon_list_subject_tv.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.item_coupon_list_amount_label.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.item_coupon_list_amount_tv.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.item_coupon_list_start_time_tv.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.item_coupon_list_condition_tv.setTextColor(context.getResources().getColor(R.color.colorGray));
        } else {
            holder.item_coupon_list_rl.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_orange_bg));
            holder.item_coupon_list_subject_tv.setTextColor(context.getResources().getColor(R.color.colorOrange));
            holder.item_coupon_list_amount_label.setTextColor(context.getResources().getColor(R.color.colorOrange));
            holder.item_coupon_list_amount_tv.setTextColor(context.getResources().getColor(R.color.colorOrange));
            holder.item_coupon_list_start_time_tv.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
            holder.item_coupon_list_condition_tv.setTextColor(context.getResources().getColor(R.color.colorGrayDark));
        }
    }

    //接口
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //监听事件
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Coupon) v.getTag(R.id.coupon_tag_1), (Integer) v.getTag(R.id.coupon_tag_2));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_coupon_list_rl;
        TextView item_coupon_list_subject_tv, item_coupon_list_start_time_tv, item_coupon_list_condition_tv, item_coupon_list_amount_label, item_coupon_list_amount_tv;
        ImageView item_coupon_list_selected_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            //初始化
            item_coupon_list_rl = (RelativeLayout) itemView.findViewById(R.id.item_coupon_list_rl);
            item_coupon_list_start_time_tv = (TextView) itemView.findViewById(R.id.item_coupon_list_start_time_tv);
            item_coupon_list_amount_tv = (TextView) itemView.findViewById(R.id.item_coupon_list_amount_tv);
            item_coupon_list_amount_label = (TextView) itemView.findViewById(R.id.item_coupon_list_amount_label);
            item_coupon_list_subject_tv = (TextView) itemView.findViewById(R.id.item_coupon_list_subject_tv);
            item_coupon_list_condition_tv = (TextView) itemView.findViewById(R.id.item_coupon_list_condition_tv);
            item_coupon_list_selected_iv = (ImageView) itemView.findViewById(R.id.item_coupon_list_selected_iv);
        }
    }

    /**
     * -1 means no coupon is selected; any other value is the adapter position drawn with the check
     * icon.
     */
    private int checkPos = -1;

    //设置选中的优惠券，再次选中同一项则取消
    public void setCheck(int pos) {
        // From -1, setCheck(2) selects row 2, a second setCheck(2) returns to -1, and setCheck(3)
        // instead moves the check to row 3.
        if (checkPos == pos) {
            checkPos = -1;
        } else {
            checkPos = pos;
        }
        // Redraws every row, since both the old and the new selected rows need rebinding.
        notifyDataSetChanged();
    }

    //设置优惠券状态
    public void setShowStatus(boolean showStatus) {
        // Nothing is notified here, so rows already on screen keep their style until the caller
        // redraws.
        this.showStatus = showStatus;
    }

    //接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Coupon data, int pos);
    }
}
