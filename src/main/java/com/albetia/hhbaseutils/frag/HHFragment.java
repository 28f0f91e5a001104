/*
 * Builds each fragment's view in code and gives subclasses a message loop. onCreateView makes a
 * vertical root with a wrap-content top layout and a container that fills the rest, then attaches
 * a TopViewController in immersive mode. The weak handler, created with the fragment, forwards
 * messages to processHandlerMsg. The layout and controller fields point at the newest frame and
 * stay null until the first onCreateView, so their getters, getTopView and setPageTitle need it to
 * have run.
 */
package com.albetia.hhbaseutils.frag;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.model.HHWeakHandler;
import com.albetia.hhbaseutils.topbar.FragmentImmersiveTopView;
import com.albetia.hhbaseutils.topbar.TopViewConfig;
import com.albetia.hhbaseutils.topbar.TopViewController;

/**
 * Root of every page fragment. onCreateView builds the frame: a vertical root holding the top
 * layout (with the immersive bar of TopViewController) and the content container below it. The
 * page Handler runs on the main looper and hands every message to processHandlerMsg.
 */
public abstract class HHFragment extends Fragment {
	private LinearLayout topLayout;
	private FrameLayout containerLayout;
	private TopViewController topViewController;

	/**
	 * Made together with the fragment instance, so it exists before any view and subclasses may
	 * use getHandler in their own field initializers.
	 */
	private HHWeakHandler<HHFragment> handler = new HHWeakHandler<HHFragment>(this) {
		@Override
		public void processHandlerMessage(Message msg) {
			processHandlerMsg(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflater, container and savedInstanceState are not used; every call builds a new tree
		// and replaces the fields.
		LinearLayout rootLayout = new LinearLayout(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout = new LinearLayout(getActivity());
		topLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout = new FrameLayout(getActivity());
		rootLayout.addView(topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the container take whatever height the top layout leaves.
		rootLayout.addView(containerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		topViewController = new TopViewController(this);
		topViewController.setType(TopViewConfig.TopMode.IMMERSIVE);
		return rootLayout;
	}

	public abstract View initView();

	public abstract void initValues();

	public abstract void initListeners();

	public abstract void processHandlerMsg(Message msg);

	public Context getPageContext() {
		// getActivity is null while the fragment is not attached, so this is null then too.
		return getActivity();
	}

	public Handler getHandler() {
		return handler;
	}

	public void sendHandlerMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendEmptyHandlerMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public <V extends View> V findView(View parent, int id) {
		return ViewFinder.findView(parent, id);
	}

	public void setPageTitle(int resId) {
		// FragmentDefaultTopView is a FragmentImmersiveTopView too.
		HHTopViewManagerImp topView = getTopView();
		// Any other kind of top view is left untouched and no title is set.
		if (topView instanceof FragmentImmersiveTopView) {
			((FragmentImmersiveTopView) topView).getTitleView().setText(resId);
		}
	}

	/**
	 * The layout that holds the top bar. Emptying it removes the bar.
	 */
	public LinearLayout getTopLayout() {
		return topLayout;
	}

	/**
	 * The FrameLayout under the top bar that holds the page content.
	 */
	public ViewGroup getBaseContainerLayout() {
		return containerLayout;
	}

	/**
	 * The bar that TopViewController made.
	 */
	public HHTopViewManagerImp getTopView() {
		return topViewController.getManager();
	}
}
