/*
 * Binds cursor columns of timeline rows to views for a SimpleCursorAdapter, choosing by column
 * name and by the type of the BscaObject at the cursor's current row. Preview-URL columns load
 * media images through the shared ImageRetrievalManager: the memory cache is tried first, then an
 * async fetch runs, and neighbouring full-size images are pre-cached. The same columns hand tracks
 * to a MusicListViewBinder and show icons for other files. Date and size columns become formatted
 * text. The OVERLAY column decides whether a play or open control is shown and which listener
 * callback a touch or click reaches, so the listeners must be set before rows are bound.
 */
package com.att.android.digitallocker.viewbinders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.MimeTypeUtil;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.Date;
import java.util.List;

public class TimelineViewBinder implements SimpleCursorAdapter.ViewBinder
{	    
	/**
	 * Shared with every MusicListViewBinder created for track rows, and used for cache lookups,
	 * downloads and pre-caching.
	 */
	private ImageRetrievalManager mImageDownloader;
	/**
	 * Drawable shown while an image is fetched, or when a row has no preview URL.
	 */
	private int mDefaultResource;
	private OnStreamItemClickListener onStreamItemClickListener;
	private OnFileItemClickListener onFileItemClickListener;
	/**
	 * Scratch values that each OVERLAY bind overwrites; handlers read final local copies, so a
	 * later bind does not change a handler that is already attached.
	 */
	private String mVideoExtension;
	private String mVideoMimeType;
	/**
	 * Image size requested for preview columns; FULLSIZE also switches the view to MATRIX scaling.
	 */
	ImageRetrievalManager.ImageType imageType;
	
	public OnStreamItemClickListener getOnStreamItemClickListener()
	{
		return onStreamItemClickListener;
	}

	/**
	 * The OVERLAY column attaches stream handlers only if this is non-null at bind time, so set it
	 * before the adapter binds rows.
	 */
	public void setOnStreamItemClickListener(
			OnStreamItemClickListener onStreamItemClickListener)
	{
		this.onStreamItemClickListener = onStreamItemClickListener;
	}

	public OnFileItemClickListener getOnFileItemClickListener()
	{
		return onFileItemClickListener;
	}

	public void setOnFileItemClickListener(OnFileItemClickListener listener) {
		this.onFileItemClickListener = listener;
	}
	
	public TimelineViewBinder(ImageRetrievalManager imageDownloader, int defaultResource, ImageRetrievalManager.ImageType imageType) {
		mImageDownloader = imageDownloader;
		mDefaultResource = defaultResource;
		this.imageType = imageType;
	}

	/**
	 * Returns true when the view was fully bound here. Returning false lets SimpleCursorAdapter
	 * apply its default binding, which happens for unhandled columns and for OVERLAY rows other
	 * than hidden photo overlays.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	{
		if(cursor.getColumnName(columnIndex) == "SMALL_PREVIEW_URL" || cursor.getColumnName(columnIndex) == "MEDIUM_PREVIEW_URL"
				|| cursor.getColumnName(columnIndex) == "LARGE_PREVIEW_URL" || cursor.getColumnName(columnIndex) == "URL")
		{
			// Assumes the adapter's cursor is a BscaCursor; the current object picks one of three
			// rendering paths.
			BscaCursor bscaCursor = (BscaCursor)cursor;
			BscaObject bscaObject = bscaCursor.getCurrentObject();
			if (bscaObject instanceof Media)
			{
				ImageView iv = (ImageView) view;
				// The row's ID keys the cache lookups and the download, rather than the URL.
				String id = cursor.getString(cursor.getColumnIndex("ID"));
				String url = cursor.getString(columnIndex);
				
				// Store the url in the tag.
				view.setTag(url);
	
				// Show the thumbnail
				if (url != null)
				{
		            // A memory hit for the configured image type is shown at once, with no
		            // download.
		            Bitmap imageBitmap = mImageDownloader.getMemoryCachedImage(id, imageType);
		            if (imageBitmap != null)
		            {	
		            	if(imageType ==ImageRetrievalManager.ImageType.FULLSIZE)
		            	{
		            		iv.setScaleType(ImageView.ScaleType.MATRIX);
		            	}
		            	iv.setImageBitmap(imageBitmap);	            	
		            }	            
		            else
		            {
		                // set default placeholder image
		            	int placeHolderResourceId = mDefaultResource;
		            	// if a thumb of good quality is already chached, use it
		            	Bitmap thumb = mImageDownloader.getMemoryCachedImage(id);
		            	if(thumb!=null)
		            	{
		            		iv.setImageBitmap(thumb);
		            		// Zero replaces the default drawable given to the listener once a
		            		// cached thumb is already on screen.
		            		placeHolderResourceId = 0;
		            	}
	            		ImageDownloadListener listener = new ImageDownloadListener(iv, placeHolderResourceId, url);
	            		// if it's not in cache, retrieve in asynchronously
		            	mImageDownloader.retrieveImage(id, url, imageType, listener);		            		
		            }
		            
		            // When the large preview is bound, the full-size images of the rows before and
		            // after are queued; at position 0 this asks for positions 1 and -1, and -1 is
		            // skipped as out of range.
		            int currentPosition = cursor.getPosition();
		            if(cursor.getColumnName(columnIndex).equals("LARGE_PREVIEW_URL"))
		            {		            	
		            	preCacheFullSizeMedia(cursor, currentPosition +1);	 
		            	preCacheFullSizeMedia(cursor, currentPosition -1);	 
		            }
		        }
				else
				{
					iv.setImageResource(mDefaultResource);
				}

				return true;
			}
			else if(bscaObject instanceof Track)
			{
				// If Music View Binder is used, makes sure the default Touch Listener was removed
				if (view instanceof ImageView)
				{
					ImageView iv = (ImageView) view;
					iv.setOnTouchListener(null);
				}
					
				// Binding the music player controls
				MusicListViewBinder musicListViewBinder= new MusicListViewBinder(mImageDownloader, imageType);
				return  musicListViewBinder.setViewValue(view, cursor, columnIndex);			
			}
			else
			{	
				if (view instanceof ImageView)
				{
					ImageView iv = (ImageView) view;
					// don't let the image view scale the images
					iv.setScaleType(ImageView.ScaleType.CENTER);

					// If Music View Binder is used, makes sure the default Touch Listener was removed
					iv.setOnTouchListener(null);

					// Only the small preview of an infected file becomes the warning icon; its
					// other preview columns still show the column's resource.
					boolean isAlternativeImage = FileCursor.isInfected((File) bscaCursor.getCurrentObject()) && cursor.getColumnIndex("SMALL_PREVIEW_URL") == columnIndex;
					
					if(isAlternativeImage)
					{
						iv.setImageResource(R.drawable.warning_icon);						
					}
					else
					{
						// The column value is used directly as a drawable resource id.
						iv.setImageResource(cursor.getInt(columnIndex));					
					}

					return true;
				}
				else
				{
					// Non-image views are reported as bound but left unchanged, so the adapter
					// does not overwrite them.
					return true;
				}				
			}	
			
		}
		else if(cursor.getColumnName(columnIndex) == "CREATION_DATE")
		{
			BscaCursor bscaCursor = (BscaCursor)cursor;
			BscaObject bscaObject = bscaCursor.getCurrentObject();
			Date creationDate = bscaObject.getCreationDate();
			Context context = view.getContext();
			TextView statusView = (TextView) view;
			statusView.setText(DigitalLockerFormatter.formatTime(context.getResources(), creationDate));
			return true;
		}
		else if(cursor.getColumnName(columnIndex) == "DATE_MODIFIED")
		{
			TextView secondLineTextView = (TextView)view;
			Context context = view.getContext();
			int dateModifiedIndex = cursor.getColumnIndex("DATE_MODIFIED");
			int sizeIndex = cursor.getColumnIndex("SIZE");
			// DATE_MODIFIED is read as milliseconds since the epoch and joined with the formatted
			// SIZE as "updated time / size".
			Date modifiedDate = new Date(cursor.getLong(dateModifiedIndex));
			long size = cursor.getLong(sizeIndex);
			String line2Text = context.getString(R.string.updated) + " " + DigitalLockerFormatter.formatTime(context.getResources(), modifiedDate) + " / " + DigitalLockerFormatter.formatFileSize(size);
			secondLineTextView.setText(line2Text);			
			return true;
		}
		else if(cursor.getColumnName(columnIndex) == "UPLOAD_DATE_AND_SIZE")
		{
			BscaCursor bscaCursor = (BscaCursor)cursor;
			BscaObject bscaObject = bscaCursor.getCurrentObject();
			Date creationDate = bscaObject.getCreationDate();
			Context context = view.getContext();
			TextView statusView = (TextView) view;
			String uploadDate = DigitalLockerFormatter.formatTime(context.getResources(), creationDate);
			// Casts the current object to File for its content size; date and size fill the two
			// placeholders of upload_date_and_size.
			String fileSize = DigitalLockerFormatter.formatFileSize(((File)bscaCursor.getCurrentObject()).getContentSize());
			String finalString = context.getResources().getString(R.string.upload_date_and_size, uploadDate, fileSize);
			statusView.setText(finalString);
			return true;
		}
		else
		{
			// Visibility and listeners are reset explicitly because list rows reuse views that may
			// still carry settings from an earlier item.
			if ((columnIndex == cursor.getColumnIndex("OVERLAY") ))
			{
				BscaCursor bscaCursor = (BscaCursor)cursor;
				BscaObject bscaObject = bscaCursor.getCurrentObject();

				// Photos have nothing to play, so the overlay image is hidden and binding ends
				// here.
				if (bscaObject instanceof Media && MediaCursor.isPhoto(((Media)bscaObject).getFormat()) && view.getId() == R.id.imageOverlay )
				{
					view.setVisibility(View.GONE);
					return true;
				}
				
				if (bscaObject instanceof Media) 
				{					
					view.setVisibility(View.VISIBLE);
					if (onStreamItemClickListener != null)
					{
						// Infected media hides the control, while DRM-protected or zero-valued
						// rows keep it visible but without handlers.
						boolean isInfected = MediaCursor.isInfected((File)bscaObject);
						boolean isDRM = MediaCursor.isDrmProtected((File) bscaObject);
						if(!isInfected)
						{
							if(isDRM || (cursor.getInt(columnIndex) == 0))
							{
								// Simply set listener to null for DRM protected or non-streamable files.
								view.setOnClickListener(null);
								view.setOnTouchListener(null);
								
							}
							else
							{
								final String previewURL = cursor.getString(cursor.getColumnIndex("VIDEO_PREVIEW_URL"));
								final String streamURL = cursor.getString(cursor.getColumnIndex("VIDEO_STREAM_URL"));
								final String mediaType = ((File) bscaObject).getMimeType();
								if(mediaType != null)
								{
									// Drops any parameters after ';': "video/mp4;codecs=x" gives
									// "video/mp4", and a type with no ';' is kept whole because
									// the index becomes its length.
									int index = mediaType.indexOf(";") == -1 ? mediaType.length() : mediaType.indexOf(";");
									mVideoMimeType = mediaType.substring(0, index);
								}
								else
								{
									// With no MIME type, the file format is checked as an
									// extension instead.
									mVideoExtension = ((File) bscaObject).getFormat();
								}
								// Exactly one of these is non-null, matching the value just set
								// above.
								final String videoMimeType = mediaType != null ? mVideoMimeType : null;
								final String videoExtension = mediaType != null ? null : mVideoExtension;
								
								// Override the default touchListener
								view.setOnTouchListener(new View.OnTouchListener()
								{
									public boolean onTouch(View v, MotionEvent event)
									{
										// Acts on ACTION_DOWN and consumes it; other actions
										// return false and are left to the view.
										if(event.getAction() == MotionEvent.ACTION_DOWN)
										{
											// A supported MIME type or extension plays the stream.
											// Anything else still calls the listener, but passes
											// "invalid_video_format" in place of the preview URL.
											if( (videoMimeType != null && ConfigurationManager.getValidVideoMimeTypes().contains(videoMimeType))
													|| (ConfigurationManager.getValidVideoFileExtensions().contains(videoExtension)))
											{
												ImageView imageView = (ImageView) v;
												// The blue play image is shown and haptic feedback
												// and a click sound fire; the black image is
												// restored as soon as the callback returns.
												imageView.setImageResource(R.drawable.play_button_blue);
												imageView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
												imageView.playSoundEffect(SoundEffectConstants.CLICK);
												
												onStreamItemClickListener.onStreameMediaItemClick(streamURL, previewURL);
												
												imageView.setImageResource(R.drawable.play_button_black);
											}
											else
											{
												onStreamItemClickListener.onStreameMediaItemClick(streamURL, "invalid_video_format");
											}
											
											return true;
										}
										else
										{
											return false;
										}
									}
								});
							}
						}
						else
						{
							view.setVisibility(View.GONE);
						}
						
	
					} 					
				}	
				else if (bscaObject instanceof Track) 
				{
					view.setVisibility(View.VISIBLE);
					// Clears any touch handler left from a media row, so only the click listener
					// below reacts.
					view.setOnTouchListener(null);
					if (onStreamItemClickListener != null) 
					{
						boolean isInfected = MediaCursor.isInfected((File)bscaObject);
						boolean isDRM = MediaCursor.isDrmProtected((File) bscaObject);
						if(!isInfected)
						{
							// Unlike media rows, DRM-protected or zero-valued tracks hide the
							// control entirely.
							if(!isDRM && cursor.getInt(columnIndex) != 0)
							{
								final String streamURL = cursor.getString(cursor.getColumnIndex("TRACK_STREAM_URL"));
								final String previewURL = cursor.getString(cursor.getColumnIndex("TRACK_PREVIEW_URL"));
								
								view.setOnClickListener(new View.OnClickListener()
								{
									public void onClick(View v)
									{
										onStreamItemClickListener.onStreamMusicItemClick(streamURL, previewURL);
									}
								});
							}
							else
							{
								view.setVisibility(View.GONE);
								view.setOnClickListener(null);
							}
						}
						else
						{
							view.setVisibility(View.GONE);
						}
					}	
				}	
				else 
				{					
					// Other files: an ImageView with a file listener gets a click handler, and
					// without both the control is hidden.
					view.setVisibility(View.VISIBLE);
					// hand the file to the listener if an app can open it
					if (view instanceof ImageView && onFileItemClickListener != null) 
					{
						final File fileObj = (File)bscaObject;
						view.setOnTouchListener(null);
						view.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// A click is ignored when no app can open the file, judged by its
								// name and by the MIME type derived from its extension.
								if(MimeTypeUtil.isAppOpenable(fileObj.getName(), MimeTypeUtil.getMimeFromExt(fileObj.getExtension())))
								{
									onFileItemClickListener.onFileItemClick(fileObj);
								}
							}
						});
					}
					else
					{
						view.setVisibility(View.GONE);
					}
				}					
			}
		}

		return false;
	}

	

	private void preCacheFullSizeMedia(Cursor cursor, int position)
	{
		// Uses the cursor position as an index into the original object list and ignores positions
		// outside it, such as -1 before the first row or size after the last.
		List<BscaObject> toCacheObjects = ((BscaCursor)cursor).getOriginalList();
		if(position >=0 && position < toCacheObjects.size())
		{
			String cachedId = toCacheObjects.get(position).getId();
			File file = (File)toCacheObjects.get(position);
			String url = MediaCursor.getLargePreviewUrl(file);
			
			// Always requests FULLSIZE, whatever type this binder was built with.
			mImageDownloader.preCacheImage(cachedId, url, ImageRetrievalManager.ImageType.FULLSIZE);
		}		
	}

	public static interface OnFileItemClickListener
	{
		/**
		 * Called on a click only when some app can open the file.
		 */
		public void onFileItemClick(File fileObj);
	}

	public static interface OnStreamItemClickListener
	{
		/**
		 * Both callbacks receive the preview URL as cacheKey; the media one receives
		 * "invalid_video_format" instead for an unsupported format.
		 */
		public void onStreamMusicItemClick(String streamURL, String cacheKey);

		void onStreameMediaItemClick(String streamURL, String cacheKey);
	}
}
