/*
 * Click handler that shares the captured items through mShareOptionsHelper. It builds the share
 * query from the launching intent's extras.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.text.TextUtils;
import android.view.View;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;

class PictureViewActivity$ShareClickListener implements View.OnClickListener {
    final ArrayList items;
    final PictureViewActivity activity;

    PictureViewActivity$ShareClickListener(PictureViewActivity activity, ArrayList arrayList) {
        this.activity = activity;
        items = arrayList;
    }

    public void onClick(View v) {
        ShareResourcesQueryDto dto = null;
        // A ShareResourcesQueryDto passed under query_dto_key is reused. Otherwise, if that extra
        // is a ListQueryDto and mimeType is non-empty, a new query is built with mimeType as its
        // share uid; in every other case dto stays null.
        if (this.activity.getIntent().getExtras().getSerializable("query_dto_key") instanceof ShareResourcesQueryDto) {
            dto = (ShareResourcesQueryDto) this.activity.getIntent().getExtras().getSerializable("query_dto_key");
        } else if (!TextUtils.isEmpty(this.activity.mimeType) && (this.activity.getIntent().getExtras().getSerializable("query_dto_key") instanceof ListQueryDto)) {
            dto = new ShareResourcesQueryDto();
            dto.setShareUid(this.activity.mimeType);
        }
        // A non-empty share_uid extra is written onto the first item only, so items must be
        // non-empty here or get(0) throws.
        if (!TextUtils.isEmpty(this.activity.getIntent().getStringExtra("share_uid"))) {
            ((DescriptionItem) this.items.get(0)).setShareUid(this.activity.getIntent().getStringExtra("share_uid"));
        }
        this.activity.mShareOptionsHelper.shareResources(this.activity.getActivity(), null, dto, this.items);
    }
}
