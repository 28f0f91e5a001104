/*
 * Binds each notice to a row of item_main showing the author's head image and nick, the add time,
 * expandable detail text, an optional image gallery, a state label and a live countdown. The type
 * given to setControler applies to the whole list: it picks the countdown target, the state text
 * and whether the snatch button shows. Countdowns run through a ViewCountDownManager given by
 * setCountDownTask; its tick callback rewrites the countdown text and its finish callback sends a
 * local broadcast. Snatch, share and head taps go to the AdapterViewClickListener with the row
 * position.
 */
package com.zenvirix.baicaihui.adapter.main;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.main.MainModel;
import com.zenvirix.baicaihui.utils.countdown.ViewCountDownManager;
import com.zenvirix.baicaihui.utils.countdown.CountDownGroup;
import com.zenvirix.baicaihui.utils.countdown.EqualsUtil;
import com.zenvirix.baicaihui.utils.image.ImageLoader;
import com.zenvirix.baicaihui.view.CommentGalleryLayout;
import com.zenvirix.baicaihui.view.ExpandableTextView;

import java.util.List;

public class MainListAdapter extends HHBaseAdapter<MainModel> {
	ViewHolder viewHolder;

	public MainListAdapter(Context context, List<MainModel> list) {
		super(context, list);
		viewHolder = null;
	}

	private AdapterViewClickListener listener;
	/** 数据类型 1 正在进行 其他 即将开始 */
	private int type;

	/**
	 * Set both before the list is shown. The type is read on every bind and every tick, and the
	 * listener is called without a null check on snatch, share and head taps.
	 */
	public void setControler(AdapterViewClickListener listener, int type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_main, null);
			holder = new ViewHolder();
			holder.imageView = ViewFinder
					.findView(convertView, R.id.img_item_main);
			holder.nickTextView = ViewFinder
					.findView(convertView, R.id.tv_item_main_nick);
			holder.snatchTextView = ViewFinder
					.findView(convertView, R.id.tv_item_main_snatch);
			holder.shareTextView = ViewFinder
					.findView(convertView, R.id.tv_item_main_share);
			holder.stateTextView = ViewFinder
					.findView(convertView, R.id.tv_item_main_state);
			holder.downTimeTextView = ViewFinder.findView(
					convertView, R.id.tv_item_main_down_time);
			holder.addTimeTextView = ViewFinder.findView(
					convertView, R.id.tv_item_main_add_time);
			holder.contentTextView = ViewFinder.findView(
					convertView, R.id.tv_item_main_content);
			holder.allTextView = ViewFinder.findView(convertView,
					R.id.tv_item_main_all_text);
			holder.galleryLinearLayout = ViewFinder
					.findView(convertView, R.id.ll_item_main_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainModel model = getList().get(position);
		// Restores the state and countdown views on each bind, since cancelCountDown hides the
		// countdown on rows whose deadline has passed and this view may now be reused for a live
		// row.
		holder.stateTextView.setVisibility(View.VISIBLE);
		holder.downTimeTextView.setVisibility(View.VISIBLE);
		// 头像加载
		ImageLoader.getInstance().loadImage(getContext(),
				R.drawable.default_head,
				model.getHead_img(), holder.imageView);
		holder.nickTextView.setText(model.getNick_name());

		holder.addTimeTextView.setText(getContext().getString(
				R.string.add_time)
				+ " " + model.getAdd_time());
		// Null or empty detail hides both the text and its expand button. Otherwise the text is
		// reset for this row and both are shown.
		if (TextUtils.isEmpty(model.getNotice_detail())) {
			holder.contentTextView.setVisibility(View.GONE);
			holder.allTextView.setVisibility(View.GONE);
		} else {
			holder.contentTextView.setInitText(model.getNotice_detail());
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.allTextView.setVisibility(View.VISIBLE);
		}
		if (model.getNotice_gallery_list() != null
				&& model.getNotice_gallery_list().size() > 0) {
			// The gallery width is the screen width less dip2px of 130, and it is passed to
			// setGalleryList together with the list. A null or empty list hides the gallery.
			holder.galleryLinearLayout.setVisibility(View.VISIBLE);
			// 获取屏幕的宽度
			int galleryWidth = StatusBarUtils.getScreenWidth(getContext())
					- DensityUtils.dip2px(getContext(), 130);
			holder.galleryLinearLayout.setGalleryList(
					model.getNotice_gallery_list(), galleryWidth);
		} else {
			holder.galleryLinearLayout.setVisibility(View.GONE);
		}
		// In progress reads end_time; upcoming reads start_time. Either is taken as seconds, made
		// positive and turned into a deadline on elapsedRealtime at the model's first bind, so
		// "90" gives now + 90000; later binds count on to that same deadline. Null or non-numeric
		// text throws NumberFormatException. Zero, or a deadline passed, cancels the countdown and
		// hides its text.
		if (1 == type) {
			// 计算时间差
			if (0 == model.getMillis()) {
				model.setMillis(SystemClock.elapsedRealtime()
						+ Math.abs(Long.parseLong(model.getEnd_time())) * 1000);
			}
			if (model.getMillis() > SystemClock.elapsedRealtime()) {
				startCountDown(position, model, holder.downTimeTextView);
			} else {
				cancelCountDown(position, holder.downTimeTextView);
			}
			holder.stateTextView.setText(getContext().getString(
					R.string.in_progress));
			// 设置是否显示抢单按钮
			holder.snatchTextView.setVisibility(View.VISIBLE);
		} else {
			if (0 == model.getMillis()) {
				model.setMillis(SystemClock.elapsedRealtime()
						+ Math.abs(Long.parseLong(model.getStart_time())) * 1000);
			}
			if (model.getMillis() > SystemClock.elapsedRealtime()) {
				startCountDown(position, model, holder.downTimeTextView);
			} else {
				cancelCountDown(position, holder.downTimeTextView);
			}
			holder.snatchTextView.setVisibility(View.GONE);
			holder.stateTextView.setText(getContext().getString(
					R.string.progress_will_start));
		}
		// Fresh listeners on each bind carry this row's current position rather than the one a
		// recycled view held.
		holder.snatchTextView
				.setOnClickListener(new MyClickListener(position));
		holder.shareTextView.setOnClickListener(new MyClickListener(position));
		holder.imageView.setOnClickListener(new MyClickListener(position));
		// The button only toggles the text. Its label changes come back through the expand
		// listener below, which is set again on each bind so that it updates this row's holder.
		holder.allTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.contentTextView.toggle();
			}
		});

		holder.contentTextView
				.setExpandListener(new ExpandableTextView.ExpandListener() {

					@Override
					public void onExpand(ExpandableTextView view) {
						holder.allTextView.setText(R.string.back_text);
					}

					@Override
					public void onShrink(ExpandableTextView view) {
						holder.allTextView.setText(R.string.all_text);
					}

					// Once hidden here, the button is shown again by the next bind that has
					// non-empty detail.
					@Override
					public void onHide(ExpandableTextView view) {
						holder.allTextView.setVisibility(View.GONE);
					}
				});
		return convertView;
	}

	/**
	 * Does nothing until setCountDownTask supplies a manager. The end is the model's deadline on
	 * elapsedRealtime, so wall-clock changes do not move it. It ticks every second.
	 */
	private void startCountDown(final int position, final MainModel model,
			View view) {
		if (mCountDownTask != null) {
			mCountDownTask.startCountDown(view, model.getMillis(), 1000L,
					new CountDownGroup.TickListener() {
						@Override
						public void onTick(View v, long millisUntilFinished) {
							doOnTick(position, v, millisUntilFinished,
									model.getCountDownInterval());
						}

						@Override
						public void onFinish(View v) {
							doOnFinish(position, v);
						}
					});
		}
	}

	/**
	 * Stops any ticking for this view and hides it even when no manager is set, so an ended
	 * countdown shows no text.
	 */
	private void cancelCountDown(int position, View view) {
		if (mCountDownTask != null) {
			mCountDownTask.cancelForView(view);
		}
		view.setVisibility(View.GONE);
	}

	/**
	 * Null until setCountDownTask supplies one. While it is null, startCountDown does nothing and
	 * the countdown text is not updated.
	 */
	private ViewCountDownManager mCountDownTask;

	/**
	 * Sends a local broadcast with this action, so receivers registered for it through
	 * LocalBroadcastManager learn that a countdown has ended.
	 */
	private void doOnFinish(int position, View v) {
		Intent intent = new Intent("com.zenvirix.baicaihuirefresh_main_down_finish");
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	private void doOnTick(int position, View v, long millisUntilFinished,
			long countDownInterval) {
		// Divides the remaining milliseconds by the model's interval. With an interval of 1000,
		// 90500 ms becomes 90, which formatDateTime reads as seconds. A zero interval throws
		// ArithmeticException.
		millisUntilFinished = millisUntilFinished / countDownInterval;

		String time = formatDateTime(millisUntilFinished);
		// Type 1 appends the is_end text; any other type appends the is_start text.
		if (1 == type) {
			TextView textView = (TextView) v;
			textView.setText(time + getContext().getString(R.string.is_end));
		} else {
			TextView textView = (TextView) v;
			textView.setText(time + getContext().getString(R.string.is_start));
		}

	}

	/**
	 * Only a different manager, compared null-safely, is stored. The redraw then rebinds the
	 * visible rows so that their countdowns start on the new manager.
	 */
	public void setCountDownTask(ViewCountDownManager countDownTask) {
		if (!EqualsUtil.equalsNullSafe(mCountDownTask, countDownTask)) {
			mCountDownTask = countDownTask;
			notifyDataSetChanged();
		}

	}

	/**
	 * Takes whole seconds and shows only the leading units. Any day count shows days alone, so
	 * 90061 gives just 1 plus the day text. 3725 gives 1 hour, 2 minutes and 5 seconds, and 65
	 * gives minutes and seconds. Zero or any negative value gives an empty string.
	 */
	public String formatDateTime(long seconds) {
		long day = 0, hour = 0, minute = 0, second = 0;
		String dayTime = "", hourTime = "", minuteTime = "", secondTime = "";
		second = seconds;

		if (second >= 24 * 60 * 60) {
			day = second / (24 * 60 * 60);
			second = second % (24 * 60 * 60);
			dayTime = day + getContext().getString(R.string.time_day);
		}
		if (second >= 60 * 60) {
			hour = second / (60 * 60);
			second = second % (60 * 60);
			hourTime = hour + getContext().getString(R.string.time_hours);
		}
		minute = second / (60);
		second = second % (60);
		minuteTime = minute + getContext().getString(R.string.minutes);
		// This is true for any non-negative input. A negative input leaves day and hour at zero
		// and minute at or below zero, so no branch below picks a unit.
		if (second >= 0) {
			secondTime = second + getContext().getString(R.string.second);
		}
		String dateTime = "";
		if (day > 0) {
			dateTime = dayTime;
		} else {
			if (hour > 0) {
				dateTime = hourTime + minuteTime + secondTime;
			} else {
				if (minute > 0) {
					dateTime = minuteTime + secondTime;
				} else {
					if (second > 0) {
						dateTime = secondTime;
					}
				}
			}
		}
		return dateTime;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView nickTextView;
		TextView snatchTextView, shareTextView;
		TextView stateTextView;
		TextView downTimeTextView;
		TextView addTimeTextView;
		ExpandableTextView contentTextView;
		TextView allTextView;
		CommentGalleryLayout galleryLinearLayout;
	}

	/**
	 * Reports the tap with the position captured at bind time and the view that was tapped.
	 */
	private class MyClickListener implements View.OnClickListener {
		int posi;

		public MyClickListener(int posi) {
			this.posi = posi;
		}

		@Override
		public void onClick(View v) {
			listener.adapterViewClick(posi, v);
		}
	}

}
