/*
 * Shows a chat thread as two kinds of rows, chosen per message by its consultation type. Messages
 * of type "1" use the right-side bubble layout with the default circular head image. All other
 * messages use the left-side layout with the app logo as the placeholder head image. Each bind
 * also writes the view type to the log.
 */
package com.zenvirix.baicaihui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.LogUtils;
import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.model.user.ChatListModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

public class ChatListAdapter extends HHBaseAdapter<ChatListModel> {

    public ChatListAdapter(Context context, List<ChatListModel> list) {
        super(context, list);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list recycle a view only into a row of the same layout. The left
        // and right layouts are never swapped.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" gives type 0. A null or any other value gives type 1, so
        // "1".equals is used to avoid a null check.
        if("1".equals(getList().get(position).getConsultation_type())){
        return 0;
        } else {
            return 1;
        }
    }

    public View getView(int position,View convertView, ViewGroup parent) {
        ChatListModel model = getList().get(position);
        ViewHolder holder ;
        int type = getItemViewType(position);
        LogUtils.log("KMW","type==="+type);
        if (null == convertView) {
            holder = new ViewHolder();
            // Type 1 maps to the left layout. This is the reverse of the numeric value, so "1"
            // from the model does not mean left.
            if (1 == type) {
                convertView = View.inflate(getContext(), R.layout.item_chat_left, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.item_chat_right, null);
            }
            holder.contentTextView = ViewFinder.findView(convertView, R.id.tv_chat_content);
            holder.headImageView = ViewFinder.findView(convertView,R.id.img_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (1 == type) {
            // The placeholder and fallback image differ by side, while the head URL comes from the
            // same model field.
            ImageLoader.getInstance().loadCircleImage(getContext(),R.mipmap.logo,model.getHead_img(),holder.headImageView);
        } else {
            ImageLoader.getInstance().loadCircleImage(getContext(),R.drawable.default_head_circle,model.getHead_img(),holder.headImageView);
        }
        holder.contentTextView.setText(model.getConsultation_content());
        return convertView;
    }

    private class ViewHolder {
       TextView contentTextView ;
        ImageView headImageView ;
    }
}
