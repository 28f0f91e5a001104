/*
 * Shows the about page: the app's version name, customer service phone and hours fetched from the
 * server, and taps that open the store listing, run a version check, open a help page, share the
 * app or dial customer service. Both server requests run on plain worker threads. Each stores its
 * parsed model in a field and then posts a message, and processHandlerMsg does all view work on
 * the handler side. Customer info loads with the page. Share info loads on the first share tap,
 * and later taps share straight from the cached field.
 */
package com.zenvirix.baicaihui.base.setting.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.ActivityStack;
import com.albetia.hhbaseutils.AppUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.model.HHShareModel;
import com.albetia.hhbaseutils.share.HHShare;
import com.albetia.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.setting.SettingApi;
import com.zenvirix.baicaihui.base.setting.model.CustomerInfoModel;
import com.zenvirix.baicaihui.base.setting.model.ShareModel;
import com.zenvirix.baicaihui.ui.WebViewHelperActivity;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.version.VersionChecker;

import java.util.ArrayList;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends HHShareActivity implements View.OnClickListener {
    private LinearLayout customerCallLayout;
    private TextView scoreText, versionNumText, versionUpdateText, shareText, helpText, customerTimeText, customerNumText;
    /**
     * Share title, text and link from the server. It stays null until a loadShareInfo request
     * returns code 100, and share() uses that null check to choose between sharing now and
     * fetching first.
     */
    private ShareModel shareModel;
    /**
     * Customer service phone and hours. It is written on the worker thread in loadCustomerInfo and
     * read on the handler side by showCustomerInfo and by the call button.
     */
    private CustomerInfoModel customerInfo;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.about_we);
        return false;
    }

    @Override
    public void onPageLoad() {
        // The page's first load is the customer info request; the shown load state changes only
        // when its result message reaches processHandlerMsg.
        loadCustomerInfo();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.setting_activity_about_we, null);
        scoreText = findView(view, R.id.tv_about_score);
        versionNumText = findView(view, R.id.tv_version_num);
        versionUpdateText = findView(view, R.id.tv_about_version_update);
        helpText = findView(view, R.id.tv_about_help);
        shareText = findView(view, R.id.tv_about_share);
        customerTimeText = findView(view, R.id.tv_about_customer_time);
        customerNumText = findView(view, R.id.tv_about_customer_num);
        customerCallLayout = findView(view, R.id.llayout_about_customer_call_phone);
        return view;
    }

    @Override
    public void initValues() {
        ActivityStack.getInstance().addActivity(this);
        // Concatenating with an empty string turns the version name into text for setText.
        versionNumText.setText("" + AppUtils.getVersionName(getPageContext()));
    }

    /**
     * 获取客服信息
     */
    private void loadCustomerInfo() {
        // The network call blocks, so it runs on its own thread and passes its result back through
        // the handler instead of touching views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = SettingApi.requestCustomInfo();
                int code = JsonUtils.parseResultCode(json);
                // Only code 100 counts as success, and only then is the body parsed. The field is
                // assigned before message 2 is sent, so showCustomerInfo reads the new value. Any
                // other code goes out as an error whose arg1 processHandlerMsg uses to choose
                // between the no-data and failed states.
                if (100 == code) {
                    customerInfo = JsonParseUtils.getModel(CustomerInfoModel.class,
                            json);
                    ResponseUtils.sendResultMessage(getHandler(), 2, code, "");
                } else {
                    ResponseUtils.sendErrorMessage(getHandler(), code, "");
                }
            }
        }).start();
    }

    @Override
    public void initListeners() {
        versionUpdateText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        scoreText.setOnClickListener(this);
        customerCallLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about_score:
                try {
                    // 跳转到商店页
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                    goToStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToStoreIntent);
                } catch (Exception e) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.no_app_store);
                    e.printStackTrace();
                }
                break;
            case R.id.tv_about_version_update:
                VersionChecker.getInstance().checkVersion(getPageContext(), true);
                break;
            case R.id.llayout_about_customer_call_phone:
                // customerInfo is assigned only after loadCustomerInfo has succeeded.
                dialPhone(customerInfo.getCustom_tel());
                break;
            case R.id.tv_about_help:
                Intent helpIntent = new Intent(getPageContext(), WebViewHelperActivity.class);
                helpIntent.putExtra("title", getString(R.string.help_user));
                helpIntent.putExtra("helper_id", "1");
                startActivity(helpIntent);
                break;
            case R.id.tv_about_share:
                share();
                break;
        }
    }

    /**
     * 拨打电话
     */
    public void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * 分享功能
     */
    private void share() {
        // If the share data is not cached yet, the tap fetches it and the handler's case 1 then
        // shares, so a single tap still ends in a share call.
        if (shareModel != null) {
            HHShareModel shareModel = new HHShareModel();
            shareModel.setTitle(this.shareModel.getShare_title());
            shareModel.setDescription(this.shareModel.getShare_content());

            // decodeResource returns null when the resource cannot be decoded, so the thumbnail is
            // set only when a bitmap came back.
            Bitmap thumpBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            if (thumpBitmap != null) {
                shareModel.setThumpBitmap(thumpBitmap);
            }
            shareModel.setImageUrl("");
            shareModel.setLinkUrl(this.shareModel.getShare_url());
            HHShare.getInstance().share(getActivity(), shareModel);
        } else {
            loadShareInfo();
        }
    }

    private void showCustomerInfo() {
        customerNumText.setText(customerInfo.getCustom_tel());
        // String.format inserts the service hours into the work_time resource text.
        customerTimeText.setText(String.format(getString(R.string.work_time), customerInfo.getCustom_time()));
    }

    /**
     * 获取分享信息
     */
    private void loadShareInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = SettingApi.requestShareAddress();
                int code = JsonUtils.parseResultCode(json);
                // For any code other than 100 no message is sent, so that tap has no visible
                // result.
                if (100 == code) {
                    shareModel = JsonParseUtils
                            .getModel(ShareModel.class, json);
                    // The field is set before message 1 is posted, so the handler's case 1 builds
                    // the share from the freshly loaded model.
                    sendEmptyHandlerMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected void onImagesSelected(ArrayList<String> imagesPathList) {

    }

    @Override
    public void processHandlerMsg(Message msg) {
        // After the base class has handled it, every message, success or error, closes any open
        // progress dialog.
        super.processHandlerMsg(msg);
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                changeLoadState(HHLoadState.SUCCESS);
                break;
            case 2:
                changeLoadState(HHLoadState.SUCCESS);
                showCustomerInfo();
                break;
            case 100:
                // arg1 holds the server result code. 101 is shown as no data, and every other
                // error code as a failed load.
                if (101 == msg.arg1) {
                    changeLoadState(HHLoadState.NODATA);
                } else {
                    changeLoadState(HHLoadState.FAILED);
                }
                break;
            case 1:
                // Same steps as share(), run once loadShareInfo has filled this.shareModel. The
                // local variable shadows the field, hence the explicit this.
                HHShareModel shareModel = new HHShareModel();
                shareModel.setTitle(this.shareModel.getShare_title());
                shareModel.setDescription(this.shareModel.getShare_content());

                Bitmap thumpBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                if (thumpBitmap != null) {
                    shareModel.setThumpBitmap(thumpBitmap);
                }
                shareModel.setImageUrl("");
                shareModel.setLinkUrl(this.shareModel.getShare_url());
                HHShare.getInstance().share(getActivity(), shareModel);
                break;
        }

    }

    @Override
    protected void dismissLoading(int shareType, int platformType) {
        // Only closes the progress dialog; the share type and platform type values are not used.
        TipUtils.getInstance().dismissProgressDialog();

    }
}
