/*
 * An album group that also keeps a list of previews, created lazily and replaced wholesale on
 * update.
 */
package com.att.eds.digitallocker.bsca.model;

import java.util.ArrayList;
import java.util.List;

public class Album extends BscaGroup {

    private List<Preview> previews;

    public void setPreviews(List<Preview> previews) {
        this.previews = previews;
    }

    public List<Preview> getPreviews() {
        if (previews == null) {
            previews = new ArrayList<Preview>();
        }
        return previews;
    }

    public void addPreview(Preview preview) {
        if (preview != null && preview.getUrl() != null) {
            getPreviews().add(preview);
        }
    }

    @Override
    public void update(BscaGroup album) {
        super.update(album);

        // Takes the other album's list object itself, not a copy, so both albums share one list
        // afterwards; the argument must be an Album or the cast throws.
        this.previews = ((Album)album).getPreviews();
    }
}
