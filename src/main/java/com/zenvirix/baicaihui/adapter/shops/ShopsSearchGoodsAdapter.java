/*
 * Lists merchants from a goods search. Each merchant row shows the merchant name above a nested
 * list of that merchant's goods. The search activity passed in serves as the click listener for
 * merchant names and is also given to each nested goods adapter. getShopsMerchantGoodsListAdapter
 * exposes the nested adapter that was created last.
 */
package com.zenvirix.baicaihui.adapter.shops;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantModel;
import com.zenvirix.baicaihui.ui.shops.ShopsSearchGoodsActivity;

import java.util.List;

public class ShopsSearchGoodsAdapter extends HHBaseAdapter<ShopsMerchantModel> {
    private AdapterViewClickListener listener;


    /**
     * The activity is stored twice: once as the activity, and once through the
     * AdapterViewClickListener type it implements.
     */
    public ShopsSearchGoodsAdapter(Context context, List<ShopsMerchantModel> list, ShopsSearchGoodsActivity activity) {
        super(context, list);
        this.activity = activity;
        this.listener = activity;
    }

    /**
     * This field is replaced on every bind that has goods, so it tracks the latest bound row, not
     * any fixed position.
     */
    private ShopsMerchantGoodsListAdapter adapter;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_search_goods_list, null);
            holder.merchantTextView = ViewFinder.findView(convertView, R.id.tv_search_goods_list_merchant_name);
            holder.goodsListView = ViewFinder.findView(convertView, R.id.lv_search_goods_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopsMerchantModel model = getList().get(position);
        holder.merchantTextView.setText(model.getMerchant_name());
        // A null or empty goods list hides the nested list. Otherwise the shared adapter field is
        // set to a new adapter over this merchant's goods, attached to this row.
        if (null != model.getGoods_list() && model.getGoods_list().size() > 0) {
            holder.goodsListView.setVisibility(View.VISIBLE);
            adapter = new ShopsMerchantGoodsListAdapter(getContext(), model.getGoods_list(), 0, activity, null, null);
            holder.goodsListView.setAdapter(adapter);
        } else {
            holder.goodsListView.setVisibility(View.GONE);
        }

        // The position is captured fresh on each bind so that recycled rows report the right
        // merchant.
        holder.merchantTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        return convertView;
    }

    /**
     * Returns the nested adapter of the merchant row bound last.
     */
    public ShopsMerchantGoodsListAdapter getShopsMerchantGoodsListAdapter() {
        return adapter;
    }

    private class OnAdapterViewClickListener implements View.OnClickListener {

        int position;

        public OnAdapterViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A click does nothing if the listener is null.
            if (null != listener)
                listener.adapterViewClick(position, view);
        }
    }

    /**
     * Passed to every nested goods adapter created in getView.
     */
    private ShopsSearchGoodsActivity activity;

    private class ViewHolder {
        TextView merchantTextView;
        HHAtMostListView goodsListView;
    }
}
