/*
 * Holds per-category file tallies that GroupspacesHomeView fills while building its summary.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

final class GroupspacesHomeView$FileCounters {

    int imageCount = 0;
    int videoCount = 0;
    int audioCount = 0;
    int applicationCount = 0;
    int otherCount = 0;

    GroupspacesHomeView$FileCounters() {
    }
}
