package com.zenvirix.baicaihui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.albetia.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.imp.FilterCondition;

import java.util.List;

public class PopupWindowAdapter extends HHBaseAdapter<FilterCondition>{
    /**
     * Optional icons, indexed by row position; when set, there must be at least as many as rows.
     */
    private int[] icons;

    public PopupWindowAdapter(Context context, List<? extends FilterCondition> list) {
        super(context, (List<FilterCondition>) list);
    }

    public PopupWindowAdapter(Context context, List<? extends FilterCondition> list, int[] icons){
        super(context,(List<FilterCondition>) list);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_popup_window,
                    null);
            holder.textView = ViewFinder.findView(convertView, R.id.tv_pop_win);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is set on every call too, so a recycled row shows this position's icon.
        if(icons!=null){
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(icons[position],0,0,0);
        }

        // Text is rebound on every call, so recycled rows show the current item.
        holder.textView.setText(getList().get(position).getName());
        return convertView;
    }

    private class ViewHolder{
        TextView textView;
    }
}
