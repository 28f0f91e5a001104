/*
 * Lists shops that matched a goods search, one merchant per row, with each merchant's goods drawn
 * below it. For each goods it shows a gallery strip, its prices, an optional countdown and one tab
 * per specification. getView rebuilds every goods view on each bind. Clicks on the merchant name,
 * the forward, service and buy buttons, and the specification tabs go to the search activity as
 * merchant and goods indices. Each countdown runs through the ViewCountDownManager given in
 * setCountDownTask, and when one ends the activity is told so it can react.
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

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.imp.OnListAdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantGoodsSpecificationModel;
import com.zenvirix.baicaihui.model.shops.ShopsMerchantModel;
import com.zenvirix.baicaihui.ui.shops.ShopsSearchGoodsActivity;
import com.zenvirix.baicaihui.utils.CountDownTextFormatter;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.countdown.CountDownGroup;
import com.zenvirix.baicaihui.utils.countdown.EqualsUtil;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;

import java.util.ArrayList;
import java.util.List;

public class CopyShopsSearchGoodsAdapter extends HHBaseAdapter<ShopsMerchantModel> {

    private AdapterViewClickListener listener;
    private OnListSpecificationClickListener onListSpecificationClickListener;
    private OnListAdapterViewClickListener listListener;
    private OnMerchantTimeCountDownCompleted timeListener;
    private ViewCountDownManager mCountDownTask;

    /**
     * The one activity is stored as all four listeners, so it must implement every callback
     * interface used here.
     */
    public CopyShopsSearchGoodsAdapter(Context context, List<ShopsMerchantModel> list, ShopsSearchGoodsActivity activity) {
        super(context, list);
        this.listener = activity;
        this.onListSpecificationClickListener = activity;
        this.timeListener = activity;
        this.listListener = activity;
    }


    /**
     * 设置计时任务管理器.
     *
     * @param countDownTask
     */
    public void setCountDownTask(ViewCountDownManager countDownTask) {
        // Only a different manager triggers a rebind, so every visible row calls startCountDown
        // again and attaches to the new one; passing the same manager again does nothing.
        if (!EqualsUtil.equalsNullSafe(this.mCountDownTask, countDownTask)) {
            this.mCountDownTask = countDownTask;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the merchant name and the goods container are cached in the holder, because the
        // goods rows under them are torn down and inflated again on every bind.
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.copy_item_search_goods_list, null);
            holder.merchantTextView = ViewFinder.findView(convertView, R.id.tv_search_goods_list_merchant_name);
            holder.goodsLinearLayout = ViewFinder.findView(convertView, R.id.ll_search_goods_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position is captured in final form so the click and tick closures made below report this
        // merchant row even after the row view is reused.
        final ShopsMerchantModel merchantModel = getList().get(position);
        holder.merchantTextView.setText(merchantModel.getMerchant_name());

        if (merchantModel.getGoods_list() != null && merchantModel.getGoods_list().size() > 0) {
            holder.goodsLinearLayout.setVisibility(View.VISIBLE);
            // Clearing first is required because a recycled row still holds the goods views of the
            // merchant it showed before.
            holder.goodsLinearLayout.removeAllViews();
            for (int i = 0; i < merchantModel.getGoods_list().size(); i++) {
                final int goodsPosition = i;
                final ShopsMerchantGoodsModel goodsModel = merchantModel.getGoods_list().get(i);

                View itemView = View.inflate(getContext(), R.layout.item_merchant_goods_list, null);
                final TextView goodsNameTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_goods_name);
                final TextView goodsNoTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_goods_no);
                final TextView styleNoTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_style_no);
                final TextView forwardTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_forward);
                final RecyclerView galleryRecyclerView = ViewFinder.findView(itemView, R.id.rv_merchant_goods_list_gallery);
                final TextView descTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_desc);
                final LinearLayout timeLinearLayout = ViewFinder.findView(itemView, R.id.ll_merchant_goods_list_time);
                final TextView timeTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_time);
                final TextView marketPriceTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_goods_price);
                final TextView buyPriceTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_buy_price);

                final TextView purchaseFeeTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_purchase_fee);
                final TextView serviceTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_advisory);
                final LinearLayout specificationLinearLayout = ViewFinder.findView(itemView, R.id.ll_merchant_goods_list_specification);
                final TextView buyTextView = ViewFinder.findView(itemView, R.id.tv_merchant_goods_list_buy);

                holder.goodsLinearLayout.addView(itemView);
                goodsNameTextView.setText(goodsModel.getGoods_name());
                goodsNoTextView.setText(String.format(getContext().getString(R.string.goods_no), goodsModel.getGoods_no()));
                styleNoTextView.setText(String.format(getContext().getString(R.string.style_no), goodsModel.getStyle_no()));

                if (goodsModel.getGallery_list() != null && goodsModel.getGallery_list().size() > 0) {
                    galleryRecyclerView.setVisibility(View.VISIBLE);
                    // Each goods gets its own horizontal gallery adapter over its own image list;
                    // a goods with a null or empty list hides the strip instead.
                    ShopsMerchantGoodsGalleryAdapter galleryAdapter = new ShopsMerchantGoodsGalleryAdapter(getContext(), goodsModel.getGallery_list());
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    galleryRecyclerView.setLayoutManager(layoutManager);
                    galleryRecyclerView.setAdapter(galleryAdapter);
                } else {
                    galleryRecyclerView.setVisibility(View.GONE);
                }

                descTextView.setText(goodsModel.getGoods_detail());

                // A null, empty or non-numeric end_time makes parseLong throw
                // NumberFormatException, which is caught, so timeLong stays 0 and the countdown
                // block is hidden just like a zero or negative value.
                long timeLong = 0;
                try {
                    timeLong = Long.parseLong(goodsModel.getEnd_time());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (timeLong > 0) {
                    timeLinearLayout.setVisibility(View.VISIBLE);
                    // end_time is read as seconds remaining and turned into a deadline on
                    // elapsedRealtime at the goods' first bind, e.g. "90" becomes now + 90000;
                    // later binds count on to it. The second parse cannot throw because the first
                    // one succeeded.
                    if (0 == goodsModel.getMillis()) {
                        goodsModel.setMillis(SystemClock.elapsedRealtime() + Math.abs(Long.parseLong(goodsModel.getEnd_time())) * 1000L);
                    }
                    // A deadline already in the past hides the block rather than starting a
                    // countdown that would finish at once.
                    if (goodsModel.getMillis() > SystemClock.elapsedRealtime()) {
                        startCountDown(position, goodsModel, timeTextView);
                    } else {
                        timeLinearLayout.setVisibility(View.GONE);
                    }
                } else {
                    timeLinearLayout.setVisibility(View.GONE);
                }

                marketPriceTextView.setText(String.format(getContext().getString(R.string.goods_price), goodsModel.getGoods_price()));
                // OR-ing the flag strikes through the market price and keeps the paint's other
                // flags; buyPriceTextView keeps its own paint.
                marketPriceTextView.getPaint().setFlags(marketPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                buyPriceTextView.setText(goodsModel.getBuy_price());

                purchaseFeeTextView.setText(goodsModel.getPurchase_fee());

                //动态添加规格
                specificationLinearLayout.removeAllViews();
                // true once any specification is in stock
                boolean inStock = false;
                // The same list is captured by every tab's click listener for this goods, so the
                // callback gets all sibling tabs in order and can restyle them; index
                // specificationPosition in it is the clicked tab.
                ArrayList<TextView> specificationTextViews = new ArrayList<>();
                for (int j = 0; j < goodsModel.getSpecification_list().size(); j++) {
                    final int specificationPosition = j;
                    ShopsMerchantGoodsSpecificationModel specificationModel = goodsModel.getSpecification_list().get(j);
                    final TextView textView = new TextView(getContext());
                    textView.setLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    // A width of 0 with weight 1 splits the row evenly among the tabs, e.g. three
                    // specifications each take a third of the space left after their 8dp left
                    // margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.leftMargin = DensityUtils.dip2px(getContext(), 8);
                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    int paddingLarge = DensityUtils.dip2px(getContext(), 8);
                    // The vertical padding is half the horizontal one; for example, if dip2px
                    // turns 8dp into 24px, the tab gets 24px at the sides and 12px above and
                    // below.
                    int paddingSmall = paddingLarge / 2;
                    textView.setPadding(paddingLarge, paddingSmall, paddingLarge, paddingSmall);
                    textView.setTextSize(12);
                    // Stock is parsed with a default of 0, so a missing or unreadable stock counts
                    // as out of stock and gets the dim gray tab, whatever isSelect says.
                    int stock = NumberUtils.parseInt(specificationModel.getStock(), 0);
                    if (stock > 0) {
                        inStock = true;
                        if (specificationModel.isSelect()) {
                            textView.setBackgroundResource(R.drawable.shape_tv_goods_specification_selected);
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        } else {
                            textView.setBackgroundResource(R.drawable.shape_tv_goods_specification);
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.goods_gray_text));
                        }
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_tv_goods_specification);
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.goods_gray_dim));
                    }
                    textView.setText(specificationModel.getSpecification_name());
                    specificationTextViews.add(textView);
                    // Out-of-stock tabs still get this listener, so the activity receives their
                    // clicks too and decides what to do with them.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListSpecificationClickListener != null) {
                                onListSpecificationClickListener.onListSpecificationClick(specificationTextViews, position, goodsPosition, specificationPosition);
                            }
                        }
                    });
                    specificationLinearLayout.addView(textView);
                }

                // Forward and service share one listener type and pass merchant and goods indices;
                // the activity tells them apart by the view it receives.
                forwardTextView.setOnClickListener(new OnMyListAdapterViewClickListener(position, goodsPosition));
                serviceTextView.setOnClickListener(new OnMyListAdapterViewClickListener(position, goodsPosition));


                // Buy is orange and clickable only when at least one specification has stock;
                // otherwise it is gray and its click listener is removed.
                if (inStock) {
                    buyTextView.setBackgroundResource(R.color.goods_orange);
                    buyTextView.setOnClickListener(new OnMyListAdapterViewClickListener(position, goodsPosition));
                } else {
                    buyTextView.setBackgroundResource(R.color.gray);
                    buyTextView.setOnClickListener(null);
                }
            }
        } else {
            holder.goodsLinearLayout.setVisibility(View.GONE);
        }

        // Set on every bind so a reused row reports its current position, not the one it was first
        // built for.
        holder.merchantTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        return convertView;
    }

    /**
     * Without a manager nothing is scheduled and the time text stays as the layout left it. Ticks
     * are requested every 1000 ms against the goods' stored deadline.
     */
    private void startCountDown(final int position, final ShopsMerchantGoodsModel model, final View timeView) {
        if (null != this.mCountDownTask) {
            // The deadline is measured on elapsedRealtime, so changing the wall clock does not
            // shift it. Millis holds it from the first bind, so a rebound row counts on to it.
            this.mCountDownTask.startCountDown(timeView, model.getMillis(), 1000, new CountDownGroup.TickListener() {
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
     * Each goods countdown that ends sends its own completion call to the activity; no merchant or
     * goods index is passed on.
     */
    private void doOnFinish(int position, View view) {
        if (timeListener != null) {
            timeListener.onMerchantTimeCountDownCompleted();
        }
    }

    private void doOnTick(int position, View view, long millisUntilFinished, long interval) {
        // interval is used as a divisor, so the model's countdown interval must not be zero. With
        // 90500 ms left and an interval of 1000, countdownNum is 90, and that integer is what the
        // formatter renders.
        long countdownNum = millisUntilFinished / interval;
        SpannableString countText = CountDownTextFormatter.getInstance()
                .format(getContext(), countdownNum, R.color.goods_brown, R.color.white);
        ((TextView) view).setText(countText);
    }

    /**
     * Holds only the merchant-level views; per-goods views are looked up afresh each time they are
     * inflated.
     */
    private class ViewHolder {
        TextView merchantTextView;
        LinearLayout goodsLinearLayout;
    }

    /**
     * Reports only the merchant row index, used for the merchant name click.
     */
    private class OnAdapterViewClickListener implements View.OnClickListener {
        int position;

        public OnAdapterViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.adapterViewClick(position, v);
            }
        }
    }

    /**
     * parentPosition is the merchant row and position is the goods index inside that merchant's
     * goods list.
     */
    private class OnMyListAdapterViewClickListener implements View.OnClickListener {
        int parentPosition;
        int position;

        public OnMyListAdapterViewClickListener(int parentPosition, int position) {
            this.parentPosition = parentPosition;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listListener != null) {
                listListener.onListAdapterViewClick(parentPosition, position, v);
            }
        }
    }

    /**
     * Implemented by the search activity; the list holds the clicked goods' specification tabs in
     * display order.
     */
    public interface OnListSpecificationClickListener {
        void onListSpecificationClick(ArrayList<TextView> list, int position, int goodsPosition, int specificationPosition);
    }

    /**
     * Called with no arguments each time a goods countdown finishes.
     */
    public interface OnMerchantTimeCountDownCompleted {
        void onMerchantTimeCountDownCompleted();
    }

}
