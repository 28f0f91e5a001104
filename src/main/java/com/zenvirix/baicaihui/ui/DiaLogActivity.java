/*
 * Shows a push message as a dialog-style screen: the title and content come from the PushModel in
 * the intent extra "model", and the confirm and cancel buttons close it. A push of type "-1"
 * clears the saved login through SessionPrefs, hides cancel and makes confirm open LoginActivity
 * in a fresh task. onCreate inflates the views once, and fillData and bindListeners run again for
 * each new intent.
 */
package com.zenvirix.baicaihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.ui.user.LoginActivity;
import com.zenvirix.baicaihui.utils.getui.PushModel;
import com.zenvirix.baicaihui.utils.SessionPrefs;

/**
 * <p>
 * 描述：显示推送提示信息的弹窗页
 * </p>
 */
public class DiaLogActivity extends Activity implements View.OnClickListener {


    private TextView titleView;
    private TextView msgView;
    private TextView sureView;
    private TextView cancelView;
    private PushModel pushModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        fillData();
        bindListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before fillData, which reads getIntent(); without it a second push
        // would show the first push again.
        setIntent(intent);
        fillData();
        bindListeners();
    }

    private View initView() {
        View view = View.inflate(this, R.layout.activity_dialog, null);
        titleView = ViewFinder.findView(view, R.id.tv_dialog_title);
        msgView = ViewFinder.findView(view, R.id.tv_dialog_msg);
        sureView = ViewFinder.findView(view, R.id.tv_dialog_sure);
        cancelView = ViewFinder.findView(view, R.id.tv_dialog_cancel);

        return view;
    }

    private void fillData() {
        // The intent must carry a PushModel under "model". It is kept in a field so that onClick
        // checks the type of the push that was displayed.
        pushModel = (PushModel) getIntent().getSerializableExtra("model");
        titleView.setText(pushModel.getTitle());
        msgView.setText(pushModel.getContent());

        if ("-1".equals(pushModel.getType())) {
            SessionPrefs.clearUser(this);   // 清理登录信息

            sureView.setText(getString(R.string.sure));

            cancelView.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_sure:
                if("-1".equals(pushModel.getType())) {
                    // CLEAR_TASK together with NEW_TASK drops every activity in the current task,
                    // so back cannot return to screens of the session that was just cleared.
                    Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("is_jump_main", true);
                    startActivity(intent);
                }
                // Confirming closes the dialog, whatever the push type.
                finish();
                break;
            case R.id.tv_dialog_cancel:
                finish();
                break;
        }
    }
}
