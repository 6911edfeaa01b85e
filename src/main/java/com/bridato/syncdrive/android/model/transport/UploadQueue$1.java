/*
 * Listens for thumbnail load responses for an UploadQueue and turns picture clone requests into
 * two save requests once a load ends. A load can end in success or in failure, and both outcomes
 * route into saveCloneThumbnails. That method reads the request's tag and builds one IMAGE
 * ValueLoadRequest in SAVE mode per clone. It enqueues each request on the queue's thumbnail cache
 * manager, and the queue's valueLoadListener receives the results. Drawables pass through
 * processDrawable unchanged.
 */
package com.bridato.syncdrive.android.model.transport;

import android.graphics.drawable.Drawable;

import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManager$MediaType;
import com.minonia.thumbnails.ThumbnailCacheManager$ThumbnailRequestTag;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest$ValueRequestMode;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest$ValueType;

class UploadQueue$1
  implements ThumbnailCacheManager.OnLoadResponseListener
{
  /**
   * Owning queue, which supplies the thumbnail provider whose cache manager takes the save
   * requests and the listener those requests report to.
   */
  final UploadQueue queue;

  UploadQueue$1(UploadQueue paramUploadQueue)
  {
    this.queue = paramUploadQueue;
  }
  
  @Override
  public final void onLoadSuccess(ThumbnailCacheManager.LoadRequest paramLoadRequest, Drawable paramDrawable)
  {
    (new Object[1])[0] = paramLoadRequest.getKey();
    // Failure leads here too (see onLoadFailure), so a picture clone request is saved whether or
    // not its thumbnail loaded.
    saveCloneThumbnails(paramLoadRequest);
  }
  
  @Override
  public final void onLoadMessage(ThumbnailCacheManager.LoadRequest paramLoadRequest, String paramString)
  {
    Object[] arrayOfObject = { paramLoadRequest.getKey(), paramString };
  }
  
  @Override
  public final void onLoadFailure(ThumbnailCacheManager.LoadRequest paramLoadRequest, Throwable paramThrowable)
  {
    Object[] arrayOfObject = { paramLoadRequest.getKey(), paramLoadRequest };
    saveCloneThumbnails(paramLoadRequest);
  }
  
  @Override
  public final Drawable processDrawable(Drawable paramDrawable, ThumbnailCacheManager.LoadRequest paramLoadRequest)
  {
    // Returns the same drawable instance, so no transformation is applied to a loaded thumbnail.
    return paramDrawable;
  }
  
  /**
   * Saves both images of a picture clone request as image values.
   */
  private void saveCloneThumbnails(ThumbnailCacheManager.LoadRequest paramLoadRequest) {
    // Only clone requests carry first and second clone values, so any other request type is
    // ignored.
    if ((paramLoadRequest instanceof ThumbnailCacheManagerImpl.CloneLoadRequest)) {
      Object localObject = paramLoadRequest.getTag();
      // The tag must be a ThumbnailRequestTag with media type PICTURE; untagged requests and other
      // media types save nothing.
      if (((localObject instanceof ThumbnailCacheManager$ThumbnailRequestTag)) && (((ThumbnailCacheManager$ThumbnailRequestTag)localObject).mediaType == ThumbnailCacheManager$MediaType.PICTURE)) {
        localObject = (ThumbnailCacheManager$ThumbnailRequestTag)localObject;
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = ((ThumbnailCacheManager$ThumbnailRequestTag)localObject).id;
        ThumbnailCacheManagerImpl.ValueLoadRequest$ValueType localValueType = ThumbnailCacheManagerImpl.ValueLoadRequest$ValueType.IMAGE;
        ThumbnailCacheManagerImpl.ValueLoadRequest$ValueRequestMode localValueRequestMode = ThumbnailCacheManagerImpl.ValueLoadRequest$ValueRequestMode.SAVE;
        ThumbnailCacheManagerImpl.ValueLoadRequest localValueLoadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(((ThumbnailCacheManager$ThumbnailRequestTag)localObject).id, localValueType, localValueRequestMode, ((ThumbnailCacheManagerImpl.CloneLoadRequest)paramLoadRequest).getFirstClone(), this.queue.valueLoadListener);

        this.queue.thumbnailProvider.getThumbnailCacheManager().enqueueRequest(localValueLoadRequest);
        // The second request reuses the tag id, value type, mode and listener, so the two requests
        // differ only in which clone they carry.
        localValueLoadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(((ThumbnailCacheManager$ThumbnailRequestTag)localObject).id, localValueType, localValueRequestMode, ((ThumbnailCacheManagerImpl.CloneLoadRequest)paramLoadRequest).getSecondClone(), this.queue.valueLoadListener);
        
        this.queue.thumbnailProvider.getThumbnailCacheManager().enqueueRequest(localValueLoadRequest);
      }
    }
  }
  
}
