package com.zenvirix.baicaihui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.model.SystemNewsModel;
import com.zenvirix.baicaihui.utils.image.ImageLoader;

import java.util.List;

/**
 * System message rows with a type icon, title, time, content and an unread marker.
 */
public class SystemNewsListAdapter extends HHBaseAdapter<SystemNewsModel> {

    public SystemNewsListAdapter(Context context, List<SystemNewsModel> list) {
        super(context, list);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_system_msg, null);
            holder.imageView = ViewFinder.findView(convertView, R.id.img_item_system_news);
            holder.titleTextView = ViewFinder.findView(convertView, R.id.tv_item_system_news_title);
            holder.timeTextView = ViewFinder.findView(convertView, R.id.tv_item_system_news_time);
            holder.contentTextView = ViewFinder.findView(convertView, R.id.tv_item_system_news_content);
            holder.isReadTextView = ViewFinder.findView(convertView, R.id.tv_item_system_news_is_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SystemNewsModel model = getList().get(position);
        // default_system_msg is passed as the default drawable alongside the type image address.
        ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_system_msg, model.getType_img(), holder.imageView);
        holder.titleTextView.setText(model.getTitle());
        holder.timeTextView.setText(model.getAdd_time());
        holder.contentTextView.setText(model.getContent());
        // Visibility is set in both branches because rows are recycled and would otherwise keep an
        // old state.
        String is_read = model.getIs_read();
        // Only "1" counts as read and hides the marker; any other value, including null, shows it,
        // and "1".equals() cannot throw on null.
        if("1".equals(is_read)){
            holder.isReadTextView.setVisibility(View.GONE);
        }else{
            holder.isReadTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView titleTextView;
        TextView timeTextView;
        TextView contentTextView;
        TextView isReadTextView;
    }
}
