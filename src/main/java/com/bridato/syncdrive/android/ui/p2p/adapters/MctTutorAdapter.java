/*
 * Pager adapter that turns an array of titles into a fixed set of TutorView pages, one per title.
 * Each page is paired with a drawable named mct_wizard_1, mct_wizard_2 and so on, in title order.
 * buildTutorViews must run before the pager shows anything, since getCount is the size of the view
 * list. Views are created once and reused: instantiateItem attaches a view only if it has no
 * parent, and destroyItem detaches it.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minonia.android.ui.adapters.TutorItem;
import com.minonia.android.ui.widgets.TutorView;

import java.util.ArrayList;

public class MctTutorAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<TutorView> tutorViews = new ArrayList<TutorView>();
    private final CharSequence[] titles;

    public MctTutorAdapter(Context context, CharSequence[] titles) {
        this.context = context;
        this.titles = titles;
    }

    /**
     * Appends rather than replaces, so a second call adds another full set of pages; the flag is
     * not read.
     */
    public final void buildTutorViews(boolean flag) {
        int i = 1;
        for (CharSequence item : titles) {
            // i starts at 1, so the third title maps to mct_wizard_3; getIdentifier yields 0 when
            // no such drawable exists.
            this.tutorViews.add(new TutorView(context, new com.minonia.android.ui.adapters.TutorItem(item.toString(), context.getResources().getIdentifier(String.format("mct_wizard_%d", i), "drawable", context.getPackageName()), false)));
            i++;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(tutorViews.get(position));
    }

    @Override
    public int getCount() {
        return tutorViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        TutorView view = tutorViews.get(position);
        if (view.getParent() == null) {
            parent.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the views themselves, so identity comparison is enough.
        return view == o;
    }
}
