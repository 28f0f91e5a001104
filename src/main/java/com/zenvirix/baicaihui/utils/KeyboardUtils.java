/*
 * Registers a global layout listener on the activity's decor view and, on every layout pass,
 * compares the view's height with the bottom of the window's visible frame to infer how much the
 * keyboard covers. The listener keeps the last shown state so the caller hears only the changes.
 */
package com.zenvirix.baicaihui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a page when the soft keyboard opens or closes.
 */
public class KeyboardUtils {

	public interface KeyboardListener {
		void onKeyboardShown(int keyboardHeight);

		void onKeyboardHidden(int keyboardHeight);
	}

	/**
	 * Watches the layouts of the activity's window. The keyboard counts as shown when it covers
	 * more than a quarter of the window; the listener hears only the changes, with the covered
	 * height in pixels.
	 */
	public static void addKeyboardListener(Activity activity, final KeyboardListener listener) {
		final View rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Starts false, so a keyboard that is hidden at the first layout pass gives no
					// callback.
					private boolean shown = false;

					@Override
					public void onGlobalLayout() {
						Rect visibleRect = new Rect();
						rootView.getWindowVisibleDisplayFrame(visibleRect);
						int rootHeight = rootView.getHeight();
						// The visible frame ends above the keyboard, so the gap below it is the
						// covered height, e.g. a 1920 px root with a visible bottom of 1100 gives
						// 820.
						int keyboardHeight = rootHeight - visibleRect.bottom;
						// With a 1920 px root the threshold is 480 px, so smaller gaps at the
						// bottom never count as a keyboard.
						boolean nowShown = keyboardHeight > rootHeight / 4;
						if (nowShown != shown) {
							shown = nowShown;
							if (shown) {
								listener.onKeyboardShown(keyboardHeight);
							} else {
								listener.onKeyboardHidden(keyboardHeight);
							}
						}
					}
				});
	}
}
