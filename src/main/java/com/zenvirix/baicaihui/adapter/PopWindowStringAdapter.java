/*
 * Supplies one item_popup_window row per string, reusing rows the list recycles and keeping each
 * row's TextView in a holder stored as its tag.
 */
package com.zenvirix.baicaihui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;

import java.util.List;

/**
 * Rows of plain names for the bottom popup window, in the same row layout as PopupWindowAdapter.
 */
public class PopWindowStringAdapter extends HHBaseAdapter<String> {

    public PopWindowStringAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered; its TextView is looked up
            // once and kept in the holder.
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_popup_window, null);
            holder.textView = ViewFinder.findView(convertView, R.id.tv_pop_win);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row still shows the text of its previous position.
        holder.textView.setText(getList().get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
