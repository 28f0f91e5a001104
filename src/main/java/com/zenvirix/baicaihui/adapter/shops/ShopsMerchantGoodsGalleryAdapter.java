/*
 * Fills the horizontal image strip shown under one goods, one thumbnail per gallery entry. Each
 * thumbnail is 140dp wide and four fifths as tall, followed by a spacer that the last item hides.
 * The adapter is itself every item's click listener: binding stores the item position in the view
 * tag, and a click reads it back to open the full gallery at that image.
 */
package com.zenvirix.baicaihui.adapter.shops;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsGalleryModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.ArrayList;

public class ShopsMerchantGoodsGalleryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * This is the list passed in, not a copy, so a change to the goods' gallery list shows here
     * after the next bind.
     */
    private ArrayList<ShopsMerchantGoodsGalleryModel> mList;
    private Context mContext;

    public ShopsMerchantGoodsGalleryAdapter(Context context, ArrayList<ShopsMerchantGoodsGalleryModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_merchant_goods_list_gallery, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Set once at creation because the adapter is the shared listener; the position comes from
        // the tag at click time, not from a captured value.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ShopsMerchantGoodsGalleryModel model = mList.get(position);

        // Height is computed as imageSize * 4 / 5 with the multiply first so integer division
        // loses less, e.g. 420px wide gives 336px high.
        int imageSize = DensityUtils.dip2px(mContext, 140);

        holder.goodsImgImageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize * 4 / 5));
        ImageLoader.getInstance().loadImage(mContext, R.drawable.default_img, model.getThumb_img(), holder.goodsImgImageView);
        holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, 10), imageSize * 4 / 5));

        // Only the last thumbnail hides its spacer, so there is no trailing gap; the else branch
        // is needed because a recycled holder may have been the last one before.
        if (position == mList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // Rewritten on every bind because holders are recycled to other positions.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is always set in onBindViewHolder before a view can be clicked, so it unboxes to
        // the bound position.
        int position = (int) v.getTag();
        ImageLoader.getInstance().showGalleryImage(mContext, mList, position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsImgImageView;
        View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            goodsImgImageView = ViewFinder.findView(itemView, R.id.iv_merchant_goods_list_gallery);
            lineView = ViewFinder.findView(itemView, R.id.v_iv_merchant_goods_list);
        }
    }
}
