/*
 * Downloads one remote item to local storage and tracks it in a file cache. The download method
 * turns the item query into file detail parameters, asks the remote file manager for content info,
 * reuses a cached copy when it is still valid, and otherwise streams the data through the local
 * file manager. Non-progressive downloads are written under a ".part" name and renamed once done.
 * The remoteActive flag is true only while the remote content request runs with streaming enabled,
 * and the control methods use it to send pause, status and release to the remote or the local
 * manager.
 */
package com.bridato.syncdrive.android.model.workers;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManagerFactory;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.FileTask;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.Security;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.ContentType;
import com.minonia.storage.DataStorage;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.exceptions.NoSpaceLeftException;
import com.minonia.storage.file.Status;
import com.minonia.storage.file.manager.LocalFileManager;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.storage.listeners.ProgressListener;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class FileDownloadControllerImpl implements FileDownloadController {

    protected final LocalFileManager localFileManager;

    protected final RemoteFileManager remoteFileManager;

    /**
     * When true, no cache entries are read or written, getFolderType always answers OTHER, and
     * resolveFilePath uses the whole path rather than the file name.
     */
    private final boolean mctStandAlone;
    private final FileCacheManager fileCacheManager;

    private final Converter converter;
    private final DataStorage dataStorage;
    private final Security security;
    private final Log log;
    /**
     * Set only inside downloadItem around the remote content call. It is cleared in a finally
     * block, so it never stays true after that call returns or throws.
     */
    private boolean remoteActive = false;

    protected final ApiConfigManager configManager;

    private final PermissionManager permissionManager;
    private final ContentManagerFactory contentManagerFactory;

    private final ThumbnailRetryHash thumbnailRetryHash;

    @Inject
	public FileDownloadControllerImpl(ApiConfigManager configmanager, Log log,
			LocalFileManager localfilemanager, @Named("sync")RemoteFileManager remotefileManager,
            FileCacheManager fileCache, Converter converter, DataStorage dataStorage, 
            ContentManagerFactory contentManagerFactory, Security security ,ThumbnailRetryHash thumbnailRetryHash, @Named("isMctStandAlone") boolean isMctStandAlone, PermissionManager permissionManager) {
		configManager = configmanager;
		this.log = log;
		localFileManager = localfilemanager;
		remoteFileManager = remotefileManager;
        fileCacheManager = fileCache;
        this.converter = converter;
        this.dataStorage = dataStorage;
        this.contentManagerFactory = contentManagerFactory;
        this.security = security;
        this.thumbnailRetryHash = thumbnailRetryHash;
        mctStandAlone = isMctStandAlone;
        this.permissionManager = permissionManager;
	}

	/**
	 * Checks storage permission, then builds query parameters and the local file name from the
	 * DTO. It fetches content info remotely, then serves the item from the cache or downloads it,
	 * and fixes the final name. It returns the local path, or null when nothing was written, for
	 * example when the content info has no data source.
	 */
	@Override
	public final Path downloadItem(boolean isQuickLight, Status status, ItemQueryDto dto,
			FileTask.Callback<Path> callback, File[] files) throws ModelException {
		String result = null;
        long start = System.currentTimeMillis();
        // Clears any value left over from an earlier call, so the control methods route to the
        // local manager until the remote request starts.
        remoteActive = false;

        if(!permissionManager.hasStoragePermissions()) {
            throw new ModelException("err_storage_permissions");
        }
		// Preview-only requests count as progressive. Progressive downloads later skip the ".part"
		// temporary name.
		dto.setIsProgressive(dto.isOnlyPreview());
		
		FileDetailQueryParameters parameters = new FileDetailQueryParameters();
		List<Path> listOfBranches = new ArrayList<Path>();
        Object[] queryArgs ={this, dto.getPath()};
		listOfBranches.add(dto.getPath());
		parameters.setListOfBranches(listOfBranches);
		
		String typeOfItem = dto.getTypeOfItem();
		parameters.setOnlyPreview(dto.isOnlyPreview());
        parameters.setOriginalLink(dto.isOriginalLink());
		parameters.setShareUid(dto.getShareUid());
		parameters.setServer(dto.getServer());
        parameters.setHidden(dto.isHidden());
        parameters.setPlaylistItemShareByMe(dto.isPlaylistItemShareByMe());
		// A content token is forwarded only for song, movie, picture or document types, and only
		// when the DTO has one.
		if (typeOfItem != null && (typeOfItem.contains("SONG")|| typeOfItem.contains("MOVIE")|| typeOfItem.contains("PICTURE")|| typeOfItem.contains("DOCUMENT")) && dto.getContentToken() != null){
		    parameters.setContentToken(dto.getContentToken());
		}
		
		// For previews, pictures ask for a thumbnail sized to the screen unless the original link
		// is wanted. Songs with a transcoded path add it as a second branch after the item's own
		// path.
		if (dto.isOnlyPreview()&&typeOfItem!=null) {
                parameters.setTypeOfItem(typeOfItem);
		    if (typeOfItem.contains("PICTURE")) {
		        if(!dto.isOriginalLink()) {
		            parameters.setTh(dto.getScreenHeight());
		            parameters.setTw(dto.getScreenWidth());
		        }
		    }
		    else {
		        if (typeOfItem.contains("SONG") && dto.getTranscodedPath() != null) {
                    parameters.getListOfBranches().add(new Path(dto.getTranscodedPath()));
                }
		    }
		}
		
		// When the DTO has no file name, the last path segment is used. Only the file-path branch
		// is URL-decoded first. For example "a/b/song.mp3" gives "song.mp3".
		String pathName = dto.getFileName();
		if (pathName == null) {
			String filePath = dto.getPath().getFilePath();
			if (filePath != null) {
				pathName = converter.decodeUrl(filePath);
				int idx = pathName.lastIndexOf("/");
				if (idx >= 0) {
					pathName = pathName.substring(idx + 1);
				}
			} else {
				pathName = dto.getPath().getPath();
				int idx = pathName.lastIndexOf("/");
				if (idx >= 0) {
					pathName = pathName.substring(idx + 1);
				}
			}
		}
		
		pathName = ApiConfigManager.formatFileName(pathName, typeOfItem);
        // Preview takes priority over a quick-light share item, which takes priority over offline.
        // For example "PICTURE" with preview becomes "PICTURE_PREVIEW", which maps to the PREVIEW
        // folder.
        String folderTypeKey = dto.getTypeOfItem();
        if (dto.isOnlyPreview()) {
            folderTypeKey += "_PREVIEW";
        }
        else if (dto.isShareItem() && isQuickLight) {
            folderTypeKey = "SHAREADHOC_PREVIEW";
        }
        else if (dto.isDownloadForOffline() ) {
            folderTypeKey += "_OFFLINE";
        }
        
		DataStorage.FolderType itemFolderType = getFolderType(folderTypeKey);

        // With cloud share on, the target file is resolved before the request and passed as the
        // output file. A NoSpaceLeftException is reported as err_no_space_on_device.
        if(configManager.isCloudShareEnabled() && !dto.isHidden() && (dto.isDownloadForOffline() || dto.isOnlyPreview() ||  (typeOfItem != null && typeOfItem.contains("PICTURE")))) {
            File expectedFile = null;
            try {
                expectedFile = dataStorage.getFile("dataLayer.store.LocalFileManagerImpl",
                        pathName, itemFolderType, false, configManager.getDownloadFolder());
            }catch (NoSpaceLeftException e){
                throw new ModelException("err_no_space_on_device");
            }

            if(expectedFile != null) {
                parameters.setOutFile(expectedFile);
            }
            // Album-art previews drop the content token set earlier.
            if(dto.isOnlyPreview()) {
                if(parameters.getTypeOfItem().contains("SONG_ALBUM_ART")){
                    parameters.setContentToken(null);
                }
            }
        }

        FileContentInfo fileContentInfo = null;
		FileCacheInfo fileCacheInfo = new FileCacheInfo();
        // The expected size comes from the transfer status. In streaming mode a zero total falls
        // back to the DTO's size.
        fileCacheInfo.setSize(status.getTotalBytes());

        Path path = null;

        if (configManager.isStreamingEnabled() && status.getTotalBytes() == 0 && dto.getSize() > 0) {
            fileCacheInfo.setSize(dto.getSize());
        }
		try {
			try {
				// While this is true, pause, isRunning, notifyStatus and release act on the remote
				// manager.
				remoteActive = configManager.isStreamingEnabled();
				fileContentInfo = remoteFileManager.getFileContent(parameters, fileCacheInfo, localFileManager.getOffset(), callback, status);
			} finally {
				remoteActive = false;
			}
		} catch (ModelException e) {
			// a missing file of a media type is reported as a missing transcoded file
			if ((e.getCode().equalsIgnoreCase("404") || e.getCode().equalsIgnoreCase("err_filenotfound"))
					&& typeOfItem != null
					&& (typeOfItem.contains("SONG") || typeOfItem.contains("MOVIE") || typeOfItem.contains("PICTURE"))) {
				e.setCode("err_file_not_found_transcoded");
			}
			// A 400 response is recorded once per item path in the thumbnail retry hash before the
			// exception is rethrown.
			if (e.getCode().equalsIgnoreCase("400") && !thumbnailRetryHash.contains(dto.getPath().toString(), 400)) {
				thumbnailRetryHash.add(dto.getPath().toString(), 400);
			}
			Object[] objArr = {this, e.getCode(), e.getMessage()};
			throw e;
		}
		try {
		    if (fileContentInfo != null) {
                // Only song and movie previews are marked as streaming. Every other item is stored
                // as a full file.
                if(typeOfItem != null && (typeOfItem.contains("SONG")|| typeOfItem.contains("MOVIE"))) {
                    fileContentInfo.setStreaming(dto.isOnlyPreview());
                }
                else {
                    fileContentInfo.setStreaming(false);
                }
                // A zero size from the server is replaced by the DTO's size, keeping the chunked
                // flag. Later cache-size comparisons and free-space math depend on a real size.
                if (fileContentInfo.getContentType().getSize() == 0) {
                    ContentType ct = new ContentType(fileContentInfo.getContentType().getType(), dto.getSize());
                    ct.setChunked(fileContentInfo.getContentType().isChunked());
                    fileContentInfo.setContentType(ct);
                }

				fileContentInfo.setFileName(pathName);
                // Non-progressive downloads use a temporary name such as "song.mp3.part". The
                // cache lookup below also uses this suffixed name.
                boolean isCompleted = dto.getIsProgressive() ? false : true;
                if(isCompleted) {
                    fileContentInfo.setFileName(fileContentInfo.getFileName()+".part");
                    Object[] objArr={fileContentInfo.getFileName()};
                }

				// A cached copy is discarded when a re-download is forced, when the file on disk
				// is incomplete, or when its size differs from the server's. Otherwise its path
				// becomes the result and no download happens.
				if(!mctStandAlone){
                    FileCacheInfo cacheInfo = fileCacheManager.getFileCacheInfo(fileContentInfo.getFileName());
                    if (cacheInfo != null) {
                        if (dto.isForceReDownload()
                                || !localFileManager.isFileComplete(cacheInfo.getPath(), cacheInfo.getSize())
                                || cacheInfo.getSize() != fileContentInfo.getContentType().getSize()) {
                            fileCacheManager.removeFileCacheInfo(cacheInfo);
                        } else {
                            result = cacheInfo.getPath();
                            path = new Path(result);
                        }
                    }
                }

				if (path == null) {
					if (fileContentInfo.getDataSource() != null) {
						// Free space is checked only for the bytes still missing. For example, a
						// 10,000,000 byte file with 4,000,000 already transferred needs 6,000,000
						// free.
						long size = status.getTotalBytes() > 0 ? status.getTotalBytes() : dto.getSize();
						long isDownLoadable = size - status.getBytesTransferred();
						if (isDownloadable(isDownLoadable)) {

                            final String downloadDir = dto.getDownloadDir();
                            // Only a download directory starting with "/" is applied, with the
                            // leading slash removed. For example "/Music" and "/Music/" both give
                            // "Music/song.mp3.part". Any other value uses the bare file name.
                            final boolean hasRootPrefix = !TextUtils.isEmpty(downloadDir) && downloadDir.startsWith("/");
                            final boolean hasEndSuffix = hasRootPrefix && downloadDir.endsWith("/");
                            String folderPath = hasRootPrefix ? downloadDir.substring(1) + (hasEndSuffix ? "" : "/") + fileContentInfo.getFileName()
                                    : fileContentInfo.getFileName();
                            LocalFileContentInfo info = new LocalFileContentInfo(folderPath,
                                    fileContentInfo.getContentType().getSize(),
                                    !fileContentInfo.isStreaming(),
                                    fileContentInfo.getDataSource(),
                                    fileContentInfo.getExtras());
							try {
                                // A progress listener is passed only when streaming is off and a
                                // callback exists. Any failure of the local download is reported
                                // as err_no_space_on_device.
                                result = localFileManager.download(isQuickLight, status, info, itemFolderType,
                                        configManager.isStreamingEnabled() || callback == null ? null : (ProgressListener) callback::onStatusChanged,
                                        files, configManager.getDownloadFolder());
								path = new Path(result);
							}
                            catch (Exception e) {
                                throw new ModelException("err_no_space_on_device");
                            }
						} else {
							throw new ModelException("err_no_space_on_device");
						}
					}
				}
				
				if (path != null) {
				    // The five-character ".part" suffix is removed. If the task was not cancelled,
				    // any existing file with the final name is deleted and the partial file is
				    // renamed to it. If it was cancelled, the partial file is deleted. Either way
				    // the returned path carries the final name.
				    if (isCompleted) {
						String   p  = path.getPath();
						String tempPath = p;
						if (p.endsWith(".part")) {
							p = p.substring(0, p.length() - 5);
							if(callback == null || !callback.isCancelled()){
	                            Object[] objArr={tempPath, p};
								File f = new File(p);
								f.delete();
								File nf = new File(tempPath);
								nf.renameTo(f);
							} else {
                                Object[] objArr ={ tempPath};
								File nf = new File(tempPath);
								nf.delete();
							}
							path.setPath(p);
						}
					}
				    String filePath = path.getPath();
				    // The file-name formatting applied earlier to the bare name is now applied to
				    // the full local path.
				    path.setPath(ApiConfigManager.formatFileName(filePath, typeOfItem));

				    // The cache entry is keyed by the content file name, including any ".part"
				    // suffix. Previews of non-media types get a "_temp" suffix on the name, so
				    // they do not match the entry of a full download.
				    if (!mctStandAlone) {
                        fileCacheInfo.setName(fileContentInfo.getFileName());
                        fileCacheInfo.setPath(path.getPath());
                        if (typeOfItem != null && !typeOfItem.contains("PICTURE")&& !typeOfItem.contains("SONG")&& !typeOfItem.contains("MOVIE")&& !typeOfItem.contains("PLAYLISTS")&& !typeOfItem.contains("COLLECTIONS")) {
                            if (dto.isOnlyPreview()) {
                                String uniquename=fileCacheInfo.getName()+"_temp";
                                fileCacheInfo.setName(uniquename);
                            }
                        }
                        fileCacheManager.addFileCacheInfo(fileCacheInfo);
                    }
                    if(typeOfItem != null) {
                        Object[] objArr={typeOfItem};
                    }
				}

                Object[] objArr ={this, path};
			}
			else {
                // When the remote manager returned no content info, the callback gets a path built
                // from the cache info's path, and the method returns null.
                callback.onResult(new Path(fileCacheInfo.getPath()));
                Object[] objArr = {this};
		    }

		} catch (Exception e) {
            Object[] objArr = {this, e.getMessage()};
			// Every exception from the post-processing block is rethrown as err_paused with the
			// original message. This includes the no-space ModelExceptions thrown above.
			throw new ModelException("err_paused", e.getMessage(), e);
		}
		// Speed is bytes per second. For example, 5,000,000 bytes in 2,000 ms gives 2,500,000.
		// Zero elapsed time is special-cased to avoid dividing by zero.
		if (fileContentInfo != null) {
            long time = System.currentTimeMillis() - start;
            long size = fileContentInfo.getContentType().getSize();
            String speed = "";
			if (time == 0)  {
                speed = "0";
			} else {
                speed = String.valueOf(1000L * size / time);
			}
            Object[] objArr = {fileContentInfo.getFileName(), String.valueOf(time), String.valueOf(size), speed};
		}

		return path;

    }

    /**
     * Free-space check used by downloadItem on the remaining byte count.
     */
    @Override
    public final boolean isDownloadable(long size) {
		return localFileManager.hasFreeSpace(size);
	}

	@Override
	public final void cancel() {
	    Object[] objArr={this};

		localFileManager.cancel();
		
	    Object[] doneArgs={this};
	}

	/**
	 * Routes to the remote manager only while a streaming remote request is in progress.
	 */
	@Override
	public final boolean isRunning() {
		return configManager.isStreamingEnabled() && remoteActive ? remoteFileManager.isRunning() : localFileManager.isRunning();
	}

	/**
	 * During a streaming remote request, pausing cancels the remote tasks instead of pausing them.
	 */
	@Override
	public final void pause() {
	    Object[] objArr={this};
		
		if (configManager.isStreamingEnabled() && remoteActive) {
			remoteFileManager.cancelTasks();
		} else {
			localFileManager.pause();
		}
	}

	@Override
	public final void start() {
	    Object[] objArr={this};
		localFileManager.start();
	}

    /**
     * Outside a streaming remote request the status is not used, and the local manager is simply
     * restarted.
     */
    @Override
	public final void notifyStatus(Status status,
			FileTask.Callback<Path> callback) {
	    Object[] objArr={this, status};
		
		if (configManager.isStreamingEnabled() && remoteActive) {
			remoteFileManager.processStatus(status, callback);
		} else {
			localFileManager.start();
		}
	}

	@Override
	public final void release() {
	    Object[] objArr={this};
		
		if (configManager.isStreamingEnabled() && remoteActive) {
			remoteFileManager.release();
		} else {
			localFileManager.release();
		}
	}

	@Override
	public final int getActiveCount() {
		return localFileManager.getActiveCount();
	}

	@Override
	public final void setConcurrency(int concurrency) {
		localFileManager.setConcurrency(concurrency);
	}

	/**
	 * Fixed at 2, independent of the concurrency passed to setConcurrency.
	 */
	@Override
	public final int getQueueSize() {
		return 2;
	}

	/**
	 * Resolves where the first branch of the parameters would be stored locally. The folder type
	 * comes from psType, through the same mapping downloadItem uses. Returns null when no name can
	 * be taken from the path.
	 */
	@Override
	public final String resolveFilePath(FileDetailQueryParameters param,
			String psType) {
		Path path = param.getListOfBranches().get(0);
		String pathName = null;
		String path2 = null;
		String folderpath = null;
		
		// Standalone mode keeps the whole path without its leading slash, for example
		// "/docs/a.txt" becomes "docs/a.txt". Otherwise only the path's file name is used.
		if(mctStandAlone){
			pathName = path.getPath();
			if (pathName.startsWith("/")) {
			    pathName = pathName.substring(1);
			}
		}else{
		    pathName = path.getFileName();
		}
		if (path != null && pathName != null) {
	        Object[] objArr = {pathName, psType};

		    folderpath = ApiConfigManager.formatFileName(pathName, psType);
			path2 = dataStorage.getFilePath("controler.workers.FileDownloadControllerImpl", folderpath, getFolderType(psType), configManager.getDownloadFolder(),  param.isPathEncoded());
		}
		return path2;
	}
	
	/**
	 * Queries content by the first branch's path, sending both the path and a hash of its bytes.
	 * With no parameters or no branches, an empty response is returned and nothing is queried.
	 */
	@Override
	public final ContentQueryResponse fetchContent(FileDetailQueryParameters fileDetailQueryParameters) throws ModelException {
		ContentQueryResponse resp = null;
		ContentManager myContentManager = contentManagerFactory.create(null);
		
		if (fileDetailQueryParameters != null && fileDetailQueryParameters.getListOfBranches() != null && fileDetailQueryParameters.getListOfBranches().size() > 0) {
			String hashId = null;
			hashId = security.hashBytes(fileDetailQueryParameters.getListOfBranches().get(0).getPath().getBytes());
			ContentRequest contentRequestURI = new ContentRequest();
			contentRequestURI.setPathHash(hashId);
			contentRequestURI.setPath(fileDetailQueryParameters.getListOfBranches().get(0).getPath());
			resp = myContentManager.queryContent(contentRequestURI);
		} else {
		    resp = new ContentQueryResponse();
		}
		return resp;
	}

	@Override
	public final boolean isCached(long memberID) {
		return remoteFileManager.isCached(memberID);
	}
	
	/**
	 * Answers whether a size fits the configured maximum upload size in KB. A limit of zero or
	 * less means no limit and returns true. A failing check returns false.
	 */
	@Override
	public final boolean isCompleted(long size) {
		boolean isCompleted = true;
		if(configManager.getMaxUploadSizeKb()>0){
			try {
				isCompleted = localFileManager.checkSizeLimit(size,configManager.getMaxUploadSizeKb());
			} catch (Exception e) {
			    Object[] objArr={e.getMessage()};
				isCompleted = false;
			}
		}
		return isCompleted;
	}

	@Override
	public final void reset() {
		localFileManager.reset();
		
	}

    /**
     * Maps a folder key to a storage folder type. "ALL" gives ALL, a "_PREVIEW" suffix gives
     * PREVIEW, and an "_OFFLINE" suffix gives OFFLINE. For example "MOVIE_OFFLINE" gives OFFLINE.
     * Any other key, and every key in standalone mode, gives OTHER.
     */
    private DataStorage.FolderType getFolderType(String type) {
        DataStorage.FolderType result = DataStorage.FolderType.OTHER;
        if(!mctStandAlone) {
            if ("ALL".equals(type)){
                result = DataStorage.FolderType.ALL;
            }else if (type.endsWith("_PREVIEW")) {
                result = DataStorage.FolderType.PREVIEW;
            }else if (type.endsWith("_OFFLINE")) {
                result = DataStorage.FolderType.OFFLINE;
            }
        }
        return result;

	}
}
