/*
 * Callback interface that receives the current list of recommended app titles.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import java.util.List;

public interface ApplicationRecomendationAdapter$AppListChanges {
    void onAppListChanged(List<String> titles);
}
