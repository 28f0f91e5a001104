/*
 * Shows the user's refund orders, one row per order. Each row has the store name, the order's
 * state name, and a stacked view for each item in the order, built from the same item layout as
 * the shop-side refund list. A divider separates every row after the first. The rows are bound
 * from ShopsOrderListModel, the model the shop side uses.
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
import com.zenvirix.baicaihui.model.shops.ShopsOrderGoodsModel;
import com.zenvirix.baicaihui.model.shops.ShopsOrderListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class UserRefundOrderAdapter extends HHBaseAdapter<ShopsOrderListModel> {

    private AdapterViewClickListener listener;

    /**
     * The raw List is cast element by element to ShopsOrderListModel in getView. Elements of any
     * other type fail with ClassCastException there.
     */
    public UserRefundOrderAdapter(Context context, List list,AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_user_refund, null);
            holder.businessNameTextView = ViewFinder.findView(convertView, R.id.tv_refund_business_name);
            holder.orderStateTextView = ViewFinder.findView(convertView, R.id.tv_business_state);
            holder.goodsLinearLayout = ViewFinder.findView(convertView, R.id.llayout_order_item);
            holder.dividerTextView = ViewFinder.findView(convertView, R.id.tv_show_divider);
            holder.refundTextView = ViewFinder.findView(convertView,R.id.tv_refund_apply_back_money);
            holder.consultTextView = ViewFinder.findView(convertView,R.id.tv_refund_zi_xun);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first row has no divider. Both visibility states are set because recycled views keep
        // their last value.
        if (position == 0) {
            holder.dividerTextView.setVisibility(View.GONE);
        } else {
            holder.dividerTextView.setVisibility(View.VISIBLE);
        }
        ShopsOrderListModel orderModel = getList().get(position);
        holder.businessNameTextView.setText(orderModel.getStore_name());
        // The readable state name, as the shop-side refund adapter shows it.
        holder.orderStateTextView.setText(orderModel.getOrder_state_name());
        // Removes item views left over from the order this recycled row showed before.
        holder.goodsLinearLayout.removeAllViews();
        // The goods list must not be null. An empty list leaves only the store name and state.
        for (int index = 0; index < orderModel.getGoods_list().size(); index++) {
            ShopsOrderGoodsModel goodsModel = orderModel.getGoods_list().get(index);
            View goodsView = View.inflate(getContext(), R.layout.view_refund_order, null);
            ImageView goodsImage = (ImageView) goodsView.findViewById(R.id.img_goods_image);
            TextView titleText = (TextView) goodsView.findViewById(R.id.tv_order_title);
            TextView specText = (TextView) goodsView.findViewById(R.id.tv_order_spec);
            TextView priceText = (TextView) goodsView.findViewById(R.id.tv_goods_price);
            TextView numText = (TextView) goodsView.findViewById(R.id.tv_goods_num);
            // The item view is added before its fields are filled; it is the same view object
            // either way.
            holder.goodsLinearLayout.addView(goodsView);
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_round, goodsModel.getGoods_img(), goodsImage);
            titleText.setText(goodsModel.getGoods_name());
            specText.setText(goodsModel.getSpecifications_name());
            priceText.setText(String.format(getContext().getString(R.string.format_money), goodsModel.getGoods_price()));
            // The quantity appears with an "x" prefix; for example, 3 becomes "x3".
            numText.setText("x" + goodsModel.getGoods_num());
        }
        return convertView;
    }

    private class MyClickListener implements View.OnClickListener {

        int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            listener.adapterViewClick(position, view);
        }
    }

    /**
     * Child views of one refund row, looked up once when the layout is inflated.
     */
    private class ViewHolder {
        TextView businessNameTextView;
        TextView orderStateTextView;
        LinearLayout goodsLinearLayout;
        TextView dividerTextView;
        TextView refundTextView;
        TextView consultTextView;
    }
}
