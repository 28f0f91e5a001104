/*
 * Shows images full screen in a pager with an "n/total" title and a save button that downloads the
 * current image into StoragePaths.imageDir. initValues reads the count and start index from the
 * intent, and onPageSelected keeps currentPosition and the title in step with paging. Saving runs
 * on a new thread, which posts msgSaveSuccess or msgSaveFailed back to processHandlerMsg to close
 * the progress dialog and show a toast.
 */
package com.zenvirix.baicaihui.base;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.DensityUtils;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.imp.HHSmallBigImageImp;
import com.albetia.hhbaseutils.model.HHFabActionModel;
import com.albetia.hhbaseutils.ui.HHImageBrowerActivity;
import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.utils.image.ImageLoader;
import com.zenvirix.baicaihui.utils.PermissionHelper;

import java.util.List;

/**
 * 图片浏览
 */
public class ImageBrowerActivity extends HHImageBrowerActivity implements ViewPager.OnPageChangeListener {
    /**
     * The total shown in the title, taken from "flag_image_length" (1 if absent).
     */
    private int imageCount = 0;
    /**
     * Index into getImageList() of the page on screen; saving uses it to pick the image.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title removal and full-screen flags are set before super.onCreate, since Android
        // requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initValues() {
        imageCount = getIntent().getIntExtra("flag_image_length", 1);
        currentPosition = getIntent().getIntExtra("flag_image_position", 1);
        // Position is zero-based, so index 0 of 5 images passes "1" and "5" to the format.
        setPageTitle(String.format(getString(R.string.selection_img), "" + (currentPosition + 1), imageCount + ""));
        super.initValues();
        ActivityTopView top = (ActivityTopView) getTopManager().getTopView();
        top.setBackgroundRes(R.color.half_main_base_color);
        // The top bar is taken out of its usual slot and added to the container layout instead.
        getBaseTopLayout().removeAllViews();

        getBaseContainerLayout().addView(top.getView());
        TextView rightTextView = top.getMoreView();
        rightTextView.setText(R.string.save);
        int padding = DensityUtils.dip2px(getPageContext(), 8);
        // The save label gets double left padding (16 dp) and 8 dp on the other sides.
        rightTextView.setPadding(padding * 2, padding, padding, padding);
        rightTextView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving proceeds only when checkPermissions returns true for external storage
                // write access.
                if(PermissionHelper.getInstance().checkPermissions(ImageBrowerActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }))
                {
                    TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
                    String defaultImage = getImageList().get(currentPosition).getDefaultImage();
                    String bigImage = getImageList().get(currentPosition).getBigImage();
                    if (!TextUtils.isEmpty(defaultImage) || !TextUtils.isEmpty(bigImage)) {
                        // The big image is preferred: with bigImage empty and defaultImage set,
                        // the default URL is saved. With both empty, the dialog is simply closed.
                        String url = TextUtils.isEmpty(bigImage) ? defaultImage : bigImage;
                        saveImage(url);
                    } else {
                        TipUtils.getInstance().dismissProgressDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onImageClick(int index) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache(getPageContext());
    }

    @Override
    protected List<HHFabActionModel> getFabActionModels() {
        return null;
    }

    /**
     * 保存图片
     *
     * @param url 图片下载地址
     */
    private void saveImage(final String url) {
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the current time in milliseconds plus ".jpg", appended directly
                // to imageDir.
                String path = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
                boolean saved = DownloadUtils.downloadFile(url, path);
                Message msg = getNewHandlerMessage();
                // The text naming the saved path is built up front but shown only on success.
                String message = getString(R.string.down_finish_save_to) + path;
                if (saved) {
                    msg.what = msgSaveSuccess;
                    // Only a successful download is passed to InputUtils.scanFile.
                    InputUtils.scanFile(ImageBrowerActivity.this, path);
                } else {
                    msg.what = msgSaveFailed;
                }
                msg.obj = message;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void initListeners() {
        getViewPager().setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the save button pointed at the visible page and updates the title.
        currentPosition = position;
        setPageTitle(String.format(getString(R.string.selection_img), "" + (position + 1), imageCount + ""));
    }

    /**
     * These are used as switch case labels, so they must stay final with constant initializers.
     */
    private final int msgSaveSuccess = 2;
    private final int msgSaveFailed = 3;

    @Override
    public void processHandlerMsg(Message msg) {
        // The parent handles the message first, and then the dialog is closed for every message
        // code.
        super.processHandlerMsg(msg);
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case msgSaveSuccess:
                TipUtils.getInstance().showToast(getPageContext(), msg.obj + "");
                break;
            case msgSaveFailed:
                // Failure shows a fixed message rather than msg.obj.
                TipUtils.getInstance().showToast(getPageContext(), R.string.down_image_failed);
        }
    }
}
