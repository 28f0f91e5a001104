/*
 * Builds and configures the top bar of an HHActivity. getTopView inflates the immersive layout
 * once and caches its child views. It wires the back button to hide the soft keyboard and finish
 * the activity, and shows the status-bar spacer only on Lollipop and later. It then applies
 * TopViewConfig.defaults. The setters and getters work on those cached views, so they depend on
 * getTopView having been called first.
 */
package com.albetia.hhbaseutils.topbar;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.R;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.imp.HHTopViewManagerImp;
import com.albetia.hhbaseutils.ui.HHActivity;

/**
 * Immersive top bar for an activity, with a status-bar spacer (hh_tv_top_status) above the title
 * row. The view fields stay null until getTopView has run.
 */
public class ActivityTopView implements HHTopViewManagerImp {
    private HHActivity activity;
    private View topView;

    private TextView lineView;
    private TextView backView;
    private TextView titleView;
    private TextView moreView;
    private TextView statusView;
    private LinearLayout moreContainer;

    public ActivityTopView(HHActivity activity) {
        this.activity = activity;
    }

    public View getTopView() {
        // Later calls return the same view without inflating again or re-applying defaults.
        if (null == topView) {
            topView = View.inflate(activity,
                    R.layout.hh_include_top_immersive, null);
            statusView = ViewFinder.findView(topView,
                    R.id.hh_tv_top_status);
            titleView = ViewFinder.findView(topView, R.id.hh_tv_top_title);
            backView = ViewFinder.findView(topView, R.id.hh_tv_top_back);
            moreContainer = ViewFinder.findView(topView,
                    R.id.hh_ll_top_more);
            moreView = ViewFinder.findView(topView, R.id.hh_tv_top_more);

            lineView = ViewFinder.findView(topView, R.id.hh_tv_top_line);

            // Default back action: hides the keyboard for the clicked view, then closes the
            // activity. setOnBackClickListener replaces this listener.
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUtils.hideSoftInput(activity, view);
                    activity.finish();
                }
            });

            // Below Lollipop the spacer is GONE and takes no space, even though setDefaultTopInfo
            // still gives it a height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            setDefaultTopInfo();
        }
        return topView;
    }

    public void setTitleAlign(TopViewConfig.TitleMode mode) {
        // A left-aligned title gets a 10 dp left margin by default.
        setTitleAlign(mode, 10);
    }

    /**
     * Rules are added to the title's existing params, so rules from earlier calls stay in place.
     */
    public void setTitleAlign(TopViewConfig.TitleMode mode, int letterWidth) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        if (mode == TopViewConfig.TitleMode.LEFT) {
            params.addRule(RelativeLayout.RIGHT_OF, backView.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // letterWidth is in dp and is converted to pixels here.
            params.leftMargin = DensityUtils.dip2px(activity,
                    letterWidth);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        titleView.setLayoutParams(params);

    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBackgroundRes(int resource) {
        topView.setBackgroundResource(resource);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public TextView getBackView() {
        return backView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public LinearLayout getMoreContainer() {
        return moreContainer;
    }

    public TextView getMoreView() {
        return moreView;
    }

    @Override
    public void setDefaultTopInfo() {
        // Sizes the spacer to the real status bar height so the title row sits below it.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(statusParams);
        // A zero in these TopViewConfig.defaults fields means unset and keeps the layout's own
        // value. titleTextColor and titleMode have no such check and are always applied.
        if (TopViewConfig.defaults.backDrawable != 0) {
            topView.setBackgroundResource(TopViewConfig.defaults.backDrawable);
        }

        if (TopViewConfig.defaults.backLeftDrawable != 0) {

            backView.setCompoundDrawablesWithIntrinsicBounds(TopViewConfig.defaults.backLeftDrawable, 0, 0, 0);
        }

        if (TopViewConfig.defaults.titleSize > 0) {
            titleView.setTextSize(TopViewConfig.defaults.titleSize);
        }
        titleView.setTextColor(TopViewConfig.defaults.titleTextColor);
        setTitleAlign(TopViewConfig.defaults.titleMode);
        if (TopViewConfig.defaults.topLineColor != 0) {
            lineView.setBackgroundColor(TopViewConfig.defaults.topLineColor);
        }

        if (TopViewConfig.defaults.topLineHeight != 0) {
            setLineHeight(TopViewConfig.defaults.topLineHeight);
        }

    }

    /**
     * height is in dp. The line is pinned to the bottom at full width.
     */
    public void setLineHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView
                .getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dip2px(activity, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(params);
    }

    /**
     * Returns the cached view without inflating, unlike getTopView, so it is null before
     * getTopView has run.
     */
    public View getView() {
        return topView;
    }
}
