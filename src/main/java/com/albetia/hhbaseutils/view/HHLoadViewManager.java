/*
 * Switches a page between loading, no-data, failed and content views inside one container. The
 * page calls changeLoadState. Each state view is created on its first use and appended to the
 * container, so it lies above the content view, which is inserted at index 0 on the first SUCCESS.
 * showStateView then leaves exactly one state view visible, or none for SUCCESS. Taps on the
 * no-data and failed views go back to the page's own changeLoadState with LOADING.
 */
package com.albetia.hhbaseutils.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.model.HHLoadState;

import java.util.EnumMap;
import java.util.Map;

/**
 * The load states of a data page (HHBaseDataActivity, HHBaseDataFragment): the loading, no-data and
 * failed views, built on first use and laid over the page's content container, and the page's
 * content, made on the first SUCCESS. A tap on the no-data or failed view loads the page again, or
 * runs the listener set for that state.
 */
public class HHLoadViewManager {
	/**
	 * What the manager calls on its page.
	 */
	public interface Page {
		View initView();

		void initValues();

		void initListeners();

		void onPageLoad();

		void changeLoadState(HHLoadState state);
	}

	private Context context;
	private ViewGroup container;
	private Page page;
	/**
	 * The view made by page.initView(). It stays null until the first SUCCESS.
	 */
	private View contentView;
	/**
	 * EnumMap iterates in enum order and holds only states that have been shown; SUCCESS never
	 * gets an entry, because the content view stands for it.
	 */
	private Map<HHLoadState, View> stateViews = new EnumMap<HHLoadState, View>(HHLoadState.class);
	private Map<HHLoadState, View.OnClickListener> listeners = new EnumMap<HHLoadState, View.OnClickListener>(HHLoadState.class);
	/**
	 * Filled together with listeners, so it has an entry for every state that has a listener.
	 */
	private Map<HHLoadState, Boolean> keepDefaults = new EnumMap<HHLoadState, Boolean>(HHLoadState.class);

	public HHLoadViewManager(Context context, ViewGroup container, Page page) {
		this.context = context;
		this.container = container;
		this.page = page;
	}

	/**
	 * Sets what a tap on the view of the given state does. With keepDefault false the listener
	 * replaces the reload; with true the reload still runs after it.
	 */
	public void setOnClickListener(HHLoadState state, View.OnClickListener listener, boolean keepDefault) {
		// A second call for the same state replaces the earlier listener and flag.
		listeners.put(state, listener);
		keepDefaults.put(state, keepDefault);
	}

	/**
	 * Puts the page in the given state. The first SUCCESS adds initView() to the container and
	 * runs initValues() and initListeners() before it returns; LOADING calls onPageLoad().
	 */
	public void changeLoadState(HHLoadState state) {
		if (HHLoadState.SUCCESS == state) {
			if (null == contentView) {
				// Set before initValues runs, so a SUCCESS from inside initValues only shows the
				// content.
				contentView = page.initView();
				// Index 0 puts the content below every state view already added, so the loading
				// view created earlier still covers it until it is hidden.
				container.addView(contentView, 0, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				// SUCCESS has no state view, so this only hides the others.
				showStateView(state);
				page.initValues();
				page.initListeners();
				// Returning here skips the LOADING check, which cannot match, and the visibility
				// call, since the new view is already visible.
				return;
			}
			contentView.setVisibility(View.VISIBLE);
		} else if (null != contentView) {
			// Before the first SUCCESS there is no content view to hide.
			contentView.setVisibility(View.GONE);
		}
		showStateView(state);
		if (HHLoadState.LOADING == state) {
			// Runs after the loading view is shown. Trace: the first LOADING creates the loading
			// view and calls onPageLoad. A later SUCCESS adds the content and hides that view. A
			// FAILED after that hides the content and creates the failed view on top.
			page.onPageLoad();
		}
	}

	/**
	 * Shows the view of the given state and hides the others.
	 */
	private void showStateView(HHLoadState state) {
		// Each state view is built lazily, once per state.
		if (HHLoadState.SUCCESS != state && !stateViews.containsKey(state)) {
			stateViews.put(state, createStateView(state));
		}
		for (Map.Entry<HHLoadState, View> entry : stateViews.entrySet()) {
			entry.getValue().setVisibility(entry.getKey() == state ? View.VISIBLE : View.GONE);
		}
	}

	private View createStateView(final HHLoadState state) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER);
		switch (state) {
		case LOADING:
			layout.addView(new ProgressBar(context));
			textView.setText(R.string.hh_loading);
			// Takes the taps, so nothing under the loading view reacts.
			layout.setClickable(true);
			break;
		case NODATA:
			textView.setText(R.string.hh_no_data);
			break;
		default:
			textView.setText(R.string.hh_net_error);
			break;
		}
		layout.addView(textView);
		// The loading view gets no click listener; setClickable alone makes it swallow taps.
		if (HHLoadState.LOADING != state) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looked up at tap time, so a listener set after the view was built still
					// applies.
					View.OnClickListener listener = listeners.get(state);
					if (null != listener) {
						listener.onClick(v);
						// keepDefaults holds a value whenever listeners does, because
						// setOnClickListener puts both together.
						if (!keepDefaults.get(state)) {
							return;
						}
					}
					// Goes through the page rather than straight to this manager.
					page.changeLoadState(HHLoadState.LOADING);
				}
			});
		}
		// Appended last, so it draws over the content and over earlier state views.
		container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
