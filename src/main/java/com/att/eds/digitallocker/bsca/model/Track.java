package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to AudioTrackType object defined in an API JSON. May be used for creating, finding or modifying
 * tracks. 
 *
 */
public class Track extends File {
	
	private long index;

    public Track() {
    }
	
	@Override
	public void update(BscaObject bscaObject) {
		super.update(bscaObject);
		if (bscaObject instanceof Track) {
			Track update = (Track) bscaObject;
			// Index is primitive, so it is always copied from a Track update, even when it is 0.
			this.index = update.index;
		}
	}

    /**
     * getIndex()
     * @brief returns the index of track
     * @return
     */
    public long getIndex() {
		return index;
	}

    /**
     * setIndex(long index)
     * @brief sets index of this track
     * @param index
     */
	public void setIndex(long index) {
		this.index = index;
	}
}
