/*
 * Hides each description view of a list row holder when its text is empty and shows it otherwise,
 * skipping any view the holder lacks.
 */
package com.bridato.syncdrive.android.model.util;

import android.view.View;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DescriptionItemHelper {

    /**
     * Static, so callers need no injected instance. The two views are handled independently.
     */
    public static void updateDescriptionVisibility(ViewHolder voHolder) {
        if (voHolder.getFirstDescriptionView() != null) {
            if (voHolder.getFirstDescriptionView().getText().length() == 0) {
                voHolder.getFirstDescriptionView().setVisibility(View.GONE);
            } else {
                voHolder.getFirstDescriptionView().setVisibility(View.VISIBLE);
            }
        }
        if (voHolder.getSecondDescriptionView() != null) {
            if (voHolder.getSecondDescriptionView().getText().length() == 0) {
                voHolder.getSecondDescriptionView().setVisibility(View.GONE);
            } else {
                voHolder.getSecondDescriptionView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The class holds no state, so injection only builds an empty singleton.
     */
    @Inject
    public DescriptionItemHelper() {

    }
}
