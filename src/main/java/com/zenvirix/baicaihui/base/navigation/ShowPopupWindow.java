/*
 * Popup window with two separate setups. The one-argument constructor builds a full-screen,
 * focusable filter overlay whose list stays empty until showListView supplies the conditions and
 * the callback. Tapping its backdrop closes it. The three-argument constructor builds a bottom
 * sheet from item names through init, with a cancel button and close-on-tap above the content. In
 * both setups, picking a row reports it to the listener and then dismisses the window.
 */
package com.zenvirix.baicaihui.base.navigation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.ViewFinder;
import com.zenvirix.baicaihui.R;
import com.zenvirix.baicaihui.adapter.PopWindowStringAdapter;
import com.zenvirix.baicaihui.adapter.PopupWindowAdapter;
import com.zenvirix.baicaihui.imp.BaseOnItemClickListener;
import com.zenvirix.baicaihui.imp.FilterCondition;
import com.zenvirix.baicaihui.imp.OnItemChooseCilckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出的列表窗口，用于显示条件选择或类型选择
 */
public class ShowPopupWindow extends PopupWindow {
    private ListView listView;
    private View view;


    public ShowPopupWindow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.include_filter_popup_window, null);
        listView = (ListView) view.findViewById(R.id.lv_pop_win);
        // This backdrop view fills the area around the list, so tapping outside the rows closes
        // the popup.
        View view_pop_win = ViewFinder.findView(view, R.id.view_pop_win);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the window take touches and the back key while shown.
        setFocusable(true);
        setAnimationStyle(R.style.anim_fade);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent)));
        setBackgroundDrawable(new BitmapDrawable());


        view_pop_win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showListView(final Context context, final List<? extends FilterCondition> list, final OnItemChooseCilckListener itemClickListener) {

        // Passes null layout parameters, leaving sizing to PopupWindowAdapter.
        showListView(context, list, itemClickListener, null);
    }

    public void showListView(final Context context, final List<? extends FilterCondition> list,
                             final OnItemChooseCilckListener itemClickListener, int[] layout_param) {
        // Each call installs a new adapter and click handler, replacing the previous ones, so the
        // same window can be reused for different condition lists.
        listView.setAdapter(new PopupWindowAdapter(context, list, layout_param));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The callback gets the row position plus that condition's id and name; the fourth
                // argument is always null here.
                itemClickListener.onItemChooseClick(position, list.get(position).getId(), list.get(position).getName(), null);
                dismiss();
            }
        });
    }

    /**
     * 构造
     */
    public ShowPopupWindow(Context context, final List<? extends ShowPopupWindowImp> list, final BaseOnItemClickListener onItemClickListener) {
        // Only each item's name is kept; ids are dropped, so the listener learns only the
        // position.
        super(context);
        List<String> names = new ArrayList<String>();
        // Names keep the list order, so a clicked position maps back to the same index in the
        // caller's list.
        for (int i = 0; i < list.size(); i++) {
            names.add(i, list.get(i).getName());
        }
        init(context, names, onItemClickListener);
    }

    /**
     * 引用pop的布局
     */
    private void init(Context context, List<String> list, final BaseOnItemClickListener onItemClickListener) {
        // Builds the bottom-sheet layout; it uses the listView field but never assigns the view
        // field.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_bottom_popup_window, null);
        listView = (ListView) view.findViewById(R.id.listView);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Reports just the row position, then closes the window.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onItemClickListener.onItemClicked(position);
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Wrap-content height keeps the sheet only as tall as its rows and the cancel button.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.hh_window_share_anim);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.item_bg)));
        PopWindowStringAdapter adapter = new PopWindowStringAdapter(context,
                list);
        listView.setAdapter(adapter);

        // 点击弹出内容上方的区域时关闭窗口
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top edge is the line between the empty area and the sheet content.
                // A finger lifted above it, for example at y=100 when the top is 400, dismisses
                // the window.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, not only the ones that
                // dismiss.
                return true;
            }

        });
    }

}
