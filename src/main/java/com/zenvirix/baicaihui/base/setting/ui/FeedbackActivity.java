/*
 * Runs a feedback form with a required description, an optional contact phone that must pass a
 * phone-number check when given, a type chosen by radio buttons, and a grid of up to six attached
 * images. The grid is backed by imageModels, whose last entry is an "add" placeholder while fewer
 * than six images are attached. Picking, inserting and removing images all keep that rule.
 * Submitting validates the form, shows a progress dialog and sends everything on a worker thread.
 * processHandlerMsg then shows the server's reply and closes the page on code 100.
 */
package com.zenvirix.baicaihui.base.setting.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.hhbaseutils.FormatUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.ui.HHBaseImageActivity;
import com.albetia.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.base.gallery.CommonGalleryImgAdapter;
import com.zenvirix.baicaihui.base.setting.SettingApi;
import com.zenvirix.baicaihui.base.setting.model.UserFeedBackGalleryModel;
import com.zenvirix.baicaihui.base.setting.view.MyRadioGroup;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends HHBaseImageActivity implements AdapterView.OnItemClickListener,
        AdapterViewClickListener {
    private MyRadioGroup feedbackTypeGroup;
    private RadioButton typeRadioOne, typeRadioTwo, typeRadioThree, typeRadioFour;
    private HHAtMostGridView imageGrid;
    private EditText phoneEdit, contentEdit;
    private TextView submitText;

    private CommonGalleryImgAdapter imageAdapter;
    private String currentImagePath;
    /**
     * Attached images followed by the "add" placeholder. This is the adapter's own list, so every
     * change must be followed by a grid refresh. Example: two images give size 3; six images give
     * size 6 with no placeholder.
     */
    private List<UserFeedBackGalleryModel> imageModels;
    private String feedbackType = "";
    /**
     * Written on the UI thread in submitFeedback before the worker thread that reads it is
     * started.
     */
    private String contactPhone = "";

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.setting_activity_feed_back, null);
        feedbackTypeGroup = findView(view, R.id.rg_feed_back_type);
        typeRadioOne = findView(view, R.id.rb_feed_back_type_1);
        typeRadioTwo = findView(view, R.id.rb_feed_back_type_2);
        typeRadioThree = findView(view, R.id.rb_feed_back_type_3);
        typeRadioFour = findView(view, R.id.rb_feed_back_type_4);
        imageGrid = findView(view, R.id.gv_add_avtivities);
        phoneEdit = findView(view, R.id.et_feed_back_phone);
        contentEdit = findView(view, R.id.et_feed_back_content);
        submitText = findView(view, R.id.tv_submit_info);
        return view;
    }

    @Override
    public void initValues() {
        imageModels = new ArrayList<UserFeedBackGalleryModel>();
        // 增加添加按钮
        UserFeedBackGalleryModel addModel = new UserFeedBackGalleryModel();
        // The placeholder carries no image paths; the value "add" in big_img is what every check
        // in this class looks for.
        addModel.setBig_img("add");
        imageModels.add(addModel);
        imageAdapter = new CommonGalleryImgAdapter(getPageContext(), imageModels);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void initListeners() {
        imageGrid.setOnItemClickListener(this);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        feedbackTypeGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (typeRadioOne.getId() == checkedId) {
                    feedbackType = "";
                } else if (typeRadioTwo.getId() == checkedId) {
                    feedbackType = "";
                } else if (typeRadioThree.getId() == checkedId) {
                    feedbackType = "";
                } else if (typeRadioFour.getId() == checkedId) {
                    feedbackType = "";
                }
            }
        });
    }

    private void submitFeedback() {
        final String content = contentEdit.getText().toString().trim();
        // Checks run in order: an empty description first, then a non-empty phone that fails
        // FormatUtils.isPhoneNumber. Each shows its own toast and stops the submit. An empty phone
        // is allowed.
        if (!TextUtils.isEmpty(content)) {
            contactPhone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(contactPhone) || FormatUtils.isPhoneNumber(contactPhone)) {
                TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String userId = SessionPrefs.getUserId(getPageContext());
                        // imageModels is passed as it is, including the placeholder whenever one
                        // is present.
                        String submitJson = SettingApi.submitFeedback(content, contactPhone,
                                feedbackType, userId, imageModels);
                        int code = JsonUtils.parseResultCode(submitJson);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = code;
                        // processHandlerMsg treats -1 as a network error, so only other codes read
                        // the server's msg text into obj for display.
                        if (code != -1) {
                            msg.obj = JsonUtils.parseOptString(submitJson, "msg");
                        }
                        sendHandlerMessage(msg);
                    }
                }).start();
            } else {
                TipUtils.getInstance().showToast(getPageContext(), R.string.phone_format_error);
            }
        } else {
            TipUtils.getInstance().showToast(getPageContext(), R.string.detailed_description_question);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_add_avtivities:
                // Only a tap on the last cell, and only while that cell is the placeholder, opens
                // the picker. 6 - size + 1 is the number of free slots, because size counts the
                // placeholder. Example: with two images size is 3, so up to 4 more can be picked.
                if (position == imageModels.size() - 1
                        && "add".equals(imageModels.get(imageModels.size() - 1).getBig_img())) {
                    pickImages(6 - imageModels.size() + 1);
                }
                break;
        }
    }

    /**
     * Removing an image from a full list leaves no placeholder at the end, so one is appended
     * again; otherwise the placeholder is already last. Example: six images, remove one, giving
     * five images plus the add entry.
     */
    private void removeImage(int position) {
        imageModels.remove(position);
        if (!"add".equals(imageModels.get(imageModels.size() - 1).getBig_img())) {
            UserFeedBackGalleryModel addModel = new UserFeedBackGalleryModel();
            addModel.setBig_img("add");
            imageModels.add(addModel);
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageLoad() {

    }

    @Override
    public boolean initOnCreate() {
        // This page loads no data, so it is marked loaded at once and onPageLoad does nothing.
        changeLoadState(HHLoadState.SUCCESS);
        setPageTitle(R.string.feedback);
        return true;
    }

    @Override
    protected void onImagesSelected(ArrayList<String> imagesPathList) {
        for (int i = 0; i < imagesPathList.size(); i++) {
            currentImagePath = imagesPathList.get(i);
            UserFeedBackGalleryModel addModel = new UserFeedBackGalleryModel();
            addModel.setThumb_img(currentImagePath);
            addModel.setBig_img(currentImagePath);
            addModel.setSource_img(currentImagePath);
            // Each path is inserted just before the last entry, so the placeholder stays at the
            // end.
            imageModels.add(imageModels.size() - 1, addModel);
        }
        // Six images plus the placeholder make 7 entries. The placeholder is then dropped so no
        // more images can be added.
        if (imageModels.size() == 7)
            imageModels.remove(imageModels.size() - 1);
        // Setting the same adapter again makes the grid redraw with the updated list.
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()) {
            case R.id.iv_avtivity_delete_photo:
                // A delete tap on the placeholder cell is ignored, so only real images are
                // removed.
                if (!"add".equals(imageModels.get(position).getBig_img())) {
                    removeImage(position);
                }
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog opened by submitFeedback is closed for every result.
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100:
                        // Code 100 shows the server's message and closes the page. Other codes
                        // show the message and keep the form for another try.
                        TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                        finish();
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(), msg.obj.toString());
                        break;
                }
                break;

        }
    }
}
