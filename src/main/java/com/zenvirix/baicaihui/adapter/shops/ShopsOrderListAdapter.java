/*
 * Builds each row of an order list: store name, an HTML-formatted total, the state name, a payment
 * countdown shown only for state "1", one inflated sub-view per ordered good, and up to two action
 * buttons whose text and visibility follow the order state. getView keeps a ViewHolder in the
 * row's tag and reapplies every value on each bind, since rows are recycled. The countdown
 * deadline is kept on the order model from its first bind, and ticks come from the
 * ViewCountDownManager given to setCountDownTask, which may be null. Taps on the store name and
 * both action buttons go to one AdapterViewClickListener with the row position, and the caller
 * tells them apart by the view.
 */
package com.zenvirix.baicaihui.adapter.shops;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.shops.ShopsOrderGoodsModel;
import com.zenvirix.baicaihui.model.shops.ShopsOrderListModel;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;
import com.zenvirix.baicaihui.utils.countdown.CountDownGroup;
import com.zenvirix.baicaihui.utils.countdown.EqualsUtil;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

/**
 * 说明：商品订单列表适配器
 */
public class ShopsOrderListAdapter extends HHBaseAdapter<ShopsOrderListModel> {
    private AdapterViewClickListener listener;
    private OnPayTimeCountDownCompleted timeListener;

    /**
     * Null until setCountDownTask is called; startCountDown does nothing while it is null.
     */
    private ViewCountDownManager mCountDownTask;

    /**
     * @param context  上下文
     * @param list     数据源
     * @param listener 事件监听器
     */
    public ShopsOrderListAdapter(Context context, List<ShopsOrderListModel> list, AdapterViewClickListener listener, OnPayTimeCountDownCompleted timeListener) {
        super(context, list);
        this.listener = listener;
        this.timeListener = timeListener;
    }

    /**
     * Refreshes every row only when the manager really changes (null-safe comparison), so visible
     * unpaid orders restart their countdowns on it.
     */
    public void setCountDownTask(ViewCountDownManager countDownTask) {
        if (!EqualsUtil.equalsNullSafe(this.mCountDownTask, countDownTask)) {
            this.mCountDownTask = countDownTask;
            notifyDataSetChanged();
        }
    }

    /**
     * Arguments are in the order second button, first button.
     */
    private void setDelViewVisible(ViewHolder holder, int twoV, int oneV) {
        holder.operateTwoTextView.setVisibility(twoV);
        holder.operateOneTextView.setVisibility(oneV);
    }

    /**
     * Same order as setDelViewVisible: second button text first, then first button text.
     */
    private void setDelViewContent(ViewHolder holder, String twoContent, String oneContent) {
        holder.operateTwoTextView.setText(twoContent);
        holder.operateOneTextView.setText(oneContent);
    }

    /**
     * State "1" shows both buttons, cancel and pay now; "2" hides both and clears their text; "3"
     * shows only the first as confirm receipt; "4" and "5" show only the first as delete.
     */
    private void setOrderDelByTypeAndState(ViewHolder holder, int position) {
        ShopsOrderListModel orderModel = getList().get(position);
        switch (orderModel.getOrder_state()) {
            case "1":
                setDelViewVisible(holder, View.VISIBLE, View.VISIBLE);
                setDelViewContent(holder, getContext().getString(R.string.cancel_order), getContext().getString(R.string.pay_at_once));
                break;
            case "2":
                setDelViewVisible(holder, View.GONE, View.GONE);
                setDelViewContent(holder, "", "");
                break;
            case "3":
                setDelViewVisible(holder, View.GONE, View.VISIBLE);
                setDelViewContent(holder, "", getContext().getString(R.string.confirm_receive));
                break;
            case "4":
            case "5":
                setDelViewVisible(holder, View.GONE, View.VISIBLE);
                setDelViewContent(holder, "", getContext().getString(R.string.delete));
                break;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_shops_order_list, null);
            holder.merchantTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_merchant);
            holder.goodsLinearLayout = ViewFinder.findView(convertView, R.id.ll_shops_order_list);
            holder.totalTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_total);
            holder.stateTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_order_state);
            holder.timeTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_order_time);
            holder.operateOneTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_operate_1);
            holder.operateTwoTextView = ViewFinder.findView(convertView, R.id.tv_shops_order_list_operate_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopsOrderListModel orderModel = getList().get(position);
        holder.merchantTextView.setText(orderModel.getStore_name());
        // Reset to visible on each bind of a recycled row.
        holder.totalTextView.setVisibility(View.VISIBLE);
        // Fills the order_total_price resource with goods count, order amount and logistics fee,
        // then parses the result as HTML, so markup in that resource becomes styled text.
        String content = String.format(getContext().getString(R.string.order_total_price), orderModel.getCount_goods(), orderModel.getOrder_amount(), orderModel.getLogistics_fee());
        Spanned spanned;
        // From API 24 the two-argument fromHtml with legacy mode is used, and older systems use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(content);
        }
        holder.totalTextView.setText(spanned);
        holder.stateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.goods_orange));
        holder.stateTextView.setText(orderModel.getOrder_state_name());
        // Only state "1" gets a countdown. Every other case uses INVISIBLE rather than GONE, so
        // the time view keeps its space in the layout.
        if ("1".equals(orderModel.getOrder_state())) {
            // Stays 0 when end_time is null or not numeric, which hides the time view.
            long end_time = 0;
            try {
                end_time = Long.parseLong(orderModel.getEnd_time());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (end_time > 0) {
                holder.timeTextView.setVisibility(View.VISIBLE);
                // end_time is seconds, so "900" becomes a deadline 900000 ms after the order's
                // first bind, which later binds keep. It is re-parsed only after the first parse
                // gave a positive value.
                if (0 == orderModel.getMillis()) {
                    orderModel.setMillis(SystemClock.elapsedRealtime() + Math.abs(Long.parseLong(orderModel.getEnd_time())) * 1000);
                }
                // A deadline already passed hides the time view and starts no countdown.
                if (orderModel.getMillis() > SystemClock.elapsedRealtime()) {
                    startCountDown(position, orderModel, holder.timeTextView);
                } else {
                    holder.timeTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.timeTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.timeTextView.setVisibility(View.INVISIBLE);
        }
        // Old good views are removed only in this branch; in the empty case the container is
        // hidden, so its stale children are never seen.
        if (orderModel.getGoods_list() != null && orderModel.getGoods_list().size() > 0) {
            holder.goodsLinearLayout.setVisibility(View.VISIBLE);
            holder.goodsLinearLayout.removeAllViews();
            for (ShopsOrderGoodsModel goodsModel : orderModel.getGoods_list()) {
                // A fresh sub-view is inflated for every good on every bind and added before its
                // fields are filled.
                View view = View.inflate(getContext(), R.layout.view_refund_order, null);
                ImageView imageView = ViewFinder.findView(view, R.id.img_goods_image);
                TextView orderTextView = ViewFinder.findView(view, R.id.tv_order_title);
                TextView orderSpec = ViewFinder.findView(view, R.id.tv_order_spec);
                TextView goodsPrice = ViewFinder.findView(view, R.id.tv_goods_price);
                TextView goodsNum = ViewFinder.findView(view, R.id.tv_goods_num);
                holder.goodsLinearLayout.addView(view);
                ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_round, goodsModel.getGoods_img(), imageView);
                orderTextView.setText(goodsModel.getGoods_name());
                orderSpec.setText(goodsModel.getSpecifications_name());
                // The price goes through the format_money resource, and the count is shown with a
                // leading "x", so 3 becomes "x3".
                goodsPrice.setText(String.format(getContext().getString(R.string.format_money),goodsModel.getGoods_price()));
                goodsNum.setText("x" + goodsModel.getGoods_num());
            }
        } else {
            holder.goodsLinearLayout.setVisibility(View.GONE);
        }
        // Sets action buttons after the rest of the row so the state of this order decides them.
        setOrderDelByTypeAndState(holder, position);
        // All three listeners are recreated each bind to carry the current position.
        holder.merchantTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        holder.operateOneTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        holder.operateTwoTextView.setOnClickListener(new OnAdapterViewClickListener(position));
        return convertView;
    }

    /**
     * Passes the order's absolute deadline, which is based on elapsedRealtime, and a 1000 ms tick
     * to the manager; position and model are captured for the callbacks.
     */
    private void startCountDown(final int position, final ShopsOrderListModel model, View view) {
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
     * position and view are not used; only the fact that a pay countdown ended is reported.
     */
    private void doOnFinish(int position, View view) {
        if (timeListener != null) {
            timeListener.onPayTimeCountDownCompleted();
        }
    }

    /**
     * Divides by the order's getCountDownInterval value and colours the time with goods_orange
     * behind white text.
     */
    private void doOnTick(int position, View view, long millisUntilFinished, long countDownInterval) {
        long seconds = millisUntilFinished / countDownInterval;
        SpannableString spannableString = formatLongToTimeStr(getContext(),seconds, R.color.goods_orange, R.color.white);
        ((TextView) view).setText(spannableString);
    }

    /**
     * Builds minute and second strings, each padded to two digits, inserts them into
     * format_count_down_pay_time and colours both parts. For example, 59 seconds give "00" and
     * "59", and 600 give "10" and "00".
     */
    public SpannableString formatLongToTimeStr(Context context,Long seconds, int colorBg, int colorFg) {
        // Hours are dropped: 3725 seconds give 3725 % 3600 = 125, so minute 2 and second 5, shown as
        // "02" and "05".
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;

        String sMinute = "";
        // Only values 0 to 9 get a leading zero; minute is always below 60 here, so sMinute always
        // has two characters.
        if (minute <= 9) {
            sMinute = "0" + minute;
        } else {
            sMinute = "" + minute;
        }
        String sSecond = "";
        // second is below 60, so sSecond also ends up two characters long.
        if (second <= 9) {
            sSecond = "0" + second;
        } else {
            sSecond = "" + second;
        }
        String finalValue= String.format(context.getString(R.string.format_count_down_pay_time), sMinute, sSecond);

        // 分钟与秒数两段分别着色，两段之间相隔3个字符
        SpannableString spannableString = new SpannableString(finalValue);
        // The span offsets assume the format string starts with the minute and has exactly three
        // characters before the second. With two-digit parts they cover characters 0 to 2 and 5 to
        // 7.
        spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, colorBg)), 0, sMinute.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorFg)), 0, sMinute.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, colorBg)), sMinute.length()+3, sMinute.length()+sSecond.length()+3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorFg)), sMinute.length()+3, sMinute.length()+sSecond.length()+3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return  spannableString;
    }

    /**
     * Keeps the position it was created with; each bind makes new instances, so a recycled row
     * never reports an old position.
     */
    private class OnAdapterViewClickListener implements View.OnClickListener {
        int position;

        public OnAdapterViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.adapterViewClick(position, v);
            }
        }
    }

    /**
     * Caches view lookups for one row; stored in and read from the row view's tag.
     */
    private class ViewHolder {
        TextView merchantTextView, totalTextView, stateTextView, timeTextView, operateOneTextView, operateTwoTextView;
        LinearLayout goodsLinearLayout;
    }

    /**
     * Carries no order information, so the receiver must work out which order ended.
     */
    public interface OnPayTimeCountDownCompleted {
        void onPayTimeCountDownCompleted();
    }
}
