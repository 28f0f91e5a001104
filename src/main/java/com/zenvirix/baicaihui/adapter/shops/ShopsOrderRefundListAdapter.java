/*
 * Builds one list row per order for the shop's refund list. Each row shows the store name, the
 * order's state name, a stacked view for each item in the order, and two action buttons. getView
 * fills the row first, then setOrderDelByTypeAndState sets the buttons from the order state
 * string, and for states 2 and 3 it also replaces the state text. The order total is hidden and
 * the order time is made invisible on every bind. Clicks on the store name and on both buttons go
 * to one listener with the row position and the clicked view, so the listener tells the targets
 * apart by view.
 */
package com.zenvirix.baicaihui.adapter.shops;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class ShopsOrderRefundListAdapter extends HHBaseAdapter<ShopsOrderListModel> {

    /**
     * Receives clicks from the store name and both buttons; if it is null, clicks are ignored.
     */
    private AdapterViewClickListener listener;

    public ShopsOrderRefundListAdapter(Context context, List<ShopsOrderListModel> list, AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // The layout is inflated only when there is no recycled view to reuse. Its child views
            // are looked up once and kept in the holder stored as the view's tag.
            convertView = View.inflate(getContext(), R.layout.item_shops_order_list, null);
            holder.merchantTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_merchant);
            holder.goodsLinearLayout = ViewFinder.findView(convertView, R.id.ll_shops_order_list);
            holder.totalTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_total);
            holder.stateTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_order_state);
            holder.timeTextView = ViewFinder.findView(convertView,R.id.tv_shops_order_list_order_time);
            holder.operateOneTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_operate_1);
            holder.operateTwoTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_operate_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopsOrderListModel orderModel = getList().get(position);
        holder.merchantTextView.setText(orderModel.getStore_name());
        // A recycled row keeps whatever state it was last given, so every field is reset on each
        // bind. GONE removes the total from the layout, while INVISIBLE keeps the time's space.
        holder.totalTextView.setVisibility(View.GONE);
        holder.stateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_gray));
        // This text is final for every state except 2 and 3, which overwrite it in
        // setOrderDelByTypeAndState.
        holder.stateTextView.setText(orderModel.getOrder_state_name());
        holder.timeTextView.setVisibility(View.INVISIBLE);
        if (null != orderModel.getGoods_list() && orderModel.getGoods_list().size() > 0) {
            holder.goodsLinearLayout.setVisibility(View.VISIBLE);
            // The row may be recycled and still hold the previous order's item views, so they are
            // cleared before this order's items are added.
            holder.goodsLinearLayout.removeAllViews();
            for (ShopsOrderGoodsModel goodsModel : orderModel.getGoods_list()) {
                View goodsView = View.inflate(getContext(), R.layout.view_refund_order, null);
                ImageView goodsImage = ViewFinder.findView(goodsView, R.id.img_goods_image);
                TextView titleText = ViewFinder.findView(goodsView, R.id.tv_order_title);
                TextView specText = ViewFinder.findView(goodsView, R.id.tv_order_spec);
                TextView priceText = ViewFinder.findView(goodsView, R.id.tv_goods_price);
                TextView numText = ViewFinder.findView(goodsView, R.id.tv_goods_num);
                holder.goodsLinearLayout.addView(goodsView);
                ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_round, goodsModel.getGoods_img(), goodsImage);
                titleText.setText(goodsModel.getGoods_name());
                specText.setText(goodsModel.getSpecifications_name());
                // The price goes through the format_money resource pattern. Its result depends on
                // the getter's type matching that pattern.
                priceText.setText(String.format(getContext().getString(R.string.format_money), goodsModel.getGoods_price()));
                numText.setText("x" + goodsModel.getGoods_num());
            }
        } else {
            holder.goodsLinearLayout.setVisibility(View.GONE);
        }

        // This must run after the state text is set above, because states 2 and 3 replace that
        // text.
        setOrderDelByTypeAndState(holder, position);
        // A new listener is made on each bind so that a recycled view reports its current
        // position, not the one it was first built for.
        holder.merchantTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        holder.operateOneTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        holder.operateTwoTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        return convertView;
    }

    /**
     * Carries the position captured at bind time to the adapter's listener.
     */
    private class OnAdapterViewClickListener implements View.OnClickListener {

        int position;

        public OnAdapterViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (null != listener)
                listener.adapterViewClick(position, view);
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView merchantTextView;
        LinearLayout goodsLinearLayout;
        TextView totalTextView;
        TextView stateTextView;
        TextView timeTextView;
        TextView operateOneTextView;
        TextView operateTwoTextView;
    }


    /**
     * The arguments come in the order button two, then button one. This is the reverse of their
     * field order in the holder.
     */
    private void setDelViewVisible(ViewHolder holder, int operateTwoV, int operateOneV) {
        holder.operateTwoTextView.setVisibility(operateTwoV);
        holder.operateOneTextView.setVisibility(operateOneV);
    }

    private void setDelViewContent(ViewHolder holder, String operateTwoStr, String operateOneStr) {
        holder.operateTwoTextView.setText(operateTwoStr);
        holder.operateOneTextView.setText(operateOneStr);
    }

    /**
     * Sets the text, visibility and style of both buttons from the order state. States other than
     * 2, 3, 6, 7, 8 and 9 hide and clear both buttons, so a recycled view shows none of its last
     * order's buttons.
     */
    private void setOrderDelByTypeAndState(ViewHolder holder, int position) {
        // Switching on a String throws NullPointerException when the order state is null.
        switch (getList().get(position).getOrder_state()) {
            case "2":
            case "3":
                // The notice end time is read as an int, with 0 given as the fallback. Any value
                // above 0 gives the refund-available text and a white button on the refund shape;
                // for example, "120" gives 120. A value of 0 or below gives the timed-out text and
                // a gray button.
                int timeNum = NumberUtils.parseInt(getList().get(position).getNotice_end_time(), 0);
                setDelViewVisible(holder, View.VISIBLE, View.VISIBLE);
                setDelViewContent(holder, getContext().getString(R.string.apply_refund), getContext().getString(R.string.advisory));
                if (timeNum > 0) {
                    holder.stateTextView.setText(getContext().getString(R.string.can_apply_refund));
                    holder.operateTwoTextView.setBackgroundResource(R.drawable.sc_shape_goods_refund);
                    holder.operateTwoTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    holder.stateTextView.setText(getContext().getString(R.string.apply_refund_time_out));
                    holder.operateTwoTextView.setBackgroundResource(R.drawable.sc_shape_goods_count);
                    holder.operateTwoTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_gray));
                }

                break;
            case "6":
            case "7":
                setDelViewVisible(holder, View.GONE, View.VISIBLE);
                // Button two is hidden and its text cleared. Only the consult button stays
                // visible.
                setDelViewContent(holder, "", getContext().getString(R.string.advisory));
                // Button two's gray style is applied here even though the button is hidden.
                holder.operateTwoTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_gray));
                holder.operateTwoTextView.setBackgroundResource(R.drawable.sc_shape_goods_count);
                break;
            case "8":
            case "9":
                setDelViewVisible(holder, View.VISIBLE, View.VISIBLE);
                // Button two is reused as the delete action, shown in the gray style.
                setDelViewContent(holder, getContext().getString(R.string.delete), getContext().getString(R.string.advisory));
                holder.operateTwoTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.order_gray));
                holder.operateTwoTextView.setBackgroundResource(R.drawable.sc_shape_goods_count);

                break;
            default:
                setDelViewVisible(holder, View.GONE, View.GONE);
                setDelViewContent(holder, "", "");
                break;
        }
    }
}
