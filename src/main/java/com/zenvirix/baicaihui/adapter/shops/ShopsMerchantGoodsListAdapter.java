/*
 * Builds each row of a merchant's goods list: name, goods and style numbers, a horizontal image
 * gallery, description, a sale countdown, a struck-through original price, buy price, fee and a
 * row of specification chips. getView keeps a ViewHolder in the row's tag and rebuilds the gallery
 * adapter and the chips on every bind. The countdown deadline is stored on the model the first
 * time the row is bound. The ticks come from the ViewCountDownManager given to setCountDownTask,
 * and while none is set no countdown runs. Taps on forward, advisory and buy go to one
 * AdapterViewClickListener with the row position, and chip taps go to OnSpecificationClickListener
 * with all chip views of that row.
 */
package com.zenvirix.baicaihui.adapter.shops;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsSpecificationModel;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;
import com.zenvirix.baicaihui.utils.countdown.CountDownGroup;
import com.zenvirix.baicaihui.utils.countdown.EqualsUtil;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.CountDownTextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：商家中的商品列表适配器
 */
public class ShopsMerchantGoodsListAdapter extends HHBaseAdapter<ShopsMerchantGoodsModel> {
    /**
     * Receives chip taps; may be null, in which case chips react to nothing.
     */
    private OnSpecificationClickListener onSpecificationClickListener;
    /**
     * Shared by the forward, advisory and buy views of every row; callers tell them apart by the
     * view passed back.
     */
    private AdapterViewClickListener listener;
    /**
     * Told when any row's countdown finishes; may be null.
     */
    private OnMerchantTimeCountDownCompleted timeListener;

    private int from;

    /**
     * Stays null until setCountDownTask is called, and startCountDown does nothing while it is
     * null, so rows bound before then show the time row without ticking text.
     */
    private ViewCountDownManager mCountDownTask;

    /**
     * @param context  上下文
     * @param list     数据源
     * @param from     该适配器来自哪，为1时显示分割线
     * @param listener 事件监听器
     */
    public ShopsMerchantGoodsListAdapter(Context context, List<ShopsMerchantGoodsModel> list, int from, AdapterViewClickListener listener, OnSpecificationClickListener specificationClickListener, OnMerchantTimeCountDownCompleted timeListener) {
        super(context, list);
        this.from = from;
        this.listener = listener;
        this.onSpecificationClickListener = specificationClickListener;
        this.timeListener = timeListener;
    }

    /**
     * Rebinds all rows only when the manager really changes, comparing null-safely, so visible
     * rows start their countdowns on the new manager. Passing the same manager again does nothing.
     */
    public void setCountDownTask(ViewCountDownManager countDownTask) {
        if (!EqualsUtil.equalsNullSafe(this.mCountDownTask, countDownTask)) {
            this.mCountDownTask = countDownTask;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row comes back with the holder in its tag and with every view still showing
        // the previous item, so each visibility, text, listener and child list below is set on
        // both branches of its condition.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_merchant_goods_list, null);
            holder.goodsNameTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_goods_name);
            holder.goodsNoTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_goods_no);
            holder.styleNoTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_style_no);
            holder.forwardTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_forward);
            holder.galleryRecyclerView = ViewFinder.findView(convertView, R.id.rv_merchant_goods_list_gallery);
            holder.detailTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_desc);
            holder.timeLinearLayout = ViewFinder.findView(convertView, R.id.ll_merchant_goods_list_time);
            holder.timeTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_time);
            holder.goodsPriceTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_goods_price);
            holder.buyPriceTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_buy_price);
            holder.purchaseFeeTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_purchase_fee);
            holder.advisoryTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_advisory);
            holder.specificationLinearLayout = ViewFinder.findView(convertView, R.id.ll_merchant_goods_list_specification);
            holder.buyTextView = ViewFinder.findView(convertView, R.id.tv_merchant_goods_list_buy);
            holder.lineView = ViewFinder.findView(convertView, R.id.v_merchant_goods_list_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on both branches because a recycled row may carry the other state.
        if (1 == from) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }
        final ShopsMerchantGoodsModel model = getList().get(position);
        holder.goodsNameTextView.setText(model.getGoods_name());
        holder.goodsNoTextView.setText(String.format(getContext().getString(R.string.goods_no), model.getGoods_no()));
        holder.styleNoTextView.setText(String.format(getContext().getString(R.string.style_no), model.getStyle_no()));
        // 设置商品相册
        if (model.getGallery_list() != null && model.getGallery_list().size() > 0) {
            holder.galleryRecyclerView.setVisibility(View.VISIBLE);
            ShopsMerchantGoodsGalleryAdapter galleryAdapter = new ShopsMerchantGoodsGalleryAdapter(getContext(), model.getGallery_list());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.galleryRecyclerView.setLayoutManager(layoutManager);
            holder.galleryRecyclerView.setAdapter(galleryAdapter);
        } else {
            holder.galleryRecyclerView.setVisibility(View.GONE);
        }
        holder.detailTextView.setText(model.getGoods_detail());
        // Stays 0 when end_time is null or not a number, since parseLong reports both with
        // NumberFormatException, and 0 hides the time row below.
        long end_time = 0;
        try {
            end_time = Long.parseLong(model.getEnd_time());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Zero or negative values hide the time row, as does a deadline that has already passed.
        if (end_time > 0) {
            holder.timeLinearLayout.setVisibility(View.VISIBLE);
            // end_time is read as seconds and stored as a deadline on elapsedRealtime, so "90"
            // becomes now + 90000. It is parsed again here, which is only reached after the first
            // parse gave a positive value.
            if (0 == model.getMillis()) {
                model.setMillis(SystemClock.elapsedRealtime() + Math.abs(Long.parseLong(model.getEnd_time())) * 1000);
            }
            if (model.getMillis() > SystemClock.elapsedRealtime()) {
                // The deadline is measured from the moment this row is first bound. Rebinding the
                // same row counts on to that same deadline.
                startCountDown(position, model, holder.timeTextView);
            } else {
                holder.timeLinearLayout.setVisibility(View.GONE);
            }
        } else {
            holder.timeLinearLayout.setVisibility(View.GONE);
        }
        // The old price is formatted through the goods_price string resource and always drawn
        // struck through.
        holder.goodsPriceTextView.setText(String.format(getContext().getString(R.string.goods_price), model.getGoods_price()));
        // The strike flag is OR'ed onto the paint's current flags, so other paint flags are kept
        // and setting it on every bind of a recycled row is harmless.
        holder.goodsPriceTextView.getPaint().setFlags(holder.goodsPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.buyPriceTextView.setText(model.getBuy_price());
        holder.purchaseFeeTextView.setText(model.getPurchase_fee());
        // Chips are rebuilt from scratch on each bind, so old chips of a recycled row must go
        // first.
        holder.specificationLinearLayout.removeAllViews();
        // Cleared by the first specification with stock above zero. With an empty specification
        // list it stays true, and the buy button turns grey and loses its click listener.
        boolean outOfStock = true;
        // Holds this row's chips in list order, so index specPosition in it is the tapped chip;
        // the listener gets the whole list, for example to restyle the other chips.
        final ArrayList<TextView> specList = new ArrayList<>();
        for (int i = 0; i < model.getSpecification_list().size(); i++) {
            final ShopsMerchantGoodsSpecificationModel specificationModel = model.getSpecification_list().get(i);
            TextView goodsSpecification = new TextView(getContext());
            goodsSpecification.setLines(1);
            goodsSpecification.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 makes all chips share the row width equally, each with an 8
            // dp left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.leftMargin = DensityUtils.dip2px(getContext(), 8);
            goodsSpecification.setLayoutParams(params);
            goodsSpecification.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dip2px(getContext(), 8);
            // Vertical padding is half the horizontal one, so 8 dp converted to 24 px gives 24 px
            // left and right and 12 px top and bottom.
            goodsSpecification.setPadding(padding, padding / 2, padding, padding / 2);
            goodsSpecification.setTextSize(12);
            // The 0 passed in is the fallback for a stock that does not parse, so such a
            // specification is treated as out of stock.
            int stock = NumberUtils.parseInt(specificationModel.getStock(), 0);
            // In-stock chips show the selected or the normal style from isSelect; out-of-stock
            // chips get the normal background with dim text but keep their click listener.
            if (stock > 0) {
                outOfStock = false;
                if (specificationModel.isSelect()) {
                    goodsSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification_selected);
                    goodsSpecification.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    goodsSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification);
                    goodsSpecification.setTextColor(ContextCompat.getColor(getContext(), R.color.goods_gray_text));
                }
            } else {
                goodsSpecification.setBackgroundResource(R.drawable.shape_tv_goods_specification);
                goodsSpecification.setTextColor(ContextCompat.getColor(getContext(), R.color.goods_gray_dim));
            }
            goodsSpecification.setText(specificationModel.getSpecification_name());
            specList.add(goodsSpecification);
            // A final copy of the loop index for the click listener below; position is already
            // final.
            final int specPosition = i;
            goodsSpecification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSpecificationClickListener != null)
                        onSpecificationClickListener.onSpecificationClick(specList, position, specPosition);
                }
            });
            holder.specificationLinearLayout.addView(goodsSpecification);
        }
        // New listeners on every bind carry the current position, replacing those left on a
        // recycled row.
        holder.forwardTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        holder.advisoryTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        // Buying is offered only when at least one specification has stock.
        if (outOfStock) {
            holder.buyTextView.setBackgroundResource(R.color.gray);
            holder.buyTextView.setOnClickListener(null);
        } else {
            holder.buyTextView.setBackgroundResource(R.color.goods_orange);
            holder.buyTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        }
        return convertView;
    }

    /**
     * Hands the manager the absolute deadline stored on the model, which is based on
     * elapsedRealtime, and a 1000 ms tick, along with the view to update. position and model are
     * captured for the callbacks.
     */
    private void startCountDown(final int position, final ShopsMerchantGoodsModel model, View view) {
        if (mCountDownTask != null) {
            mCountDownTask.startCountDown(view, model.getMillis(), 1000L, new CountDownGroup.TickListener() {

                @Override
                public void onTick(View view, long millisUntilFinished) {
                    doOnTick(position, view, millisUntilFinished, model.getCountDownInterval());
                }

                @Override
                public void onFinish(View view) {
                    doOnFinish(position, view);
                }
            });
        }
    }

    /**
     * position and view are not used; the listener only learns that some countdown ended.
     */
    private void doOnFinish(int position, View view) {
        if (timeListener != null) {
            timeListener.onMerchantTimeCountDownCompleted();
        }
    }

    /**
     * Divides by the model's getCountDownInterval value, not by the 1000 ms tick, so with an
     * interval of 1000, 65000 ms left gives 65 seconds for the formatter.
     */
    private void doOnTick(int position, View view, long millisUntilFinished, long countDownInterval) {
        long seconds = millisUntilFinished / countDownInterval;
        SpannableString spannableString = CountDownTextFormatter.getInstance().format(getContext(), seconds, R.color.goods_brown, R.color.white);
        ((TextView) view).setText(spannableString);
    }

    /**
     * Remembers the position it was created with; rows rebound elsewhere get a new instance, so
     * the captured value matches the current item.
     */
    private class OnAdapterViewClickListener implements View.OnClickListener {
        int position;

        public OnAdapterViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.adapterViewClick(position, v);
        }
    }

    /**
     * Caches view lookups for one row; it is stored in and read from the row view's tag.
     */
    private class ViewHolder {
        TextView goodsNameTextView, goodsNoTextView, styleNoTextView, forwardTextView, detailTextView, timeTextView, goodsPriceTextView, buyPriceTextView, purchaseFeeTextView, advisoryTextView, buyTextView;
        View lineView;
        LinearLayout timeLinearLayout, specificationLinearLayout;
        RecyclerView galleryRecyclerView;
    }

    /**
     * specList is the chip views of the row at position, in the same order as its specification
     * list, and specPosition indexes both.
     */
    public interface OnSpecificationClickListener {
        void onSpecificationClick(ArrayList<TextView> specList, int position, int specPosition);
    }

    /**
     * Carries no row information.
     */
    public interface OnMerchantTimeCountDownCompleted {
        void onMerchantTimeCountDownCompleted();
    }
}
