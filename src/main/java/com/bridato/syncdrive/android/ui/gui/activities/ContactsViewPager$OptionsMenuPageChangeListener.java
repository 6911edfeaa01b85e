/*
 * Page-change listener for the contacts pager that acts only when a page is selected; the
 * scroll-progress and scroll-state callbacks are left empty.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.support.v4.view.ViewPager;

/**
 * A new page gets its own options menu.
 */
class ContactsViewPager$OptionsMenuPageChangeListener implements ViewPager.OnPageChangeListener {

    final ContactsViewPager pager;

    ContactsViewPager$OptionsMenuPageChangeListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Invalidating makes the options-menu callbacks run again, so the newly selected page's
        // items replace the previous page's items.
        pager.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
