/*
 * Keeps a text at four lines until toggled and reports its state to an ExpandListener. setInitText
 * resets to folded and arms a one-time check; the next onMeasure counts the laid-out lines and
 * posts onShrink or onHide. toggle flips the limit between four and unlimited lines and reports
 * onExpand or onShrink at once. The listener must be set before the posted check runs, or that
 * result is not heard.
 */
package com.zenvirix.baicaihui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that starts folded to a few lines and can be unfolded. The "full text"/"fold" toggle is
 * a separate view of the row: the listener tells it what to show.
 */
public class ExpandableTextView extends TextView {
	/** Lines shown while folded. */
	private static final int COLLAPSED_LINES = 4;
	private boolean expanded = false;
	/** True after setInitText until the next measure has told the listener whether it folds. */
	private boolean needCheck = false;
	private ExpandListener expandListener;

	public interface ExpandListener {
		void onExpand(ExpandableTextView view);

		void onShrink(ExpandableTextView view);

		/** The text fits in the folded lines, so there is nothing to toggle. */
		void onHide(ExpandableTextView view);
	}

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows text folded. Once the view is measured the listener hears onShrink when the text is
	 * longer than the folded lines, or onHide when it fits.
	 */
	public void setInitText(String text) {
		// Resets the fold, so a view reused for a new text does not keep the previous text's
		// state.
		expanded = false;
		needCheck = true;
		// The limit is set before the text so the first measure already uses four lines.
		setMaxLines(COLLAPSED_LINES);
		setText(text);
	}

	/**
	 * Unfolds a folded text and folds an unfolded one.
	 */
	public void toggle() {
		expanded = !expanded;
		// Integer.MAX_VALUE removes the line limit.
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		if (expandListener != null) {
			if (expanded) {
				expandListener.onExpand(this);
			} else {
				expandListener.onShrink(this);
			}
		}
	}

	public void setExpandListener(ExpandListener listener) {
		this.expandListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The layout holds every line of the text; max lines only cut the height.
		if (needCheck && getLayout() != null) {
			// Cleared at once, so the many later measures do not report again.
			needCheck = false;
			// E.g. a text that wraps to 6 lines folds, while one of exactly 4 lines does not.
			final boolean folds = getLayout().getLineCount() > COLLAPSED_LINES;
			// The listener changes other views, so it runs after this layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					if (expandListener != null) {
						if (folds) {
							expandListener.onShrink(ExpandableTextView.this);
						} else {
							expandListener.onHide(ExpandableTextView.this);
						}
					}
				}
			});
		}
	}
}
