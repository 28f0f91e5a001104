package com.zenvirix.baicaihui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.FilterCondition;
import com.zenvirix.baicaihui.imp.OnItemChooseCilckListener;

import java.util.List;

/**
 * One text row per filter condition. A tap reports the position, id and name, and passes this
 * adapter back to the listener.
 */
public class FilterTextViewAdapter extends HHBaseAdapter<FilterCondition> {
    private boolean is_need_arrow = false;
    private OnItemChooseCilckListener listener;

    private FilterTextViewAdapter adapter;

    public FilterTextViewAdapter(Context context, List<? extends FilterCondition> list, boolean is_need_arrow, OnItemChooseCilckListener listener) {
        super(context, (List<FilterCondition>) list);
        this.is_need_arrow = is_need_arrow;
        this.listener = listener;
        // Kept in a field so the anonymous click listener can pass the adapter, because there
        // "this" is the listener.
        adapter = this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_filter_textview,
                    null);
            holder.textView = ViewFinder.findView(convertView, R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        TextView textView = holder.textView;
        // Without an arrow the layout's drawables are cleared. The flag is fixed per adapter, so
        // recycled rows stay consistent.
        if (!is_need_arrow) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        }
        // "1" marks the chosen item in the main color. equals() is called on the returned value,
        // so it must not be null.
        if (getList().get(position).isChoose().equals("1")) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        }
        textView.setText(getList().get(position).getName());
        // Set on every bind, so a recycled row reports its current position.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemChooseClick(position, getList().get(position).getId(), getList()
                        .get(position).getName(), adapter);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
