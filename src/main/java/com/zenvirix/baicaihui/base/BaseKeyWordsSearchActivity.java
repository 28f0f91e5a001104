/*
 * Shows a keyword search screen that hands the entered or chosen keyword back to the caller as the
 * result extra "key_words" and then finishes. The intent extras "hint" and "key_words" prefill the
 * box, and "type" selects which history set SearchHistoryManager reads and writes. Type "2" is the
 * only one allowed to submit an empty keyword. History is read, cleared or pruned on a new thread,
 * and each worker posts a handler message (what 0, 2 or 3) that processHandlerMsg uses to rebuild
 * or hide the history chips. historyList is the state shared by those workers, the chips' index
 * tags and the message handling.
 */
package com.zenvirix.baicaihui.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.StatusBarUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.db.SearchHistoryManager;
import com.zenvirix.baicaihui.utils.DialogUtils;

import java.util.List;

/***
 * 关键字搜索基类
 */
public class BaseKeyWordsSearchActivity extends HHBaseActivity implements
		View.OnClickListener
{
	/** 编辑框 **/
	private EditText searchEditText;
	private ImageView searchIcon;

	/** 搜索历史 **/
	private FlexboxLayout historyLayout;
	/**
	 * Filled by loadHistory's worker thread. Each chip's tag is an index into this list, so the
	 * list and the chips must be rebuilt together after any removal.
	 */
	private List<String> historyList;
	private TextView clearHistoryView, cancelView;
	private LinearLayout topLayout;
	private TextView showView;

	@Override
	public View initView()
	{
		View view = View.inflate(getPageContext(),
				R.layout.base_activity_key_words_search, null);
		searchEditText = ViewFinder.findView(view, R.id.et_key_word);
		searchIcon = ViewFinder.findView(view, R.id.img_key_search);
		historyLayout = ViewFinder.findView(view, R.id.flex_key);
		clearHistoryView = ViewFinder.findView(view, R.id.tv_base_key_clean);
		cancelView = ViewFinder.findView(view, R.id.tv_search_cancel);
		topLayout = ViewFinder.findView(view, R.id.llayout_top);
		showView = ViewFinder.findView(view, R.id.tv_show);
		return view;
	}

	@Override
	public void initValues() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and above, the top bar grows to top_height plus the status bar height,
			// and showView, sized to exactly the status bar height, fills the added space.
			int height = (int) getResources().getDimension(R.dimen.hh_top_height) + StatusBarUtils.getStatusBarHeight(getPageContext());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
			layoutParams.height = height;
			topLayout.setLayoutParams(layoutParams);
			showView.setHeight(StatusBarUtils.getStatusBarHeight(getPageContext()));
			showView.setVisibility(View.VISIBLE);
		}

		// Clears the inherited top bar area, since the inflated layout has its own top row
		// (topLayout).
		getBaseTopLayout().removeAllViews();
		InputUtils.showSoftInput(getPageContext(), searchEditText);
		String hint = getIntent().getStringExtra("hint");
		String keyWords = getIntent().getStringExtra("key_words");

		// Loading starts before the prefill below, but the chips are drawn only when message 0
		// arrives, so this order does not affect the text box.
		loadHistory();

		if (!TextUtils.isEmpty(keyWords)) {
			searchEditText.setText(keyWords);
			// Puts the cursor after the prefilled text so typing appends to it.
			searchEditText.setSelection(keyWords.length());
		}
		if (!TextUtils.isEmpty(hint)) {
			searchEditText.setHint(hint);
		}
	}

	private void submitSearch() {
		// Spaces are removed everywhere, not just trimmed: "  red  apple " becomes "redapple".
		String key_words = searchEditText.getText().toString().trim().replace(" ", "");
		// Empty input is rejected with a toast unless type is "2". Accepted input is saved to that
		// type's history, returned under "key_words" with RESULT_OK, and the screen closes.
		if(!"2".equals(getIntent().getStringExtra("type")) && TextUtils.isEmpty(key_words))
		{
			TipUtils.getInstance().showToast(getPageContext(), R.string.bkws_hint_key);
		}
		else
		{
			SearchHistoryManager.getInstance(getPageContext()).saveSearchKeyword(key_words, getIntent().getStringExtra("type"));
			Intent intent = new Intent();
			intent.putExtra("key_words", key_words);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void initListeners() {

		cancelView.setOnClickListener(this);

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacts only to the release of the Enter key with no repeat, so one press submits
				// once. The steps below match submitSearch.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {

					String key_words = searchEditText.getText().toString().trim().replace(" ", "");
					if(!"2".equals(getIntent().getStringExtra("type")) && TextUtils.isEmpty(key_words))
					{
						TipUtils.getInstance().showToast(getPageContext(), R.string.bkws_hint_key);
					}
					else
					{
						SearchHistoryManager.getInstance(getPageContext()).saveSearchKeyword(key_words, getIntent().getStringExtra("type"));
						Intent intent = new Intent();
						intent.putExtra("key_words", key_words);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it normally.
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Detaches itself while relabelling and re-attaches at the end, so it stays
				// registered exactly once.
				searchEditText.removeTextChangedListener(this);
				// The cancel view doubles as the submit button: blank text shows "cancel" and any
				// non-blank text shows "sure", matching the branch taken in onClick.
				if (TextUtils.isEmpty(s.toString().trim())) {
					cancelView.setText(R.string.cancel);
				} else {
					cancelView.setText(R.string.sure);
				}
				searchEditText.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {

			}
		});
	}


	@Override
	public void onClick(View v)
	{

		switch (v.getId()) {
			case R.id.tv_search_cancel:
				// Blank text just closes the screen with no result set; otherwise the text goes
				// through submitSearch's checks.
				if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
					finish();
				} else {
					submitSearch();
				}
				break;
		}
	}

	/** 删除某个搜索历史记录 **/
	private void deleteHistoryItem(final int position)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The keyword is looked up by position on the worker thread. Message 3 carries the
				// same position in arg1, so processHandlerMsg removes the matching list entry.
				SearchHistoryManager.getInstance(getPageContext()).deleteSearchKeyword(historyList.get(position), getIntent().getStringExtra("type"));
				Message msg = getNewHandlerMessage();
				msg.what = 3;
				msg.arg1 = position;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/** 清空搜索历史 **/
	private void clearHistory()
	{

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clears only the history stored for the current type. Message 2 then empties the
				// in-memory list and hides the history views.
				SearchHistoryManager.getInstance(getPageContext()).clearSearchHistory(getIntent().getStringExtra("type"));
				Message msg = getNewHandlerMessage();
				msg.what = 2;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/** 加载搜索历史 **/
	private void loadHistory()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String type = getIntent().getStringExtra("type");
				// Replaces historyList with a fresh list for this type. Message 0 then asks
				// processHandlerMsg to draw it.
				historyList = SearchHistoryManager.getInstance(getPageContext()).getSearchHistory(type);
				sendEmptyHandlerMessage(0);
				Log.i("chh", "list.size ==" + historyList.size());
			}
		}).start();
	}

	private void refreshHistoryViews() {
		// Rebuilds every chip from scratch, so each tag index matches the current historyList
		// order.
		historyLayout.removeAllViews();

		// 8 dp in pixels, used as the chips' side padding and margin, and halved (4 dp) for their
		// top and bottom padding.
		int padding = DensityUtils.dip2px(getPageContext(), 8);

		// The clear-all listener is reassigned on every refresh, and it asks for confirmation
		// before clearHistory runs.
		clearHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showOptionDialog(getPageContext(), getString(R.string.bkws_clean_history_hint), new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
						clearHistory();
					}
				}, new HHDialogListener() {
					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				}, true);
			}
		});

		if (null != historyList && historyList.size() > 0)
		{
			historyLayout.setVisibility(View.VISIBLE);
			clearHistoryView.setVisibility(View.VISIBLE);
			// All chips share one LayoutParams instance: 8 dp margins on the left, right and
			// bottom, and none on top.
			FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(padding, 0, padding, padding);
			for (int i = 0; i < historyList.size(); i++) {
				HistoryItemListener itemListener = new HistoryItemListener();
				TextView textView = new TextView(getPageContext());
				textView.setTextSize(14);
				textView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.black_text));
				textView.setPadding(padding, padding / 2, padding, padding / 2);
				textView.setBackgroundResource(R.drawable.base_bkws_shape_search_bg);
				textView.setGravity(Gravity.CENTER);
				textView.setOnClickListener(itemListener);
				textView.setOnLongClickListener(itemListener);
				textView.setText(historyList.get(i).trim());
				// The tag stores the chip's index into historyList, which HistoryItemListener
				// reads back.
				textView.setTag(Integer.valueOf(i));
				historyLayout.addView(textView, lp);
			}
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles both taps and long presses on a history chip, resolving the keyword through the
	 * chip's index tag.
	 */
	private class HistoryItemListener implements View.OnClickListener, View.OnLongClickListener {
		public HistoryItemListener() {
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			String keywords = historyList.get(position);
			// Unlike typed input, the stored keyword is returned without trimming or space
			// removal; only the chip's display text is trimmed. It is saved to the type's history
			// again before returning.
			if(!"2".equals(getIntent().getStringExtra("type")) && TextUtils.isEmpty(keywords))
			{
				TipUtils.getInstance().showToast(getPageContext(), R.string.bkws_hint_key);
			}
			else
			{
				SearchHistoryManager.getInstance(getPageContext()).saveSearchKeyword(keywords, getIntent().getStringExtra("type"));
				Intent intent = new Intent();
				intent.putExtra("key_words", keywords);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// A final copy, so the confirm callback below can delete this entry after the dialog
			// is answered.
			final int position = (Integer) view.getTag();

			DialogUtils.showOptionDialog(getPageContext(), getString(R.string.bkws_sure_del_hint), new HHDialogListener() {
				@Override
				public void onClick(Dialog dialog, View view) {
					deleteHistoryItem(position);
					dialog.dismiss();
				}
			}, new HHDialogListener() {
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
				}
			}, true);
			// Consuming the long press stops a tap from also firing and returning the keyword.
			return true;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Any progress dialog is dismissed before each message is handled, whatever its code.
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// 0: history loaded, so the chips are drawn.
				refreshHistoryViews();
				break;
			case 2:
				// 2: stored history cleared, so the list and its views are emptied and hidden.
				historyList.clear();
				historyLayout.removeAllViews();
				clearHistoryView.setVisibility(View.GONE);
				historyLayout.setVisibility(View.GONE);
				break;
			case 3:
				// 3: one entry deleted at index arg1. Removing it shifts later entries down, so
				// the chips are redrawn to renumber their tags, or hidden if none are left.
				historyList.remove(msg.arg1);
				if (historyList.size() == 0) {
					historyLayout.removeAllViews();
					clearHistoryView.setVisibility(View.GONE);
					historyLayout.setVisibility(View.GONE);
				} else {
					refreshHistoryViews();
				}
				break;
			default:
				break;
		}
	}
}
