package com.minonia.storage.configuration;

import android.os.Build;

/*
 * Storage's static configurations that don't change in runtime. 
 * Keeps state in it's implementations
 */
public interface DeviceProperties {
  /**
   * @return how much memory we can use for image cache
   */
  public long getPictureCacheSize();
  /**
   * Thumbnail edge length chosen once at construction from device class, heap size and storage.
   */
  public int getThumbnailSize();
  public int getScreenWidthDp();
  /**
   * @return how much memory we can use for video cache
   */
  public long getVideoCacheSize();
  public long getDefaultVideoCacheSize();
  public boolean isLargeMemoryDevice();
  /**
   *  @return how much memory we can use for image cache (getPictureCacheSize())
   */
  public long getDefaultPictureCacheSize();
  
  public int getPreviewSizeDp();
  
  public int getMaxPixelCount();

  public int getIconSizeDp();

  /**
   * Multiplier scaled down from scaleFactor when total RAM is below 1 GB.
   */
  public float getMemoryScale();

  /** Disk budget of the thumbnail cache. */
  public long getThumbnailCacheSize();

  /** Disk budget of the thumbnail value index. */
  public long getIndexerCacheSize();

  /** The app's heap limit in MB. */
  public int getMemoryClass();

  /** Whether thumbnails are read ahead from disk into memory. */
  public boolean isSwapEnabled();

  /** The name of the SIM's (else the network's) operator, "" when there is none. */
  public String getCarrierName();

  /* A static value calculated statically depending on the OS version */
  public static final float scaleFactor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 2.42f : 2.52f;
}
