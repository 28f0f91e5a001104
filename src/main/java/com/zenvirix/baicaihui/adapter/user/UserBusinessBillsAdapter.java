/*
 * Shows a merchant's sales bills, one row per bill. Each row shows the payment time, the total
 * goods price, a style number, the purchase fee and the goods count. The amounts go through the
 * format_money string resource pattern, and the style and count use their own format resources.
 */
package com.zenvirix.baicaihui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.model.user.BusinessBillsModel;

import java.util.List;

public class UserBusinessBillsAdapter extends HHBaseAdapter<BusinessBillsModel> {

    public UserBusinessBillsAdapter(Context context, List<BusinessBillsModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated layout and kept in the holder tag for reuse.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_business_bills, null);
            holder.timeTextView = ViewFinder.findView(convertView, R.id.tv_business_bills_time);
            holder.totalPriceTextView = ViewFinder.findView(convertView, R.id.tv_business_bills_total_price);
            holder.styleTextView = ViewFinder.findView(convertView, R.id.tv_business_bills_style);
            holder.priceTextView = ViewFinder.findView(convertView, R.id.tv_business_bills_price);
            holder.numTextView = ViewFinder.findView(convertView, R.id.tv_business_bills_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BusinessBillsModel model = getList().get(position);
        holder.timeTextView.setText(model.getPayment_time());
        // The total-price view shows goodspricesum.
        holder.totalPriceTextView.setText(String.format(getContext().getString(R.string.format_money),model.getGoodspricesum()));
        holder.styleTextView.setText(String.format(getContext().getString(R.string.style_no),model.getStyle_no()));
        holder.numTextView.setText(String.format(getContext().getString(R.string.business_num),model.getGoods_num_sum()));
        // The price view shows purchasefee_sum, not a unit price. Both money fields share the
        // format_money pattern.
        holder.priceTextView.setText(String.format(getContext().getString(R.string.format_money),model.getPurchasefee_sum()));
        return convertView;
    }

    /**
     * Cached child views of one bill row.
     */
    private class ViewHolder {
        TextView timeTextView;
        TextView totalPriceTextView;
        TextView styleTextView;
        TextView priceTextView;
        TextView numTextView;
    }
}
