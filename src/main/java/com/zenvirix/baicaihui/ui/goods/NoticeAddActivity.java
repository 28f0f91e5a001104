/*
 * Shows a form for creating a notice, or for editing one when the intent's isEdit flag is set,
 * with text, up to nine images, and a start and end time. In edit mode initOnCreate defers
 * loading: onPageLoad fetches the detail on a worker thread, and the handler's case 1 sets the
 * load state and fills the fields through showNoticeInfo. The grid's list keeps a trailing
 * placeholder whose big image is "add" while it holds fewer than nine images, and the picker,
 * removal and submit checks all depend on it. Submit and update validate the input, post on worker
 * threads and report back through processHandlerMsg, where message 0 finishes with RESULT_OK.
 */
package com.zenvirix.baicaihui.ui.goods;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.hhbaseutils.FormatUtils;
import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.imp.HHDialogListener;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.topbar.ActivityTopView;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.ui.StatusBarUtils;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.GoodsApi;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.gallery.CommonGalleryImgAdapter;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.goods.NoticeGalleryModel;
import com.zenvirix.baicaihui.model.goods.NoticeInfoModel;
import com.zenvirix.baicaihui.utils.DialogUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;
import com.zenvirix.wheelview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoticeAddActivity extends HHBaseImageActivity implements View.OnClickListener, AdapterViewClickListener {

    private EditText etContent;
    private HHAtMostGridView gvImages;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvSure;

    /**
     * Grid data shared by the adapter, the picker and the submit calls; when there is room for
     * more images, the last element is the "add" placeholder.
     */
    private List<NoticeGalleryModel> galleryList;
    private CommonGalleryImgAdapter galleryAdapter;
    private String startTime;
    private String endTime;
    private NoticeInfoModel noticeInfo;
    private boolean editMode = false;
    /**
     * Edit mode only: the ids of removed images that came from the server, joined with "|" and
     * sent with the update; removing two such images with ids a and b gives "a|b".
     */
    private String deletedIds = "";

    /**
     * Created on the first authorize prompt and reused after that, so repeated taps don't stack
     * dialogs.
     */
    AlertDialog permissionDialog = null;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.add_notice);
        ActivityTopView topView = (ActivityTopView) getTopManager().getTopView();
        topView.getBackView().setOnClickListener(this);
        editMode = getIntent().getBooleanExtra("isEdit", false);
        // Returning false leaves the page to the load cycle, so onPageLoad requests the detail;
        // add mode marks the page loaded at once and shows the empty form.
        if (editMode) {
            return false;
        } else {
            changeLoadState(HHLoadState.SUCCESS);
            return true;
        }
    }

    @Override
    public void onPageLoad() {
        requestNoticeDetail();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_add_notice, null);
        etContent = findView(view, R.id.et_notice_add_content);
        gvImages = findView(view, R.id.gv_notice_add);
        tvStartTime = findView(view, R.id.tv_notice_add_start_time);
        tvEndTime = findView(view, R.id.tv_notice_add_end_time);
        tvSure = findView(view, R.id.tv_notice_add_sure);
        return view;
    }

    @Override
    public void initValues() {
        if (!editMode) {
            galleryList = new ArrayList<>();
            NoticeGalleryModel add = new NoticeGalleryModel();
            add.setBig_img("add");
            galleryList.add(add);
            galleryAdapter = new CommonGalleryImgAdapter(getPageContext(), galleryList);
            gvImages.setAdapter(galleryAdapter);
        } else {
            // Edit mode reuses the loaded detail's gallery list, so noticeInfo must already be
            // set; a placeholder is added only when fewer than nine images exist.
            galleryList = noticeInfo.getGallery_list();
            if (galleryList.size() < 9) {
                NoticeGalleryModel add = new NoticeGalleryModel();
                add.setBig_img("add");
                galleryList.add(add);
            }
            galleryAdapter = new CommonGalleryImgAdapter(getPageContext(), galleryList);
            gvImages.setAdapter(galleryAdapter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.initStatusBar(this);
        }
    }

    @Override
    public void initListeners() {
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (parent.getId()) {
                    case R.id.gv_notice_add:
                        // Only a tap on the trailing placeholder opens the picker. The limit is 9
                        // minus the image count, and size includes the placeholder, so with 3
                        // images (size 4) up to 6 more can be picked.
                        if (position == galleryList.size() - 1 && "add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
                            if (checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                                pickImages(9 - galleryList.size() + 1);
                            } else {
                                showAuthorizeDialog();
                            }

                        }
                        break;
                }
            }
        });
    }
    /**
     * Returns true only when every listed permission is granted; the first one that is missing
     * returns false at once.
     */
    private boolean checkPermissions(String[] permissions) {
        boolean result = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        result = true;
        return result;
    }
    /**
     * Explains that camera and storage access are needed and offers a jump to the system settings;
     * a new builder is made on each call, but the dialog is created once and not shown again while
     * it is visible.
     */
    private void showAuthorizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NoticeAddActivity.this);
        builder.setMessage(getString(R.string.app_name) + getString(R.string.authorize_hint_camera_write));
        builder.setPositiveButton(getString(R.string.hand_authorize), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到应用的设置界面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the settings screen at this app's own details page.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (permissionDialog == null) {
            permissionDialog = builder.create();
        }
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notice_add_start_time:
                InputUtils.hideSoftInput(getPageContext(), tvStartTime);
                showTimePicker(1);
                break;
            case R.id.tv_notice_add_end_time:
                InputUtils.hideSoftInput(getPageContext(), tvEndTime);
                // The end time can't be picked until a start time exists, because every check on
                // the end time compares it with the start.
                if (TextUtils.isEmpty(tvStartTime.getText().toString().trim())) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.first_choose_start_time);
                } else {
                    showTimePicker(2);
                }
                break;
            case R.id.tv_notice_add_sure:
                if (editMode) {
                    updateNotice();
                } else {
                    submitNotice();
                }
                break;
            // Reached from the top bar's back view, whose listener is set in initOnCreate.
            case R.id.hh_tv_top_back:
                confirmExit();

                break;
        }
    }



    @Override
    public void adapterViewClick(int position, View view) {
        // In edit mode, an item with a notice gallery id is treated as stored on the server, so
        // its id goes into deletedIds before the item is removed; removing x and then y gives
        // "x|y".
        if (editMode) {
            if (!TextUtils.isEmpty(galleryList.get(position).getNotice_gallery_id())) {
                if (TextUtils.isEmpty(deletedIds)) {
                    deletedIds = deletedIds + galleryList.get(position).getId();
                } else {
                    deletedIds = deletedIds + "|" + galleryList.get(position).getId();
                }
            }
            galleryList.remove(position);
            // If the list was full (nine images, no placeholder), removing one leaves a real image
            // at the end, so a placeholder is appended to let the picker be reached again: 9
            // images become 8 plus "add".
            if (!"add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
                NoticeGalleryModel add = new NoticeGalleryModel();
                add.setBig_img("add");
                galleryList.add(add);
            }
            galleryAdapter.notifyDataSetChanged();
        } else {
            // In add mode, a click on the placeholder itself is ignored, so it can't be removed.
            if (!"add".equals(galleryList.get(position).getBig_img())) {
                removeImage(position);
            }
        }
        LogUtils.log("dev", "delImg==" + deletedIds);
    }

    private void removeImage(int position) {
        galleryList.remove(position);
        if (!"add".equals(galleryList.get(galleryList.size() - 1).getBig_img())) {
            NoticeGalleryModel add = new NoticeGalleryModel();
            add.setBig_img("add");
            galleryList.add(add);
        }
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * 选择时间
     */
    private void showTimePicker(final int type) {
        // 时间选择器
        TimePickerView timePickerView = new TimePickerView(getPageContext(), TimePickerView.Type.ALL);
        timePickerView.setFocusable(true);
        // 控制时间范围
        timePickerView.setRange(1970, 2030);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Both the selected time and the current time are taken at minute precision, so
                // choosing the current minute passes the not-before-now check.
                String selectTime = FormatUtils.formatDate(date, "yyyy-MM-dd HH:mm");
                Date nowTime = FormatUtils.getCurrentDate("yyyy-MM-dd HH:mm");
                // A type of 1 sets the start time and a type of 2 sets the end time, matching the
                // calls made from onClick.
                if (1 == type) {
                    LogUtils.log("dev", "nowTime==" + nowTime.getTime() + "==select==" + date.getTime());
                    // A start earlier than the current minute is rejected with a toast and leaves
                    // the previous start in place.
                    if (nowTime.getTime() > date.getTime()) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.start_time_after_now_time);
                    } else {
                        tvStartTime.setText(selectTime);
                        startTime=selectTime;
                        // An end chosen earlier that no longer fits the new start (before it, or
                        // more than 3 days after it) is cleared, to be chosen again.
                        Date start = FormatUtils.parseDate(startTime, "yyyy-MM-dd HH:mm");
                        Date end = TextUtils.isEmpty(endTime) ? null : FormatUtils.parseDate(endTime, "yyyy-MM-dd HH:mm");
                        Calendar endMax = Calendar.getInstance();
                        endMax.setTime(start);
                        endMax.add(Calendar.DAY_OF_YEAR, 3);
                        if (end != null && (end.before(start) || end.after(endMax.getTime()))) {
                            endTime = null;
                            tvEndTime.setText("");
                        }
                    }
                } else {
                    // The end must be no earlier than now nor than the start, and at most 3 days
                    // after the start. A start at 10:00 on day 1 allows an end up to 10:00 on day 4.
                    Date start = FormatUtils.parseDate(startTime, "yyyy-MM-dd HH:mm");//开始时间
                    Calendar calendar=Calendar.getInstance();
                    calendar.setTime(start);
                    calendar.add(Calendar.DAY_OF_YEAR,3);//结束日期不能超过3天
                    Date endTimeMax=calendar.getTime();
                    // Checks run in order: not before now, not before the start, not more than 3
                    // days after the start. Only the first rule that fails is shown, and the end
                    // is kept only if all three pass.
                    if (date.getTime() < nowTime.getTime()) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.end_time_after_now_time);
                    } else if (date.getTime() < start.getTime()) {
                        TipUtils.getInstance().showToast(getPageContext(), R.string.end_time_after_start_time);
                    } else if(endTimeMax.getTime()<date.getTime()){
                        TipUtils.getInstance().showToast(getPageContext(), R.string.notice_time_max_3day);
                    }
                    else {
                        endTime=selectTime;
                        tvEndTime.setText(selectTime);
                    }

                }
            }
        });

        // The picker opens at the current date and time.
        timePickerView.show(getRootLayout(), Gravity.BOTTOM, 0, 0, new Date());
    }

    /**
     * 提交插入广告的方法
     */
    private void submitNotice() {
        final String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_notice);
            return;
        }
        // A size of 1 or less means that only the placeholder, or nothing, is left, so the notice
        // has no image.
        if (galleryList.size() <= 1) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.please_upload_notice_photo);
            return;
        }
        if (TextUtils.isEmpty(startTime)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.choose_start_time);
            return;
        }
        if (TextUtils.isEmpty(endTime)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.choose_end_time);
            return;
        }

        // The progress dialog can't be cancelled and stays up until processHandlerMsg dismisses
        // it, which happens for every message that arrives.
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. Result code 100 posts message 0, whose handler shows the
                // text and finishes the screen; any other code goes through sendErrorMessage.
                String userId = SessionPrefs.getUserId(getPageContext());
                String json = GoodsApi.addNotice(startTime, endTime,
                        content, userId, galleryList);
                int code = JsonUtils.parseResultCode(json);
                String msg = ResponseUtils.getResultMessage(json);
                if (100 == code) {
                    ResponseUtils.sendResultMessage(getHandler(), 0, code, msg);
                } else {
                    ResponseUtils.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    /**
     * 更新广告的方法
     */
    private void updateNotice() {
        final String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.input_notice);
            return;
        }
        // Unlike submitNotice, no time checks are made here; in edit mode the times start from the
        // loaded detail and change only through the picker.
        if (galleryList.size() <= 1) {
            TipUtils.getInstance().showToast(getPageContext(), R.string.please_upload_notice_photo);
            return;
        }
        // Keeps only entries whose big image is not a network address, so images already shown
        // from the server are left out of the upload; removed server images travel through
        // deletedIds instead.
        final List<NoticeGalleryModel> list = new ArrayList<NoticeGalleryModel>();
        for (int i = 0; i < galleryList.size(); i++) {
            if (!FormatUtils.isNetworkImage(galleryList.get(i).getBig_img())) {
                list.add(galleryList.get(i));
            }
        }
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userId = SessionPrefs.getUserId(getPageContext());
                String json = GoodsApi.editNotice(getIntent().getStringExtra("noticeId"),
                        startTime, endTime,
                        content, userId, deletedIds, list);
                int code = JsonUtils.parseResultCode(json);
                String msg = ResponseUtils.getResultMessage(json);
                if (100 == code) {
                    ResponseUtils.sendResultMessage(getHandler(), 0, code, msg);
                } else {
                    ResponseUtils.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    /**
     * 获取广告详情
     */
    private void requestNoticeDetail() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userId = SessionPrefs.getUserId(getPageContext());
                // The notice id is read from the same intent extra that updateNotice later sends
                // back with the edit.
                String json = GoodsApi.getNoticeDetail(getIntent().getStringExtra("noticeId"), userId);
                int code = JsonUtils.parseResultCode(json);
                // The model is parsed whatever the code is; the code goes in arg1 so that the UI
                // thread decides what to show.
                noticeInfo = JsonParseUtils.getModel(NoticeInfoModel.class, json);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 显示广告的详细信息
     */
    private void showNoticeInfo() {
        etContent.setText(noticeInfo.getNotice_detail());
        // Places the cursor after the loaded text, so typing continues at the end.
        etContent.setSelection(noticeInfo.getNotice_detail().length());

        tvStartTime.setText(noticeInfo.getStart_time());
        tvEndTime.setText(noticeInfo.getEnd_time());
        startTime = noticeInfo.getStart_time();
        endTime = noticeInfo.getEnd_time();
        LogUtils.log("dev", "startTime==" + startTime + "==end==" + endTime);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs for every message, including the detail load, for which no dialog was shown.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                // For the detail load, a code of -1 shows the failed state and 100 shows the form
                // filled in; every other code shows the no-data state.
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        showNoticeInfo();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }


                break;
            case 100:
                // An arg1 of -1 shows the generic network error text; otherwise the message
                // object's text is shown.
                if (-1 == msg.arg1) {
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                } else {
                    TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                }
                break;
        }
    }

    @Override
    protected void onImagesSelected(ArrayList<String> paths) {

        // Each path is inserted before the last element, so the placeholder stays at the end. With
        // 3 images plus "add" and 6 picked, the size reaches 10 and the placeholder is then
        // dropped, leaving nine images.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            NoticeGalleryModel model = new NoticeGalleryModel();
            model.setThumb_img(path);
            model.setBig_img(path);
            galleryList.add(galleryList.size() - 1, model);
        }
        if (galleryList.size() == 10) {
            galleryList.remove(galleryList.size() - 1);
        }
        // The adapter is set again so the grid redraws with the new items.
        gvImages.setAdapter(galleryAdapter);
    }

    /**
     * 退出编辑
     */
    private void confirmExit(){
        DialogUtils.showOptionDialog(getPageContext(), getString(R.string.sure_to_exit_edit), new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                finish();
            }
        }, new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        },true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, like the top bar's back button, asks for confirmation first; returning true stops
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
