/*
 * Shows a paged list of posts, fetching each page from ListApi and parsing it into
 * MainMovingListModel rows. The row adapter reports clicks back to adapterViewClick. A click on a
 * row's share view copies the post text to the clipboard. It then downloads the post's gallery
 * images on a worker thread. The worker fills the shareFiles field and sends message 0 on success
 * or 1 on failure, and processHandlerMsg reads that field to share the files or to show a failure
 * toast.
 */
package com.zenvirix.baicaihui.fragment.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.albetia.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.albetia.hhbaseutils.DownloadUtils;
import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.constant.StoragePaths;
import com.zenvirix.baicaihui.adapter.main.MainMovingListAdapter;
import com.zenvirix.baicaihui.api.ListApi;
import com.zenvirix.baicaihui.imp.AdapterViewClickListener;
import com.zenvirix.baicaihui.model.main.MainGalleryModel;
import com.zenvirix.baicaihui.model.main.MainMovingListModel;
import com.zenvirix.baicaihui.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页-动态列表
 * <p/>
 */
public class MainMovingChildListFragment extends HHBaseRefreshListViewFragement<MainMovingListModel>
        implements AdapterViewClickListener {
    /**
     * Files written by the latest share download; the worker thread replaces this list and
     * processHandlerMsg reads it for message 0.
     */
    private ArrayList<File> shareFiles;

    @Override
    protected void initTopBar() {
        // 获取没有数据时候的View
        getTopLayout().removeAllViews();
        // Tapping the empty-state view puts the page back into the loading state.
        getLoadViewManager().setOnClickListener(HHLoadState.NODATA, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
    }

    @Override
    protected List<MainMovingListModel> loadListData(int pagerIndex) {
        // The page index goes straight to the API, and the JSON reply is parsed into one model per
        // list entry.
        String json = ListApi.getDynamicList(pagerIndex);
        return JsonParseUtils.getModelList(MainMovingListModel.class, json);
    }

    /**
     * Whole-row taps do nothing here; only views inside a row act, through adapterViewClick.
     */
    @Override
    protected void onItemClicked(int position) {

    }

    @Override
    public void adapterViewClick(int position, View view) {
        // Only the share view is handled; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.tv_item_main_share:
                ClipboardManager cmb = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label and holds the post text of the clicked row.
                cmb.setPrimaryClip(ClipData.newPlainText(null,
                        getPageDataList().get(position).getDynamic_content()));
                if (cmb.hasPrimaryClip()) {
                    cmb.getPrimaryClip().getItemAt(0).getText();
                }
                //download image
                downloadGallery(position);
                break;
            default:
                break;
        }
    }

    private void downloadGallery(int pos) {
        final List<MainGalleryModel> galleryList = getPageDataList().get(pos).
                getDynamic_gallery_list();
        // With no gallery, the method returns before any dialog is shown and no message is sent,
        // so nothing needs dismissing.
        if (null == galleryList || 0 == galleryList.size())
            return;
        // Both directories are created when missing, so the downloads below have a place to write.
        if (!FileUtils.isFileExist(StoragePaths.rootDir))
            FileUtils.createDirectory(StoragePaths.rootDir);
        if (!FileUtils.isFileExist(StoragePaths.imageDir))
            FileUtils.createDirectory(StoragePaths.imageDir);
        // The dialog stays up until processHandlerMsg dismisses it, whichever message arrives.
        TipUtils.getInstance().showProgressDialog(getPageContext(),R.string.downloading,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the result is reported as empty message 0 or 1 and handled
                // in processHandlerMsg.
                shareFiles = new ArrayList<File>();
                boolean shareResult = false;
                for(int i = 0;i<galleryList.size();i++){
                    // Names depend only on the index, so each share overwrites the files of the
                    // previous one: three images give share_0.png, share_1.png and share_2.png.
                    String filePath = StoragePaths.imageDir+"share_"+i+".png";
                    shareResult = DownloadUtils.downloadFile(galleryList.get(i).
                                    getBig_img(),
                            filePath);
                    // Stops at the first failed download. If image 1 of 3 fails, shareFiles keeps
                    // only share_0.png and message 1 is sent.
                    if (!shareResult)
                        break;
                    shareFiles.add(new File(filePath));
                }
                if (shareResult)
                  sendEmptyHandlerMessage(0);
                else
                  sendEmptyHandlerMessage(1);
            }
        }).start();
    }

    @Override
    protected BaseAdapter instanceAdapter(List<MainMovingListModel> list) {
        MainMovingListAdapter adapter = new MainMovingListAdapter(getPageContext(), list);
        // Registers this fragment so that view clicks inside rows reach adapterViewClick.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected int getPageSize() {
        // Each page requests up to 30 posts.
        return 30;
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is dismissed before the message is handled, for every message including ones
        // other than 0 and 1.
        TipUtils.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case 0:
                ShareUtils.shareImages(getPageContext(), shareFiles);
                break;
            case 1:
                TipUtils.getInstance().showToast(getPageContext(), R.string.original_share_failed);
                break;

        }
    }
}
