/*
 * Keeps a row of TabHost tabs and a ViewPager showing the same position. bindViewPager makes this
 * class the pager's page-change listener and adds one tab per title. Each tab's content is the
 * pager itself, so switching tabs never swaps content views. A swipe reaches onPageSelected, which
 * sets the current tab. Setting the tab, or clicking one, triggers onTabChanged, which bolds and
 * selects the new tab view and moves the pager. bindViewPager must run before any page event,
 * because onPageSelected uses tabHost.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.minonia.common.components.android.uiwidgets.R;

public class TabsPageViewIndicator extends FrameLayout implements
        TabHost.OnTabChangeListener, PageIndicator {

    protected ViewPager viewPager;
    /**
     * Holds -1 until the first tab change, and onTabChanged skips restyling an old tab while it
     * holds that value.
     */
    protected int selectedTab = -1;
    protected TabHost tabHost;
    protected Object[] tabTitles;
    /**
     * Only a single external listener is kept, and it receives every forwarded pager event.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected boolean tabClickDisabled = false;
    protected LayoutInflater inflater;

    public TabsPageViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must contain a TabHost with android.R.id.tabhost, because
        // bindViewPager looks it up by that id.
        addView(inflater.inflate(R.layout.h, null));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        final TabWidget tabWidget = tabHost.getTabWidget();
        final int oldFocusability = tabWidget.getDescendantFocusability();
        // Descendant focus is blocked while the tab changes, so the tab views cannot take focus
        // during the switch. The previous setting is restored afterward.
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void bindViewPager(ViewPager view, Object[] tabTitles) {
        this.viewPager = view;
        this.tabTitles = tabTitles;
        // This replaces any listener already on the pager, so outside code should register through
        // addOnPageChangeListener instead.
        this.viewPager.setOnPageChangeListener(this);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() has to be called on a TabHost found by id before tabs can be added.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);

        TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return viewPager;
            }
        };

        for (int i = 0; i < this.tabTitles.length; i++) {

            View view1 = null;
            view1 = inflater.inflate(R.layout.g, null);

            TextView tabTitle = (TextView) view1
                    .findViewById(R.id.L);
            tabTitle.setText(this.tabTitles[i].toString());

            // The tag is just the index as text, such as "0" or "1". onTabChanged ignores it and
            // reads getCurrentTab instead.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.format("%s", i))
                    .setIndicator(view1).setContent(factory);
            tabHost.addTab(tabSpec);
        }

    }

    @Override
    public final void addOnPageChangeListener(
            ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void onTabChanged(String tabId) {
        // For example, moving from tab 0 to tab 2 resets tab 0 to the normal typeface and
        // deselects it, bolds and selects tab 2, moves the pager to 2 and stores 2.
        int position = tabHost.getCurrentTab();
        if (selectedTab != -1) {
            final View oldTabView = tabHost.getTabWidget().getChildTabViewAt(
                    selectedTab);
            final TextView oldTextView = (TextView) oldTabView
                    .findViewById(R.id.L);
            if (oldTextView != null) {
                oldTextView.setTypeface(Typeface.DEFAULT);
            }
            if (oldTabView != null) {
                oldTabView.setSelected(false);
            }

        }

        final View newTabView = tabHost.getTabWidget().getChildTabViewAt(
                position);
        final TextView newTextView = (TextView) newTabView
                .findViewById(R.id.L);
        if (newTextView != null) {
            newTextView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (newTabView != null) {
            newTabView.setSelected(true);
        }

        // After a tab click this moves the pager. After a swipe, the pager already shows this
        // position.
        viewPager.setCurrentItem(position);
        selectedTab = position;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {

        // Touch listeners go to each existing tab view rather than to this frame, so tabs added
        // later do not get one.
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        if (tabWidget != null) {
            int itemCount = tabWidget.getTabCount();
            for (int i = 0; i < itemCount; i++) {
                View view = tabWidget.getChildAt(i);
                if (view != null) {
                    view.setOnTouchListener(onTouchListener);
                }
            }
        }
    }

    @Override
    public final void setAutoHide(boolean autoHide) {
        // The flag only toggles whether tab views are clickable, and only the tabs that exist now
        // are affected. Swiping the pager still changes tabs.
        tabClickDisabled = autoHide;
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        if (tabWidget != null) {
            int itemCount = tabWidget.getTabCount();
            for (int i = 0; i < itemCount; i++) {
                View view = tabWidget.getChildAt(i);
                if (view != null) {
                    view.setClickable(!tabClickDisabled);
                }
            }
        }
    }
}
