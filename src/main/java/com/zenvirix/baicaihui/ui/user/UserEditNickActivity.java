/*
 * Edits the user's nickname. The current value comes in the "content" extra, is submitted on a
 * worker thread with field type "1", and on code 100 goes back to the caller in the same extra
 * with RESULT_OK before the screen closes. On failure the screen stays open and shows a toast.
 */
package com.zenvirix.baicaihui.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

public class UserEditNickActivity extends HHBaseActivity implements View.OnClickListener {

	private EditText nickEdit;
	private TextView submitButton;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_edit_nick, null);
		nickEdit = findView(view, R.id.et_edit_nick);
		submitButton = findView(view, R.id.tv_edit_nick_submit);
		return view;
	}

	@Override
	public void initValues() {
		// 修改昵称
		setPageTitle(R.string.edit_nick);
		if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
			nickEdit.setText(getIntent().getStringExtra("content"));

			// Puts the cursor after the trimmed text. The trimmed length never exceeds the full
			// text's length, so the index is always in range.
			nickEdit.setSelection(nickEdit.getText().toString().trim().length());
		}
	}

	@Override
	public void initListeners() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击了确认按钮
		case R.id.tv_edit_nick_submit:
			submitNick("1");
			break;
		default:
			break;
		}
	}

	private void submitNick(final String fieldType) {
		// Blank or whitespace-only input is rejected before any dialog or request.
		if (TextUtils.isEmpty(nickEdit.getText().toString().trim())) {
			TipUtils.getInstance().showToast(getPageContext(), R.string.edit_nick_hint);
			return;
		}
		TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求服务器修改昵称
				String result = UserCenterApi.editUserInfo(SessionPrefs.getUserId(getPageContext()), fieldType,
						nickEdit.getText().toString().trim());
				int code = JsonUtils.parseResultCode(result);
				String msg = ResponseUtils.getResultMessage(result);
				if (100 == code) {
					// Code 100 becomes message 0; any other code goes through sendErrorMessage and
					// is read under what 100.
					ResponseUtils.sendResultMessage(getHandler(), 0, code, msg);
				} else {
					ResponseUtils.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		TipUtils.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			Intent intent = new Intent();
			// Sends back the trimmed text under the same "content" key that supplied the initial
			// value.
			intent.putExtra("content", nickEdit.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case 100:
			// arg1 -1 shows the generic network error; otherwise the text carried in msg.obj is
			// shown.
			if (-1 == msg.arg1) {
				TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
			} else {
				TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
			}
			break;
		default:
			break;
		}
	}

}
