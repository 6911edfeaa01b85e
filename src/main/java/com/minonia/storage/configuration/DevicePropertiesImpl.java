/*
 * Derives the storage layer's device-dependent sizes from three inputs: the total size of the data
 * partition, total RAM and screen geometry. The constructor fixes the thumbnail size, the minimum
 * screen width in dp, total memory and the large-memory flag once. The memory-based getters scale
 * from that stored total memory, while the picture and video cache getters query the file system
 * again on every call. The thumbnail, indexer and default picture budgets all reuse the picture
 * cache size.
 */
package com.minonia.storage.configuration;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

public class DevicePropertiesImpl implements DeviceProperties {

  private final Context context;
  private int thumbnailSize = 0;
  private int screenWidthDp = 0;
  private final Log log;
  private final Environment environment;
  private final StatFsFactory statFsFactory;
  private final long totalMemory;
  private final boolean largeMemory;
  private final boolean largeHeap;
  
  public DevicePropertiesImpl(Context appContext, Log log, Environment environment, StatFsFactory statFsFactory, int deviceClass, boolean largeHeap) {
    context = appContext;
    this.log = log;
    this.environment = environment;
    this.statFsFactory = statFsFactory;
    
    // Only the low four bits of deviceClass pick the device type; types 2, 3 and 4 count as
    // high-performance.
    int deviceType = deviceClass & 0xf;

    boolean  highPerfDevice = (deviceType==4 || deviceType==3 || deviceType==2);
    // Called before most fields are set; it needs only statFsFactory, which is assigned above.
    int cacheSize = (int) getPictureCacheSize();

    // The 15 MB picture budget is reached only with at least 1200 MB of storage (1200 MB × 0.0125
    // = 15 MB), so smaller devices fall to the 64 px thumbnail tier.
    highPerfDevice = highPerfDevice && (cacheSize >= 15*1024*1024);

    if (highPerfDevice) {
      if (largeHeap) {
        thumbnailSize = 150;
        screenWidthDp = 360;
      } else {
        thumbnailSize = 128;
        screenWidthDp = 300;
      }
    } else {
      thumbnailSize = 64;
      screenWidthDp = 180;
    }

    /* Raise screenWidthDp to the shorter screen side in dp if that one is larger */
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Example: a 1080 × 1920 px display at density 3.0 has a shorter side of 360 dp, which lifts a
    // 300 dp default to 360. Using the shorter side keeps the result independent of orientation.
    if (wm != null) {
      Display display = wm.getDefaultDisplay();
      int width;
      // getSize needs HONEYCOMB_MR2; older releases fall back to the getWidth/getHeight pair.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        Point size = new Point();
        display.getSize(size);
        width = size.x > size.y ? size.y : size.x;
      } else {
        width = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
      }
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      int widthInDp = (int)(width/metrics.density);
      if(widthInDp > screenWidthDp)
        screenWidthDp = widthInDp;
    }
    this.largeHeap = largeHeap;
    totalMemory = readTotalMemory();
    // Requires both HONEYCOMB or later and at least 512 MB of RAM; isSwapEnabled returns this same
    // flag.
    largeMemory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && totalMemory >= 512*1024*1024;
  }

  @Override
  public final long getPictureCacheSize() {
    // Example: 2048 MB of storage gives 2048 × 0.0125 = 25.6 MB; from 4000 MB up the result is
    // capped at 50 MB, and below 900 MB it is a flat 5 MB.
    long storageSize = computeTotalStorageBytes();
    if (storageSize < 900*1024*1024)
      return 5*1024*1024;
    else if (storageSize > 4096L*1024*1024)
      return 50*1024*1024;
    return  Math.min( Math.max((long)(storageSize*0.0125), 5*1024*1024), 50*1024*1024);
  }

  /**
   * Total, not free, size of the data partition: block count times block size, read fresh on each
   * call.
   */
  private long computeTotalStorageBytes(){
    File fileDir = Environment.getDataDirectory();
    StatFs dataStatFs = statFsFactory.create(fileDir.getPath());
    long blocksize = dataStatFs.getBlockSize();
    return dataStatFs.getBlockCount() * blocksize;
  }

  @Override
  public final int getThumbnailSize() {
    return thumbnailSize;
  }

  @Override
  public final long getVideoCacheSize() {
    // Half the picture tiers: 2.5 MB below 900 MB, 0.625% in between (2048 MB gives 12.8 MB), and
    // 15 MB, which the formula already reaches from 2400 MB up.
    long storageSize = computeTotalStorageBytes();
    if (storageSize < 900*1024*1024)
      return 5*1024*1024/2;
    else if (storageSize > 4096L*1024*1024)
      return 15*1024*1024;
    return  Math.min(Math.max((long)(storageSize*0.00625), 5*1024*1024/2), 15*1024*1024);
  }

  @Override
  public final boolean isLargeMemoryDevice(){
    return largeMemory;
  }

  /**
   * Starts from 256 MB, replaces it with the first /proc/meminfo line when that parses, and on
   * JELLY_BEAN or later with ActivityManager's totalMem; a read or parse error keeps the earlier
   * value. The result never goes below 256 MB.
   */
  @SuppressLint("NewApi")
  private long readTotalMemory(){
    long mem = 256*1024*1024;
    try{
      // the first line of /proc/meminfo holds the total RAM in kB
      RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
      String tmp;
      try {
        // Example: "MemTotal:  2048000 kB" is cut at " kB" to "MemTotal:  2048000", whose last
        // space-separated token, 2048000, is then multiplied by 1024.
        tmp = reader.readLine().split(" kB")[0] ;
      } finally {
        reader.close();
      }
      String[] tmpArray = tmp.split(" ");
      long value = Long.parseLong(tmpArray[tmpArray.length-1]);
      mem = value*1024L;
    }catch (Exception e){
      e.printStackTrace();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      if(activityManager !=null){
        activityManager.getMemoryInfo(memoryInfo);

        mem = memoryInfo.totalMem;
      }
    }
    if(mem < 256*1024*1024)
      mem = 256*1024*1024;

    return mem;
  }

  @Override
  public final long getDefaultPictureCacheSize() {
    return getPictureCacheSize();
  }

  @Override
  public final long getDefaultVideoCacheSize() {
    return getVideoCacheSize();
  }

  @Override
  public final int getPreviewSizeDp() {
    int value;

    // Three bands: 72 dp from 1 GB, 72 × RAM/1 GB between 512 MB and 1 GB (768 MB gives 54), and
    // 28.8 × RAM/512 MB below (the 256 MB floor gives 14). At exactly 512 MB the middle band
    // applies and gives 36.
    if(totalMemory >= 1024*1024*1024){
      value = 72;
    }
    else if(totalMemory >= 512*1024*1024 && totalMemory < 1024*1024*1024){
      value = (int) (72 * (totalMemory/(1024*1024*1024f)));
    }else
      value = (int) (28.8 * totalMemory /(512*1024*1024f));

    return value;
  }

  @Override
  public final int getIconSizeDp() {
    int value;
    // Same bands as getPreviewSizeDp with 52 and 20.8: 768 MB gives 39, 256 MB gives 10.
    if(totalMemory >= 1024*1024*1024){
      value = 52;
    }
    else if(totalMemory >= 512*1024*1024 && totalMemory < 1024*1024*1024){
      value = (int) (52 * (totalMemory/(1024*1024*1024f)));
    }else
      value = (int) (20.8 * totalMemory /(512*1024*1024f));

    return value;
  }

  @Override
  public final float getMemoryScale() {
    float value;
    // With scaleFactor 2.42 (HONEYCOMB or later), 1 GB and up gives 2.42. The middle band never
    // drops below 0.75 × 2.42 = 1.815, so 768 MB and 600 MB both give 1.815. Below 512 MB the
    // value is capped at 1.815, and 256 MB gives 1.21.
    if(totalMemory >= 1024*1024*1024){
      value = scaleFactor;
    }
    else if(totalMemory >= 512*1024*1024 && totalMemory < 1024*1024*1024){
      value = Math.max(scaleFactor*0.75f, scaleFactor * totalMemory/(1024*1024*1024f));
    }else
      value = Math.min((scaleFactor * totalMemory )/(512*1024*1024f), (scaleFactor * 0.75f));

    return value;
  }

  @Override
  public final int getMaxPixelCount() {
    int value;
    // Same bands with 1200 and 480: 768 MB gives 900, 256 MB gives 240.
    if(totalMemory >= 1024*1024*1024){
      value = 1200;
    }
    else if(totalMemory >= 512*1024*1024 && totalMemory < 1024*1024*1024){
      value = (int) (1200 * (totalMemory/(1024*1024*1024f)));
    }else
      value = (int) (480.0 * totalMemory /(512*1024*1024f));

    return value;
  }

  @Override
  public final int getScreenWidthDp() {
    return screenWidthDp;
  }

  @Override
  public final long getThumbnailCacheSize() {
    return getPictureCacheSize();
  }

  @Override
  public final long getIndexerCacheSize() {
    // The index holds short paths only: a tenth of the picture budget.
    return getPictureCacheSize() / 10;
  }

  @Override
  public final int getMemoryClass() {
    // Without an ActivityManager, the JVM's maximum heap in MB is returned; otherwise the
    // largeHeap flag passed to the constructor picks the large or the normal memory class.
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }
    return largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();
  }

  @Override
  public final boolean isSwapEnabled() {
    return largeMemory;
  }

  @Override
  public final String getCarrierName() {
    // Falls back to the network operator name when the SIM name is null or empty.
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String name = telephonyManager == null ? null : telephonyManager.getSimOperatorName();
    if ((name == null || name.length() == 0) && telephonyManager != null) {
      name = telephonyManager.getNetworkOperatorName();
    }
    return name == null ? "" : name;
  }
}
