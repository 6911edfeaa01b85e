/*
 * Home screen album entry holding a name, item count, date, thumbnails and description alongside a
 * PlaylistDetail. Name, count, date and thumbnails can change through copyFrom, which lets an
 * existing instance take another album's content in place. The rest is fixed at construction.
 * Identity and equality come from name, date, count, container type and thumbnail count.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistDetail;
import com.minonia.containers.GroupDescriptionItem;

import java.util.Date;
import java.util.List;

public class Album extends Base {

    private final PlaylistDetail playlistDetail;

    private String name;

    private int count;

    private List<Thumbnail> thumbnails;

    private Date date;

    private final String description;

    private final GroupDescriptionItem groupDescriptionItem;

    private final boolean flag;

    public Album(String name, int count, Date date, String description,
            List<Thumbnail> thumbnails, GroupDescriptionItem groupDescriptionItem, boolean flag,
            PlaylistDetail playlistDetail) {
        this(ContainerType.albums, name, count, date, description, thumbnails, groupDescriptionItem,
                flag, playlistDetail);
    }

    /**
     * Lets subclasses supply their own container type; the public constructor always passes
     * albums.
     */
    protected Album(ContainerType containerType, String name, int count, Date date,
            String description, List<Thumbnail> thumbnails,
            GroupDescriptionItem groupDescriptionItem, boolean flag, PlaylistDetail playlistDetail) {
        super(containerType);

        this.name = name;
        this.count = count;
        this.thumbnails = thumbnails;
        this.date = date;
        this.description = description;
        this.flag = flag;
        this.groupDescriptionItem = groupDescriptionItem;
        this.playlistDetail = playlistDetail;
    }

    /**
     * Joins the name with Date.toString, so date must be non-null. Two albums with the same name
     * and date share an id.
     */
    @Override
    public String getId() {
        return name + date.toString();
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final Date getDate() {
        return date;
    }

    /**
     * Prints the container type, name and count, for example "albums : Holiday : 12".
     */
    @Override
    public String toString() {
        return "" + containerType + " : " + name + " : " + count;
    }

    /**
     * Copies only name, count, date and the thumbnail list reference, so both albums then share
     * one list. Description, flag, group item and playlist detail stay as they were.
     */
    public final void copyFrom(Album albumToCopyFrom) {
        this.name = albumToCopyFrom.name;
        this.count = albumToCopyFrom.count;
        this.date = albumToCopyFrom.date;
        this.thumbnails = albumToCopyFrom.thumbnails;
    }

    public final String getDescription() {
        return description;
    }

    public final GroupDescriptionItem getGroupDescriptionItem() {
        return groupDescriptionItem;
    }

    public final boolean isFlagged() {
        return flag;
    }

    /**
     * Dates are compared with compareTo, so equal instants match. Description and flag are
     * ignored, and of the thumbnails only the list sizes must match. Any non-Album, null included,
     * falls through to Object identity and is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Album) {
            Album other = (Album) o;
            boolean ret = (date.compareTo(other.date) == 0) && (count == other.count)
                    && (name.equals(other.name))
                    && (containerType == other.containerType);
            if (ret) {
                // albums with a different number of thumbnails are treated as different
                if (thumbnails.size() != other.thumbnails.size()) {
                    return false;
                }
            }
            return ret;
        } else {
            return super.equals(o);
        }
    }

    public final PlaylistDetail getPlaylistDetail() {
        return playlistDetail;
    }
}
