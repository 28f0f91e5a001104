/*
 * Shows a start-up image, makes sure the storage directories in StoragePaths exist, and after a
 * delay calls the subclass's onSplashFinished once. Subclasses supply the default image through
 * getSplashResId. They may override getSplashDelay (1500 ms by default) and isLocalSplashEnabled
 * to show a locally stored image instead.
 */
package com.zenvirix.baicaihui.base;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.albetia.hhbaseutils.PreferenceUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.ui.HHBaseActivity;
import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public abstract class BaseSplashActivity extends HHBaseActivity
{
	/**启动页图片**/
	private ImageView splashImage;
	private RelativeLayout splashLayout;
	/**启动页时间**/
	private Timer splashTimer;

	@Override
	public View initView()
	{
		View view = View.inflate(getPageContext(), R.layout.hh_activity_splash, null);
		
		splashImage = ViewFinder.findView(view, R.id.hh_img_splash);
		splashLayout = ViewFinder.findView(view, R.id.hh_rl_splash);
		return view;
	}

	@Override
	public void initValues()
	{
		

		// Each directory is created only when absent, so repeated launches leave existing ones
		// untouched.
		if(!FileUtils.isFileExist(StoragePaths.rootDir))
		{
			FileUtils.createDirectory(StoragePaths.rootDir);
		}
		if(!FileUtils.isFileExist(StoragePaths.imageDir))
		{
			FileUtils.createDirectory(StoragePaths.imageDir);
		}
		if(!FileUtils.isFileExist(StoragePaths.logDir))
		{
			FileUtils.createDirectory(StoragePaths.logDir);
		}
		
		
		// 延迟后，加载下一个activity
		splashTimer = new Timer();
		refreshSplashImage();
		// The task cancels the timer on its first run. Despite the 1000 ms period,
		// onSplashFinished is called once, after getSplashDelay ms, on the timer's own thread
		// rather than the UI thread.
		splashTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				onSplashFinished();
				splashTimer.cancel();
				splashTimer = null;
				
			}
		}, getSplashDelay(), 1000);
	}

	@Override
	public void initListeners() {
		
	}
	@Override
	public void processHandlerMsg(Message msg) {
		
	}

	/**
	 * 更换启动页背景
	 */
	private void refreshSplashImage() {
		if (isLocalSplashEnabled()) {
			String path = SessionPrefs.getValue(getPageContext(), "preference_splash_drawable_local_path");
			// 如果没有指定本地资源，恢复默认值
			Log.i("cyb", "setSplashImage path==" + path);
			// A blank stored path resets the preference to an empty string and falls back to the
			// default resource; otherwise Glide loads the image from the saved path.
			if (TextUtils.isEmpty(path)) {
				PreferenceUtils.saveString(this, "preference_file", "preference_splash_drawable_local_path", "");
				splashImage.setImageResource(getSplashResId());
			} else {
				Glide.with(this).load(path).into(splashImage);
			}

		} else {
			// 加载默认资源
			splashImage.setImageResource(getSplashResId());
		}
	}

	protected int getSplashDelay() {
		return 1500;
	}

	protected boolean isLocalSplashEnabled() {
		return false;
	}

	/**
	 * 启动页面结束之后的目标页面
	 */
	 protected abstract void onSplashFinished();
	

	protected abstract int getSplashResId();
}
