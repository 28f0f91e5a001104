/*
 * Shows a paged consultation chat for the session user and lets the user send new messages.
 * loadChatList fetches page pageNo on a worker thread, stores it in pageList and posts message 0.
 * processHandlerMsg then either replaces chatList with page 1 or puts an older page above the rows
 * already shown. A pull-down loads the next page only while the previous fetch was full. Sending a
 * message posts message 2 on success, which appends the typed text, or an error message under what
 * 100. Layout and keyboard listeners keep the input bar above the navigation bar while the
 * keyboard is hidden.
 */
package com.zenvirix.baicaihui.ui.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albetia.hhbaseutils.model.HHLoadState;
import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.JsonParseUtils;
import com.albetia.hhbaseutils.ui.HHBaseDataActivity;
import com.albetia.hhbaseutils.ui.SystemBarUtils;
import com.albetia.hhbaseutils.InputUtils;
import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.user.ChatListAdapter;
import com.zenvirix.baicaihui.api.JsonUtils;
import com.zenvirix.baicaihui.api.UserCenterApi;
import com.zenvirix.baicaihui.model.user.ChatListModel;
import com.zenvirix.baicaihui.utils.KeyboardUtils;
import com.zenvirix.baicaihui.utils.ResponseUtils;
import com.zenvirix.baicaihui.utils.NumberUtils;
import com.zenvirix.baicaihui.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *聊天页面
 * **/
public class UserChatListActivity extends HHBaseDataActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemLongClickListener{


    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private EditText contentEdit;
    private ImageView sendButton;
    /**
     * Every row shown, in display order, and the list the adapter is built on; it is created once,
     * then cleared, refilled or prepended in place.
     */
    private List<ChatListModel> chatList;
    /**
     * Result of the latest fetch, written by the worker thread and read in processHandlerMsg; it
     * is null when the request or parse failed.
     */
    private List<ChatListModel> pageList;
    private ChatListAdapter adapter;
    /**
     * 1-based page sent to the server; higher pages are placed above lower ones, so page 1 holds
     * the rows at the bottom.
     */
    private int pageNo =1;
    /**
     * Only compared with itemCount and never sent, so it has to equal the size of a full page from
     * the server.
     */
    private int pageSize = 30;
    private int itemCount = 0;
    private LinearLayout bottomLayout;
    private LinearLayout topBottomLayout;
    @Override
    public void onRefresh() {
        // A short last page means there is nothing older to fetch, so only the spinner stops. E.g.
        // itemCount 30 moves page 1 to 2 and loads it, while itemCount 12 makes no request.
        if(itemCount == pageSize){
            pageNo++;
            loadChatList();
        }else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean initOnCreate() {
        // 动态设置标题，自定义标题
        setPageTitle(R.string.custom);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadChatList();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_order_chat, null);
        refreshLayout = findView(view,R.id.srl_chat);
        listView = findView(view,R.id.lv_chat_list);
        contentEdit = findView(view, R.id.et_chat_content);
        sendButton = findView(view,R.id.img_chat_send);
        bottomLayout = findView(view, R.id.llayout_bottom);
        topBottomLayout = findView(view, R.id.llayout_top_bottom);
        return view;
    }

    @Override
    public void initValues() {
        listView.setDividerHeight(0);
        refreshLayout.setColorSchemeResources(R.color.main_base_color);
        // 5.0以上透明虚拟按键
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setTranslucentNavigation(this);
        }
        // Adds a bottom margin the height of the navigation bar so that bar does not cover the
        // input area.
        if (NumberUtils.hasNavigationBar(getPageContext())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, NumberUtils.getNavigationBarHeight(getPageContext()));
            LogUtils.log("Lyb", "gaodu==" + NumberUtils.getNavigationBarHeight(getPageContext()));
            bottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Any gap between the decor view's height and the bottom of the visible frame counts as the
     * keyboard. E.g. height 1920 with visible bottom 1100 gives 820, so the keyboard is treated as
     * shown.
     */
    private boolean isKeyboardShown() {
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect visibleRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int keyboardHeight = screenHeight - visibleRect.bottom;
        return keyboardHeight != 0;
    }

    @Override
    public void onGlobalLayout() {
        if (!isKeyboardShown()) {// 说明键盘没有显示
            // Runs on every layout pass while the keyboard is hidden, rebuilding the navigation
            // bar margin each time.
            if (NumberUtils.hasNavigationBar(getPageContext())) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, NumberUtils.getNavigationBarHeight(getPageContext()));
                bottomLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initListeners, so layout passes no longer call into this
        // activity after it is destroyed.
        topBottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void initListeners() {
        sendButton.setOnClickListener(this);
        topBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Touching the list hides the keyboard; returning false leaves scrolling and clicks to the
        // list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputUtils.hideSoftInput(getPageContext(), contentEdit);
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemLongClickListener(this);
        // Drops the bottom margin while the keyboard is up and restores the navigation bar margin
        // when it hides, the same rule onGlobalLayout applies.
        KeyboardUtils.addKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                bottomLayout.setLayoutParams(params);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (NumberUtils.hasNavigationBar(getPageContext())) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, NumberUtils.getNavigationBarHeight(getPageContext()));
                    bottomLayout.setLayoutParams(params);
                }
            }
        });
    }

    private void loadChatList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String chatListJson = UserCenterApi.getConsultationList(SessionPrefs.getUserId(getPageContext()), pageNo +"");
                pageList = JsonParseUtils.getModelList(ChatListModel.class,chatListJson);
                if(pageList != null){
                    // The server's order is reversed before the platform entry is added, so that
                    // entry ends up last, at the bottom of page 1.
                    Collections.reverse(pageList);
                }
                //1为第一页加上平台客服,其余页不加
                if(1 == pageNo && pageList != null){
                    // Built locally with type "2"; messages the user sends are built with type
                    // "1".
                    ChatListModel firstModel = new ChatListModel();
                    firstModel.setConsultation_content(getString(R.string.pl_message));
                    firstModel.setConsultation_type("2");
                    pageList.add(firstModel);
                }
                // Counts the server's items only, without page 1's platform entry: 30 items make a
                // full page (pageSize) on every page.
                itemCount = pageList == null ? 0 : pageList.size() - (1 == pageNo ? 1 : 0);
                LogUtils.log("lyd","pageCount=="+itemCount);
                // Message 0 is handled in processHandlerMsg, where the list views are updated.
                sendEmptyHandlerMessage(0);
            }
        }).start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes chatList directly, since the adapter was built on that list. Returning
        // false leaves the long-press unconsumed.
        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", chatList.get(position).getConsultation_content()));
        TipUtils.getInstance().showToast(getPageContext(), R.string.message_copy_success );
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_chat_send:
                // Trimmed first, so text made only of whitespace shows the hint and sends nothing.
                String chatContent = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(chatContent)){
                    TipUtils.getInstance().showToast(getPageContext(), R.string.hint_send);
                }else{
                    sendChatMessage(chatContent);
                }
                break;
        }
    }

    /**
     * Shows a wait dialog and posts the text for the session user. Code 100 becomes message 2, and
     * any other code goes through sendErrorMessage, which processHandlerMsg reads under what 100.
     */
    private void sendChatMessage(final String content){
        TipUtils.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sendChatResult = UserCenterApi.addConsultation(SessionPrefs.getUserId(getPageContext()), content);
                int code = JsonUtils.parseResultCode(sendChatResult);
                String msg = ResponseUtils.getResultMessage(sendChatResult);
                if(100 == code){
                    ResponseUtils.sendResultMessage(getHandler(),2,code,msg);
                }else{
                    ResponseUtils.sendErrorMessage(getHandler(),code,msg);
                }
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message, whichever request produced it, stops the refresh spinner and dismisses
        // the wait dialog.
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
        TipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case 0:
                // A null page means the request or parse failed. Page 1 then shows an empty list,
                // and only later pages show the network toast; the next pull-down asks for that
                // page again.
                if(pageList == null){
                    if(pageNo>1){
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        // E.g. a failed page 3 leaves pageNo 2 and itemCount 30, so onRefresh
                        // increments pageNo back to 3.
                        pageNo--;
                        itemCount = pageSize;
                    }
                    // An empty list lets the merge below run the same way as after a good fetch.
                    pageList = new ArrayList<>();
                }else if(pageList.size() == 0 && pageNo >1){
                    TipUtils.getInstance().showToast(getPageContext(), R.string.no_more_data);
                }
                // Page 1 replaces every row and scrolls to the last one, the bottom of the chat.
                if(pageNo == 1){
                    changeLoadState(HHLoadState.SUCCESS);
                    if(chatList == null){
                        chatList = new ArrayList<>();
                    }
                    chatList.clear();
                    chatList.addAll(pageList);
                    if(adapter == null){
                        adapter = new ChatListAdapter(getPageContext(),chatList);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    listView.setSelection(chatList.size() - 1);
                }else{
                    // The older page goes above the current rows. Selecting pageList.size() - 1
                    // keeps the view on the last new row, just above what was shown before; e.g.
                    // 30 new rows select row 29.
                    chatList.addAll(0,pageList);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(pageList.size() - 1);
                }
                break;
            case 2:
                // Rebuilt from the edit box's current text with type "1", then the box is cleared.
                ChatListModel listModel = new ChatListModel();
                listModel.setConsultation_content(contentEdit.getText().toString().trim());
                listModel.setConsultation_type("1");
                contentEdit.setText("");
                // Added under the messages shown, older pages included.
                chatList.add(listModel);
                // The adapter may not exist yet if a message is sent before the first page has
                // been handled.
                if(adapter == null){
                    adapter = new ChatListAdapter(getPageContext(),chatList);
                    listView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
                listView.setSelection(chatList.size() - 1);
                break;
            case 100:
                switch (msg.arg1) {
                    // arg1 -1 shows the generic network error; any other value shows the text
                    // carried in msg.obj.
                    case -1:
                        TipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        TipUtils.getInstance().showToast(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
        }
    }
}
