/*
 * Wraps another MenuInflater so each menu it inflates gets its item titles recoloured. inflate
 * delegates to the wrapped inflater, then passes the menu to tintMenuTitles, which callers can
 * also use on their own.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.R;

public class MenuInflaterWrapper extends MenuInflater {

    protected Context context;
    protected MenuInflater inflater;

    public MenuInflaterWrapper(Context context, MenuInflater inflater) {
        super(context);
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public void inflate(int menuRes, Menu menu)
    {
        inflater.inflate(menuRes, menu);
        tintMenuTitles(context, menu);
    }

    /**
     * Does nothing when context or menu is null. One colour span is shared by all items. Each item
     * with title text gets a spannable copy covering the full title, and items without text keep
     * their title. Only top-level items are visited, not submenus.
     */
    public static void tintMenuTitles(Context context, Menu menu){
        if(context == null || menu == null){
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.menu_item_title));

        for (int i=0; i< menu.size() ; i++){

            MenuItem item = menu.getItem(i);
            if(!TextUtils.isEmpty(item.getTitle())){
                builder = new SpannableStringBuilder();
                builder.append(item.getTitle());
                builder.setSpan(fontColorSpan, 0, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(builder);
            }
        }
    }
}
