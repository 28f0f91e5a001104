/*
 * Receives the Bundle of parameters produced when send is tapped.
 */
package com.zenvirix.baicaihui.imp;

import android.os.Bundle;

/**
 * 聊天或者发表动态时,点击发送以后的返回值
 * <p/>
 */
public interface OnSendClickListener {
    void onSendClick(Bundle params);
}
