/*
 * Full-screen launch screen that shows R.drawable.start for the delay getSplashDelay returns
 * (3000), then opens MainActivity and finishes so back does not return here. A non-empty "error"
 * extra is shown as a toast.
 */
package com.zenvirix.baicaihui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenvirix.baicaihui.MainActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.base.BaseSplashActivity;
import com.albetia.hhbaseutils.TipUtils;

/**
 * <p>
 * 描述：启动页面
 * </p>
 */
public class SplashActivity extends BaseSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flag are set before super.onCreate, so they are in
		// place before any content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
    }
    @Override
    public void initValues() {
        getBaseContainerLayout().removeAllViews();
        super.initValues();
        String error = getIntent().getStringExtra("error");
        if(!TextUtils.isEmpty(error))
        {
        	TipUtils.getInstance().showToast(getPageContext(),error);
        }
    }

    @Override
	protected void onSplashFinished() {
		startActivity(new Intent(getPageContext(), MainActivity.class));
		finish();
	}

	@Override
	protected int getSplashResId() {
		return R.drawable.start;
	}

    @Override
    protected boolean isLocalSplashEnabled() {
        return true;
    }

	@Override
	protected int getSplashDelay() {
		return 3000;
	}

}
