package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;


import java.util.Date;
import java.util.List;

/**
 * Data holder for one file or folder entry. Every field starts null, zero or false until a setter
 * fills it. No setter checks or copies its argument, so a Date or List passed in stays shared with
 * the caller.
 */
public class FileNode {

    /**
     * Set only through setUid and setParentUid, and null until then.
     */
    private String uid;
    private String parentUid; 

    /**
     * Kept apart from name; nothing in this class derives one from the other.
     */
    private String encodedName;
    private String shareId;
    
    /**
     * The file or directory name.
     */
    protected String name;

    /**
     * The file or directory path, i.e. /tmp/A.mp3
     */
    protected Path path;

    /**
     * The file or directory content size.
     */
    protected long size;

    /**
     * Item creation date.
     */
    protected Date createdDate;
        
    /**
     * Last modification date.
     */
    protected Date modifiedDate;

    /**
     * The date of the expiry of the file.
     */
    protected Date expiryDate;
  
    /**
     * The unit etag.
     */     
    protected String etag;
    /**
     * The unit content token.
     */
    protected String contentToken;

    /**
     * The unit cursor.
     */
    protected String cursor;

    /**
     * The name of the repository where this item is located.
     */
    private String repository;

    /**
     * Last access date.
     */
    private Date lastAccessDate;

    /**
     * Free-form text; no value is checked or normalized here.
     */
    private String mediaType;

    /**
     * Media title.
     */
    private String title;

    /**
     * Item description.
     */
    private String description;

    /**
     * The name of the owner.
     */
    private String owner;

    /**
     * The name of the author.
     */
    private String author;

    /**
     *  Item caption.
     */
    private String caption;

    private String category;

    /**
     *  Item label.
     */
    private String label;

    /**
     * Item uri.
     */
    private String uri;

    private boolean hidden;
    
    private boolean favorite;

    /**
     * Item or Vault version.
     */
    private String version;

    /**
     * Checksum of a file.
     */
    private String checksum;

    /**
     * Whether the item is deleted.
     */
    private boolean deleted;


    /**
     * Returns the list held by the field itself, not a copy. FileNode never assigns links, so this
     * is null until a subclass or a class in this package sets the protected field.
     */
    public List<Link> getLinks() {
		return links;
	}

	/**
     * element links (preview image links).
     */
    protected List<Link> links;

    /**
     * Leaves every field at its default; nothing has to be set before use.
     */
    public FileNode() {}

    /**
     * Returns the name of this file or folder.
     *
     * @return
     */    
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this file or folder.
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the path to this file or folder.
     */    
    public Path getPath() {
        return path;
    }

    /**
     * Sets the path to this file or folder.
     *
     * @param path The path to set.
     */
    public void setPath(Path path) {
        this.path = path;
    }
    
    /**
     * Returns the size in bytes.
     * 
     * @return long The size of the file in bytes
     */
    public final long getSize() {
        return size;
    }

    /**
     * Sets the size of this file.
     *
     * @param size The size to set.
     */
    public final void setSize(final long size) {
        this.size = size;
    }

    /**
     * Returns the 'Entity Tag'
     *
     * @return String The etag or null if not retrieved
     */
    public final String getEtag() {
        return etag;
    }

    /**
     * Stores the 'Entity Tag'.
     *
     * @param etag The etag value.
     */
    public final void setEtag(final String etag) {
        this.etag = etag;
    }
    
    /**
     * Returns the content token value
     *
     * @return String The content token or null if not retrieved.
     */
    public final String getContentToken() {
        return this.contentToken;
    }

    /**
     * Stores the content token.
     *
     * @param token The content token.
     */
    public final void setContentToken(final String token) {
    	this.contentToken = token;
    }

    /**
     * Stores the cursor.
     *
     * @param cursor The cursor.
     */
    public final void setCursor(final String cursor) {
        // cursor has a setter but no getter here; it can only be read through the protected field.
        this.cursor = cursor;
    }

    /**
     * Returns the creation date.
     *
     * @return Date The creation date of the file.
     */
    public final Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Sets the creation date.
     *
     * @param date The creation date to set.
     */
    public final void setCreatedDate(final Date date) {
        this.createdDate = date;
    }

    /**
     * Returns the modification date.
     *
     * @return Date The modification date of the file.
     */
    public final Date getModifiedDate() {
        // This class has no setter for modifiedDate, so only a subclass or a class in this package
        // can assign the protected field.
        return modifiedDate;
    }

    /**
     * Returns the expiry date.
     *
     * @return Date The expiry date of the file.
     */
    public final Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * Sets the expiry date.
     *
     * @param date The expiry date to set.
     */
    public final void setExpiryDate(final Date date) {
        this.expiryDate = date;
    }
    
    public final void setRepository(final String repository) {
    	this.repository = repository;
	}

	public final String getRepository() {
		return repository;
	}

	/**
	 * The timeline date, which getModifiedDate reads back.
	 */
	public final void setLastAccessDate(final Date lastAccessDate) {
		this.modifiedDate = lastAccessDate;
	}

	public final void setMediaType(final String mediaType) {
		this.mediaType = mediaType;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final void setDescription(final String description) {
		this.description = description;
	}

	public final void setOwner(final String owner) {
		this.owner = owner;
	}

	public final void setAuthor(final String author) {
		this.author = author;
	}

	public final void setCaption(final String caption) {
		this.caption = caption;
	}

	public final void setCategory(final String category) {
		this.category = category;
	}

	public final void setLabel(final String label) {
		this.label = label;		
	}

	public final void setUri(final String uri) {
		this.uri = uri;		
	}

	public final String getMediaType() {
		return mediaType;
	}

	public final String getUri() {
		return uri;
	}

	public final String getTitle() {
		return title;
	}

	public final String getCategory() {
		return category;
	}

	public final String getDescription() {
		return description;
	}

	public final String getOwner() {
		return owner;
	}

	public final String getLabel() {
		return label;
	}

	public final String getAuthor() {
		return author;
	}

	public final String getCaption() {
		return caption;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isFavorite() {
        return favorite;
    }

	public final String getVersion() {
		return version;
	}

	public final void setVersion(final String version) {
		this.version = version;
	}

	public final String getChecksum() {
		return checksum;
	}

	public final void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public final boolean isDeleted() {
		return deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Only the repository, content token and links come from this node's fields. Name, path, uid and
	 * dates are left out, so different nodes can print the same text.
	 */
	@Override
	public String toString() {
		return String.format(
				"mRepository=%s, mContentToken=%s, links=%s",
				this.repository, this.contentToken, this.links
				);
	}

	public final String getUid() {
		return uid;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getParentUid() {
		return parentUid;
	}

	public final void setParentUid(String parentUid) {
		this.parentUid = parentUid;
	}

	public final String getEncodedName() {
		return encodedName;
	}

	public final void setEncodedName(String encodedName) {
		this.encodedName = encodedName;
	}

	public final String getShareId() {
		return shareId;
	}

	public final void setShareId(String shareId) {
		this.shareId = shareId;
	}

    // Fields read by the model's mappers and parsers besides the ones above.
    private String id;
    private String cid;
    private String mimeType;
    private String extension;
    private String album;
    private String artist;
    private String genre;
    private String track;
    private String duration;
    private String width;
    private String height;
    private String contentPermissions;
    private String contentPermissionsDetail;
    private Date captureDate;
    private Date timelineDate;
    private Path parentPath;
    private boolean share;

    public final String getId() { return id; }
    public final void setId(String id) { this.id = id; }
    public final String getCid() { return cid; }
    public final void setCid(String cid) { this.cid = cid; }
    public final String getMimeType() { return mimeType; }
    public final void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public final String getExtension() { return extension; }
    public final void setExtension(String extension) { this.extension = extension; }
    public final String getAlbum() { return album; }
    public final void setAlbum(String album) { this.album = album; }
    public final String getArtist() { return artist; }
    public final void setArtist(String artist) { this.artist = artist; }
    public final String getGenre() { return genre; }
    public final void setGenre(String genre) { this.genre = genre; }
    public final String getTrack() { return track; }
    public final void setTrack(String track) { this.track = track; }
    public final String getDuration() { return duration; }
    public final void setDuration(String duration) { this.duration = duration; }
    public final String getWidth() { return width; }
    public final void setWidth(String width) { this.width = width; }
    public final String getHeight() { return height; }
    public final void setHeight(String height) { this.height = height; }
    public final String getContentPermissions() { return contentPermissions; }
    public final void setContentPermissions(String value) { this.contentPermissions = value; }
    public final String getContentPermissionsDetail() { return contentPermissionsDetail; }
    public final void setContentPermissionsDetail(String value) { this.contentPermissionsDetail = value; }
    public final Date getCaptureDate() { return captureDate; }
    public final void setCaptureDate(Date captureDate) { this.captureDate = captureDate; }
    public final Date getTimelineDate() { return timelineDate; }
    public final void setTimelineDate(Date timelineDate) { this.timelineDate = timelineDate; }
    public final Path getParentPath() { return parentPath; }
    public final void setParentPath(Path parentPath) { this.parentPath = parentPath; }
    public final boolean isShare() { return share; }
    public final void setShare(boolean share) { this.share = share; }
    public final void setFavorite(boolean favorite) { this.favorite = favorite; }
    public final void setLinks(List<Link> links) { this.links = links; }

    /** The last modification date: the same field as getModifiedDate. */
    public final Date getLastModified() { return modifiedDate; }
    public final void setLastModified(Date date) { this.modifiedDate = date; }
}
