package com.minonia.thumbnails;

/** What a load request asks for: a cloud or local thumbnail, an indexed value, or a clone. */
enum ThumbnailRequestMode {
    CLOUD_GALLERY, LOCAL_GALLERY, VALUE, CLONE
}
