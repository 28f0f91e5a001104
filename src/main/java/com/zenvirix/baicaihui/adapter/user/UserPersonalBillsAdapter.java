/*
 * Shows the user's personal bills, one row per order. Each row has the order number, the order
 * total, and a stacked view for each item in the order. An item view shows the unit price, the
 * quantity and a line total. A divider separates every row after the first. Clicks on the order
 * number go to the listener with the row position and the clicked view.
 */
package com.zenvirix.baicaihui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.user.UserGoodsListModel;
import com.zenvirix.baicaihui.model.user.UserOrderListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class UserPersonalBillsAdapter extends HHBaseAdapter<UserOrderListModel> {

    private AdapterViewClickListener listener;

    /**
     * The list is taken as a raw List. getView casts each element to UserOrderListModel, so any
     * other element type fails with ClassCastException when bound.
     */
    public UserPersonalBillsAdapter(Context context, List list,AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_user_personal_bills, null);
            holder.orderSnTextView = ViewFinder.findView(convertView, R.id.tv_personal_order_sn);
            holder.totalPriceTextView = ViewFinder.findView(convertView, R.id.tv_personal_total_price);
            holder.goodsLinearLayout = ViewFinder.findView(convertView, R.id.llayout_order_item);
            holder.dividerTextView = ViewFinder.findView(convertView, R.id.tv_show_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row has no divider above it. Both branches set the visibility because a
        // recycled view may arrive with either state.
        if (position == 0) {
            holder.dividerTextView.setVisibility(View.GONE);
        } else {
            holder.dividerTextView.setVisibility(View.VISIBLE);
        }
        UserOrderListModel orderModel = getList().get(position);
        holder.orderSnTextView.setText(String.format(getContext().getString(R.string.order_no), orderModel.getOrder_sn()));
        holder.totalPriceTextView.setText(String.format(getContext().getString(R.string.format_money), orderModel.getSum_price()));
        // Clears item views left from the order this recycled row showed before.
        holder.goodsLinearLayout.removeAllViews();
        // The goods list must not be null. An empty list leaves the row with only its number and
        // total.
        for (int index = 0; index < orderModel.getGoods_list().size(); index++) {
            UserGoodsListModel goodsModel = orderModel.getGoods_list().get(index);
            View goodsView = View.inflate(getContext(), R.layout.view_personal_bills, null);
            ImageView goodsImage = (ImageView) goodsView.findViewById(R.id.img_goods_image);
            TextView titleText = (TextView) goodsView.findViewById(R.id.tv_order_title);
            TextView specText = (TextView) goodsView.findViewById(R.id.tv_order_spec);
            TextView priceText = (TextView) goodsView.findViewById(R.id.tv_goods_price);
            TextView numText = (TextView) goodsView.findViewById(R.id.tv_goods_num);
            TextView totalText = (TextView) goodsView.findViewById(R.id.tv_goods_total_price);
            holder.goodsLinearLayout.addView(goodsView);
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_round, goodsModel.getGoods_img(), goodsImage);
            titleText.setText(goodsModel.getGoods_name());
            specText.setText(goodsModel.getSpecifications_name());
            priceText.setText(String.format(getContext().getString(R.string.format_money), goodsModel.getGoods_price()));
            numText.setText("x" + goodsModel.getGoods_num());
            // The line total comes from the model's goods_sum_price and is not computed from price
            // and quantity here.
            totalText.setText(String.format(getContext().getString(R.string.format_money), goodsModel.getGoods_sum_price()));
        }
        // The position is bound fresh each time so that a recycled view reports its current order.
        holder.orderSnTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class MyClickListener implements View.OnClickListener {

        int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // There is no null check here, so the listener given to the constructor must be
            // non-null or a click throws NullPointerException.
            listener.adapterViewClick(position, view);
        }
    }

    /**
     * Cached row views, found once per inflated layout.
     */
    private class ViewHolder {
        TextView orderSnTextView;
        TextView totalPriceTextView;
        LinearLayout goodsLinearLayout;
        TextView dividerTextView;
    }
}
