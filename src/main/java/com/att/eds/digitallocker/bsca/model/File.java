package com.att.eds.digitallocker.bsca.model;

import com.att.eds.digitallocker.bsca.model.Metadata.Key;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Corresponds to FileType object defined in an API JSON. Contains info about a file, used to download
 * file content.
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class File extends BscaObject {
	
	protected Boolean accessBlocked; /*!<Boolean value indicating whether file content is blocked or accessible*/
	protected AV av; /*!< AV status of current file*/ 
	protected String url; /*!< content location of file*/
	protected List<Preview> previews; /*!<Location url of the different sized previews of file*/
	protected String format; /*!<format of file*/
	protected Long contentSize; /*!<content size of the file*/
	protected String extension; /*!<extension of the file name. Eg, .mp4*/
	protected EnumMap<Key,String> metadata; /*!<contains different metadata(key/value pairs) associated with the file content*/
	protected String mimeType; /*!<mime type of the file*/
	protected List<BscaGroup> collections; /*!<a list of collections/folders that the file belongs to*/
	protected String streamUrl; /*!<stream url of file*/
	protected Boolean isOnTimeline;  /*!<isOnTimeline for photo*/
	
	/**
	 * update(BscaObject bscaObject)
	 * @brief update this object with the information from bscaObject
	 * @param bscaObject
	 */
	@Override
	public void update(BscaObject bscaObject) {
		// The base fields are merged first, so only the File-specific fields below depend on the
		// argument being a File.
		super.update(bscaObject);
		if (bscaObject instanceof File) {
			File update = (File) bscaObject;
			// A null field in the update means "not sent" and leaves the current value unchanged.
			// Non-null lists and maps are taken by reference, not copied.
			if (update.accessBlocked != null) {
				this.accessBlocked = update.accessBlocked;
			}
			if (update.av != null) {
				this.av = update.av;
			}
			if (update.url != null) {
				this.url = update.url;
			}
			if (update.previews != null) {
				this.previews = update.previews;
			}
			if (update.format != null) {
				this.format = update.format;
			}
			if (update.extension != null) {
				this.extension = update.extension;
			}
			if (update.metadata != null) {
				this.metadata = update.metadata;
			}
			if (update.mimeType != null) {
				this.mimeType = update.mimeType;
			}
			if (update.streamUrl != null) {
				this.streamUrl = update.streamUrl;
			}
			if (update.collections != null) {
				this.collections = update.collections;
			}
			if (update.contentSize != null) {
				this.contentSize = update.contentSize;
			}
			if (update.isOnTimeline != null) {
				this.isOnTimeline = update.isOnTimeline;
			}
		}
	}
	
	/**
	 * getContentSize()
	 * @brief return content size of this object
	 * @return
	 */
	public Long getContentSize() {
		// A missing size reads as 0, so callers never unbox null, but an unknown size cannot be
		// told apart from an empty file.
		return contentSize == null ? 0L : contentSize;
	}
	
	/**
	 * setContentSize(Long contentSize)
	 * @brief sets content size of the object with the param
	 * @param contentSize
	 */
	public void setContentSize(Long contentSize) {
		this.contentSize = contentSize;
	}
	
	/**
	 * getUrl()
	 * @brief returns file's content url from the server
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * setUrl(String url)
	 * @brief sets file's content url from server with url
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * setPreviews(List<Preview> previews)
	 * @brief sets preview urls of file's content
	 * @param previews
	 */
	public void setPreviews(List<Preview> previews) {
		// The list is stored by reference, so later changes by the caller show through
		// getPreviews().
		this.previews = previews;
	}
	
	/**
	 * getPreviews()
	 * @brief returns file's preview urls
	 * @return
	 */
	public List<Preview> getPreviews() {
		// The list is created lazily and kept in the field, so items a caller adds to the returned
		// list persist. This getter never returns null.
		if (previews == null) {
			previews = new ArrayList<Preview>();
		}
		return previews;
	}

	/**
	 * addPreview(Preview preview)
	 * @brief adds preview to the object if it has a url
	 * @param preview
	 */
	public void addPreview(Preview preview) {
		// Previews with no url are dropped, so every stored preview has a url to load.
		if (preview != null && preview.getUrl() != null) {
			this.getPreviews().add(preview);
		}
	}
	
	/**
	 * getFormat()
	 * @brief returns format of file
	 * @return
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * setFormat(String format)
	 * @brief sets format of file with param
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	
	/**
	 * getExtension()
	 * @brief returns extension of file name
	 * @return
	 */
	public String getExtension() {
		return extension;
	}
	
	/**
	 * setExtension(String extension)
	 * @brief sets extension of object with param
	 * @param extension
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	/**
	 * setMetadata(EnumMap<Key,String> metadata)
	 * @brief sets metadata of file object with param
	 * @param metadata
	 */
	public void setMetadata(EnumMap<Key,String> metadata) {
		this.metadata = metadata;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * getMetadata()
	 * @brief returns metadata of file, creating an empty map if there is none
	 * @return
	 */
	public EnumMap<Key,String> getMetadata() {
		// The map is created lazily and kept, so callers can put entries straight into the
		// returned map.
		if (metadata == null) {
			metadata = new EnumMap<Key,String>(Key.class);
		}
		return metadata;
	}
	
	/**
	 * addMetadata(Metadata metadata)
	 * @brief adds param to current metadata
	 * @param metadata
	 */
	public void addMetadata(Metadata metadata) {
		// Entries with a null key are skipped. A repeated key overwrites the earlier value, and a
		// null value is stored as given.
		if (metadata != null && metadata.getKey() != null) {
			this.getMetadata().put(metadata.getKey(), metadata.getValue());
		}
	}
	
	/**
	 * getAccessBlocked()
	 * @brief returns true if file's content is blocked
	 * @return
	 */
	public Boolean getAccessBlocked() {
		return accessBlocked;
	}
	
	/**
	 * setAccessBlocked(Boolean accessBlocked)
	 * @brief sets AccessBlocked with param
	 * @param accessBlocked
	 */
	public void setAccessBlocked(Boolean accessBlocked) {
		this.accessBlocked = accessBlocked;
	}
	
	/**
	 * getAv()
	 * @brief return the AV object corresponding to this file, indicates the latest scan details of the file
	 * @return
	 */
	public AV getAv() {
		return av;
	}

	/**
	 * setAv(AV av)
	 * @brief sets param to this files AV object for latest scan details
	 * @param av
	 */
	public void setAv(AV av) {
		this.av = av;
	}

	/**
	 * getStreamUrl()
	 * @brief returns stream url of file
	 * @return
	 */
	public String getStreamUrl() {
		return streamUrl;
	}

	/**
	 * setStreamUrl(String streamUrl)
	 * @brief sets stream url of file with param
	 * @param streamUrl
	 */
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/**
	 * getCollections()
	 * 
	 * @brief get the collections/folderName that this file belongs to
	 * @return
	 */
	public List<BscaGroup> getCollections() {
		// Unlike getPreviews() and getMetadata(), this returns null until a collection is added or
		// set.
		return collections;
	}

	/**
	 * addCollection(BscaGroup collection)
	 * 
	 * @brief adds a collection to the list of folders that this file belongs to
	 *        
	 * @param collection
	 */
	public void addCollection(BscaGroup collection) {
		if (this.collections == null) {
			this.collections = new ArrayList<BscaGroup>();
		}
		// Duplicates are judged by BscaGroup.equals, so adding the same group twice keeps a single
		// entry.
		if(!this.collections.contains(collection)){
			this.collections.add(collection);
		}
	}
	
	/**
	 * setCollections(List<BscaGroup> collections)
	 * @brief sets passed collections list to current collections
	 * @param collections
	 */
	public void setCollections(List<BscaGroup> collections) {
		this.collections = collections;
	}
	
	// This may return null when the flag was never set, so check for null before unboxing.
	public Boolean isOnTimeline() {
		return isOnTimeline;
	}

	public void setOnTimeline(Boolean isOnTimeline) {
		this.isOnTimeline = isOnTimeline;
	}
	
	/**
	 * Corresponds to AV from File object defined in an API JSON.
	 *
	 */
	public static class AV {
		
		private String status = null; /*!< status of file returned from AV*/
		private String detection = null; /*!<details of file detected in an AV call*/
		private String message = null; /*!<message associated with av of file*/

		/**
		 * getStatus()
		 * @brief returns status of AV result for file
		 * @return
		 */
		public String getStatus() {
			return status;
		}
		
		/**
		 * setStatus(String status)
		 * @brief sets AV status with param
		 * @param status
		 */
		public void setStatus(String status) {
			this.status = status;
		}
		
		/**
		 * getDetection()
		 * @brief returns detection result of av
		 * @return
		 */
		public String getDetection() {
			return detection;
		}
		/**
		 * setDetection(String detection)
		 * @brief sets detection result of av
		 * @param detection
		 */
		public void setDetection(String detection) {
			this.detection = detection;
		}
		
		/**
		 * getMessage()
		 * @brief returns message associated with file's av result
		 * @return
		 */
		public String getMessage() {
			return message;
		}
		
		/**
		 * setMessage(String message)
		 * @brief sets message of file AV result
		 * @param message
		 */
		public void setMessage(String message) {
			this.message = message;
		}
	}
}
