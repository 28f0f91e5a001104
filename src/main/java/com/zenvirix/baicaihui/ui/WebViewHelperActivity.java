/*
 * Shows a help page in a WebView, taking its title and an optional URL from the launching intent.
 * When the page loads, a worker thread asks the settings API for the link of the "helper_id"
 * extra. On result code 100 it stores that link in the shared url field, then posts the code to
 * processHandlerMsg, which turns it into a success or failed load state. showPage loads whatever
 * url holds when it runs and keeps the view hidden until the page finishes, then fades it in over
 * 800 ms.
 */
package com.zenvirix.baicaihui.ui;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.ui.HHBaseWebActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.setting.SettingApi;

public class WebViewHelperActivity extends HHBaseWebActivity {
	private WebView webView;
	private String url;

	@Override
	public boolean initOnCreate() {
		String title = getIntent().getStringExtra("title");
		setPageTitle(title);
		url = getIntent().getStringExtra("url");
		// A non-empty URL extra marks the page as loaded at once and returns true; an empty or
		// missing one returns false, leaving url to come from requestHelperDetail.
		if (!TextUtils.isEmpty(url)) {
			changeLoadState(HHLoadState.SUCCESS);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPageLoad() {
		requestHelperDetail();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_webview_help, null);
		webView = findView(view, R.id.wv_helper);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initValues() {
		showPage();
	}

	@Override
	public void initListeners() {

	}

	private void showPage() {
		final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(800);
		animation.setFillAfter(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// The view stays hidden until onPageFinished, so a half-drawn page is not shown;
		// setFillAfter keeps it at full opacity once the fade ends.
		webView.setVisibility(View.INVISIBLE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				changeLoadState(HHLoadState.SUCCESS);
				webView.setVisibility(View.VISIBLE);
				webView.setAnimation(animation);
				animation.start();
			}
		});
	}

	private void requestHelperDetail() {
		final String helperId = getIntent().getStringExtra("helper_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = SettingApi.requestHelperUrl(helperId);
				int resultCode = JsonUtils.parseResultCode(result);
				if (resultCode == 100) {
					// url is only replaced on code 100; on any other code it keeps the value taken
					// from the intent.
					url = JsonUtils.parseNestedString(result, "result", "link_url");
				}
				Message msg = WebViewHelperActivity.this.getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = resultCode;
				WebViewHelperActivity.this.sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				break;
			default:
				changeLoadState(HHLoadState.FAILED);
				break;
			}
			break;

		default:
			break;
		}
	}
}
