/*
 * Presents Media rows as cursor columns for photo and video views and supplies static helpers that
 * pick preview images and stream URLs. get dispatches on column index. The overlay columns check
 * infection first, then video format, then DRM, and the preview columns delegate to getPreviewUrl,
 * which ranks a file's previews by the shorter side of each image. When no preview fits, non-video
 * files under a content-size threshold fall back to their original URL. getVideos and getPhotos
 * split the list returned by getOriginalList by format.
 */
package com.att.android.digitallocker.bsca.cursor;

import com.att.android.digitallocker.R;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Preview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaCursor extends BscaCursor {

    /**
     * The order of these names matches the case numbers 0 to 15 in get.
     */
    public static final String[]     COLUMN_NAMES = { "_ID", "ID", "FILE_NAME", "CREATION_DATE", "URL", "OVERLAY",
                                                          "OVERLAY_SMALL", "DIMENSION", "SMALL_PREVIEW_URL",
                                                          "MEDIUM_PREVIEW_URL", "LARGE_PREVIEW_URL", "CONTENT_SIZE",
                                                          "VIDEO_PREVIEW_URL", "VIDEO_STREAM_URL", "INFECTED", "DRM_PROTECTED" };

    /**
     * Accepted image preview formats; getPreviewUrl compares each preview's lowercased format
     * against these entries.
     */
    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "png", "jpeg; charset=binary", "bmp",
                                                                            "png", "tiff", "svg", "exif",
                                                                            "gif");

    private static final List<String> PHOTO_FORMATS = Arrays.asList("jpg", "png", "jpeg; charset=binary", "bmp", "png",
                                                             "tiff", "svg", "exif", "gif");

    /**
     * Preview formats accepted by getVideoPreviewUrl(Media).
     */
    private static final List<String> VIDEO_PREVIEW_FORMATS = Arrays.asList("mp4", "3gp");

    /**
     * isVideo matches a file's format against these exactly, including the "; charset=binary"
     * suffixes and without lowercasing, so "MP4" is not treated as a video.
     */
    private static final List<String> VIDEO_FORMATS = Arrays.asList("asf", "avi", "bbd", "cnp", "div", "ffm", "h264", "3gp", "flv", "gpp", "mov", "mp4", "mp4v", "mpv", "ogv", "rvd", "sor", "tha", "vid", "wmv", "3gpp; charset=binary", "mp4; charset=binary", "quicktime; charset=binary", "rm", "mpeg", "mpg", "mpeg; charset=binary", "mpg; charset=binary");

    /**
     * Targets for the shorter side of a preview, compared with the smaller of Preview width and
     * height.
     */
    private static final int         PREVIEW_LARGE_TARGET_SIZE  = 700;
    private static final int         PREVIEW_MEDIUM_TARGET_SIZE = 190;
    private static final int         PREVIEW_SMALL_TARGET_SIZE  = 70;
    private static final int          PREVIEW_VIDEO_TARGET_WIDTH = 400;

    /**
     * A non-video file with content size above 0 and below this value may stand in for a missing
     * image preview; the video threshold plays the same part in getVideoPreviewUrl.
     */
    private static final int         PREVIEW_CONTENT_SIZE_THRESHOLD = 200000;
    private static final int         PREVIEW_VIDEO_SIZE_THRESHOLD   = 1000000;

    public MediaCursor() {
        super(COLUMN_NAMES);
    }

    @Override
    public Object get(int column, BscaObject object) {
        // The cast assumes every row holds a Media object.
        Media m = (Media) object;
        switch (column) {
        case 0:
            // Like FileCursor, this _ID column reports the current cursor position.
            return mPos;
        case 1:
            return m.getId();
        case 2:
            return m.getName();
        case 3:
            return m.getCreationDate();
        case 4:
            return m.getUrl();
        case 5:
            // if this photo is infected...
            if (isInfected(m)) {
				return R.drawable.warning_icon;
			}
            // else if this is a video...
            else if (isVideo(m.getFormat())) {
				// DRM-protected videos get the lock drawable and other videos the play button.
				return isDrmProtected(m) ? R.drawable.lock2 : R.drawable.play_button_black;
			}
            // else if this is a regular photo
            else {
				return 0;
			}
        case 6:
            // if this photo is infected...
            if (isInfected(m)) {
				return R.drawable.warning_icon;
			}
            // else if this is a video...
            else if (isVideo(m.getFormat())) {
				// Same precedence as column 5, using the small-thumbnail overlay drawables.
				return isDrmProtected(m) ? R.drawable.thumb_drm_overlay : R.drawable.thumb_video_overlay;
			}
            // else if this is a regular photo
            else {
				return 0;
			}


        case 7:
            // Dimension comes from metadata when the key is present, otherwise null.
            if (m.getMetadata() != null && m.getMetadata().containsKey(Metadata.Key.DIMENSION)) {
				return m.getMetadata().get(Metadata.Key.DIMENSION);
			} else {
				return null;
			}
        case 8:
            return getSmallPreviewUrl(m);
        case 9:
            return getMediumPreviewUrl(m);
        case 10:
            return getLargePreviewUrl(m);
        case 11:
            return m.getContentSize();
        case 12:
            return getVideoPreviewUrl(m);
        case 13:
            return getVideoStreamUrl(m);
        case 14:
            // Returned as the Integers 1 or 0.
            return isInfected(m) ? 1 : 0;
        case 15:
            return isDrmProtected(m) ? 1 : 0;
        default:
            return null;
        }
    }

    /**
     * Example: an image whose content size is 150000 and that has no preview in an accepted format
     * returns its own URL. At 250000, or with size 0, the result stays null. Video formats never
     * take this fallback.
     */
    public static String getSmallPreviewUrl(File m) {
        String previewUrl = getPreviewUrl(m, IMAGE_FORMATS, PREVIEW_SMALL_TARGET_SIZE);
        // if no preview was found and the image is small enough, use the
        // original image instead of a preview image
        if (previewUrl == null && !isVideo(m.getFormat())
                && m.getContentSize() < PREVIEW_CONTENT_SIZE_THRESHOLD
                && m.getContentSize() > 0) {
            previewUrl = m.getUrl();
        }
        return previewUrl;
    }

    public static String getMediumPreviewUrl(File m) {
        String previewUrl = getPreviewUrl(m, IMAGE_FORMATS, PREVIEW_MEDIUM_TARGET_SIZE);
        // see notes in getSmallPreviewUrl(File) above
        if (previewUrl == null && !isVideo(m.getFormat())
                && m.getContentSize() < PREVIEW_CONTENT_SIZE_THRESHOLD
                && m.getContentSize() > 0) {
            previewUrl = m.getUrl();
        }
        return previewUrl;
    }

    public static String getLargePreviewUrl(File m) {
        String previewUrl = getPreviewUrl(m, IMAGE_FORMATS, PREVIEW_LARGE_TARGET_SIZE);
        // see notes in getSmallPreviewUrl(File) above
        if (previewUrl == null && !isVideo(m.getFormat())
                && m.getContentSize() < PREVIEW_CONTENT_SIZE_THRESHOLD
                && m.getContentSize() > 0) {
            previewUrl = m.getUrl();
        }
        return previewUrl;
    }

    public static String getVideoPreviewUrl(Media m) {
        return getVideoPreviewUrl(m, VIDEO_PREVIEW_FORMATS);
    }

    /**
     * Gets a video preview in one of the given formats.
     *
     * @param m
     * @param videoPreviewFormats
     * @return previewUrl
     */
    public static String getVideoPreviewUrl(Media m, List<String> videoPreviewFormats) {
        // Same fallback rule with the larger 1000000 threshold, still limited to non-video
        // formats, so a video without an mp4 or 3gp preview yields null.
        String previewUrl = getPreviewUrl(m, videoPreviewFormats, PREVIEW_VIDEO_TARGET_WIDTH);
        // see notes in getSmallPreviewUrl(File) above
        if (previewUrl == null && !isVideo(m.getFormat())
                && m.getContentSize() < PREVIEW_VIDEO_SIZE_THRESHOLD
                && m.getContentSize() > 0) {
            previewUrl = m.getUrl();
        }
        return previewUrl;
    }

    public static String getVideoStreamUrl(Media m) {
        // String.replace swaps every "/pc/" occurrence, not just the first; a null stream URL
        // gives null.
        return (m.getStreamUrl() != null) ? m.getStreamUrl().replace("/pc/", "/mobile/") : null;
    }

    /**
     * Albums have no original-file fallback: the result is null when no preview in an image format
     * exists.
     */
    public static String getSmallPreviewUrl(Album album) {
        String previewUrl = getPreviewUrl(album.getPreviews(), IMAGE_FORMATS,
                PREVIEW_SMALL_TARGET_SIZE);
        return previewUrl;
    }

    // helper methods
    public static String getPreviewUrl(File m, List<String> formats, int targetWidth) {
        List<Preview> previews = m.getPreviews();
        return getPreviewUrl(previews, formats, targetWidth);
    }

    /**
     * Works in two passes over each preview's shorter side: first the smallest at or above
     * targetSize, then, if none qualifies, the largest below it. Only previews whose lowercased
     * format is in formats count. Example with target 190: shorter sides 100, 300 and 500 give the
     * 300 preview; with only 100 and 150 it gives 150. Comparisons are strict, so on a tie the
     * earlier preview wins. A null or empty list gives null.
     */
    public static String getPreviewUrl(List<Preview> previews, List<String> formats, long targetSize) {
        String url = null;
        // first find the preview closest to, but equal to or larger than the
        // target size (measured by the smaller of height and width).
        if (previews != null && !previews.isEmpty()) {
            Preview bestPreview = null;
            long previewSize;
            long bestPreviewSize = 0;
            for (Preview preview : previews) {
                // The shorter side is the measure: a 640 by 480 preview counts as 480.
                previewSize = (preview.getWidth() > preview.getHeight()) ? preview.getHeight() : preview
                        .getWidth();
                if (previewSize >= targetSize && formats.contains(preview.getFormat().toLowerCase())) {
                    if (bestPreview == null) {
                        bestPreview = preview;
                        bestPreviewSize = previewSize;
                    } else if (previewSize < bestPreviewSize) {
                        bestPreview = preview;
                        bestPreviewSize = previewSize;
                    }
                }
            }

            // if we have no luck yet, then find the preview closest to, but
            // smaller than targetSize. then return that one.
            if (bestPreview == null) {
                // Second pass, reached only when no preview met or exceeded the target.
                for (Preview preview : previews) {
                    previewSize = (preview.getWidth() > preview.getHeight()) ? preview
                            .getHeight() : preview.getWidth();
                    if (previewSize < targetSize && formats.contains(preview.getFormat().toLowerCase())) {
                        if (bestPreview == null) {
                            bestPreview = preview;
                            bestPreviewSize = previewSize;
                        } else if (previewSize > bestPreviewSize) {
                            bestPreview = preview;
                            bestPreviewSize = previewSize;
                        }
                    }
                }
            }

            if (bestPreview != null) {
                url = bestPreview.getUrl();
            }
        }
        return url;
    }

    public static boolean isVideo(String format) {
        // Exact, case-sensitive membership test against VIDEO_FORMATS.
        return VIDEO_FORMATS.contains(format);
    }

    /**
     * Exact, case-sensitive membership test against PHOTO_FORMATS.
     */
    public static boolean isPhoto(String format) {
        return PHOTO_FORMATS.contains(format);
    }

    public List<BscaObject> getVideos() {
        List<BscaObject> list = new ArrayList<BscaObject>();
        // Walks the list returned by getOriginalList, not the cursor's current rows; null entries
        // are skipped.
        for (BscaObject bscaObject : getOriginalList()) {
            Media m = (Media) bscaObject;
            if (m != null) {
                if (isVideo(m.getFormat())) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    public List<BscaObject> getPhotos() {
        List<BscaObject> list = new ArrayList<BscaObject>();
        for (BscaObject bscaObject : getOriginalList()) {
            Media m = (Media) bscaObject;
            if (m != null) {
                // Photos are everything not in VIDEO_FORMATS, including unknown formats;
                // PHOTO_FORMATS is not consulted here.
                if (!isVideo(m.getFormat())) {
                    list.add(m);
                }
            }
        }
        return list;
    }

}
