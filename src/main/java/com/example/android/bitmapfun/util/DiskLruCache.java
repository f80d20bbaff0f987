package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A simple cache implementation built around an access-ordered {@link LinkedHashMap} of keys to files saved on storage. File based cache folder is
 * maintained as application launches so that previously written files will remain in the cache.
 */
public class DiskLruCache {
  private static final String TAG = "DiskLruCache";

  private static final String CACHE_FILENAME_PREFIX = "cache_";
  private static final int MAX_REMOVALS = 5;
  private static final int INITIAL_CAPACITY = 100;
  private static final float LOAD_FACTOR = 0.75f;

  private final static FilenameFilter cacheFileFilter = new FilenameFilter() {
    @Override
    public boolean accept(final File dir, final String filename) {
      return filename.startsWith(CACHE_FILENAME_PREFIX);
    }
  };

  private int cacheSize = 0;
  private int cacheByteSize = 0;
  private final int maxCacheItemSize = 100; // max item count in cache
  /**
   * 30 × 1024 × 1024 = 31,457,280 bytes. The constructor replaces it with maxByteSize.
   */
  private long maxCacheByteSize = 1024 * 1024 * 30; // max aprox. 30mb in byte
  private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
  private int mCompressQuality = 70;

  private int mImageWidth;
  private int mImageHeight;
  private static DiskLruCache diskLruCache;
  private static File diskFile;


  private final File mCacheDir;

  /**
   * Access order (third argument true) moves a key to the end on every get, so the iterator's
   * first entry is the least recently used. Iterating the synchronized wrapper needs its lock, and
   * flushCache only iterates from inside put's synchronized block.
   */
  private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));

  private DiskLruCache(final File cacheDir, long maxByteSize,int width,int height) {
    mCacheDir = cacheDir;
    maxCacheByteSize = maxByteSize;

    mImageWidth = width;
    mImageHeight = height;

    try {
      // Bytes already on disk from earlier launches seed the count, so flushCache can trim them.
      // If counting throws, the count starts at 0.
      cacheByteSize = (int) BitmapFunUtils.getFiles(mCacheDir);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens a cache in directory w/ specified byte size. If cache already exists, it will be read and used, otherwise a new cache is created.
   *
   * @param cacheDir
   *            directory to store cache
   * @param maxByteSize
   *            max byte size of the cache
   * @return DiskLruCache currently using specified cache directory
   */
  public static DiskLruCache openCache(final Context context, final File cacheDir, final long maxByteSize,int width,int height) {
    // One instance per process. After the first success, every call returns it and ignores
    // cacheDir, maxByteSize, width and height. If both attempts fail, null is returned and the
    // next call tries again.
    if(diskLruCache==null){
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }

      if (cacheDir.isDirectory() && cacheDir.canWrite() && BitmapFunUtils.getUsableSpace(cacheDir) > maxByteSize) {
        diskLruCache = new DiskLruCache(cacheDir, maxByteSize,width,height);
      }
      if (!cacheDir.isDirectory()) {
        Log.e(TAG,"缓存位置不是一个文件夹");
      }
      if (!cacheDir.canWrite()) {
        Log.e(TAG,"缓存文件夹不能写入");
      }
      // When space is short, the directory is deleted and the checks run once more. If they still
      // fail, the user sees a toast and the instance stays null.
      if (BitmapFunUtils.getUsableSpace(cacheDir) <= maxByteSize) {
        Log.e(TAG,"缓存文件夹空间不足");
        //需要删除
        BitmapFunUtils.deleteDirectory(cacheDir);
        if (cacheDir.isDirectory() && cacheDir.canWrite() && BitmapFunUtils.getUsableSpace(cacheDir) > maxByteSize) {
          diskLruCache = new DiskLruCache(cacheDir, maxByteSize,width,height);
        }else {
          if (!cacheDir.isDirectory()) {
            Log.e(TAG,"缓存位置不是一个文件夹");
          }
          if (!cacheDir.canWrite()) {
            Log.e(TAG,"缓存文件夹不能写入");
          }
          if (BitmapFunUtils.getUsableSpace(cacheDir) <= maxByteSize) {
            Log.e(TAG,"缓存文件夹空间不足");
          }
          ToastUtil.showToast(context,"缓存空间不足！请先清理存储空间");
        }
      }
    }
    return diskLruCache;
  }


  /**
   * The instance is shared, so this changes the compressed decode size for every caller.
   */
  public void setSize(int width,int height){
    mImageWidth = width;
    mImageHeight = height;
  }

  /**
   * Registers the cache file for the specified key if it already exists on disk. The file name is derived from {@link String#hashCode()} of key.
   *
   * @param key
   *            mapping key
   * @param data
   *            bitmap belonging to the key
   */
  public void put(String key, Bitmap data,boolean isSaveSize) {
    synchronized (mLinkedHashMap) {
      // This lookup counts as an access and moves an existing key to most recent. Only new keys
      // are registered, and only they trigger a flush.
      if (mLinkedHashMap.get(key) == null) {
        String file = createFilePath(mCacheDir,key);
        put(key, file,isSaveSize);
        flushCache();
      }
    }
  }


  /**
   * A key is recorded only when its file exists. The item count refreshes only with isSaveSize;
   * entries added by get pass false, so they join cacheSize on the next saving put or flush.
   */
  private void put(final String key, final String file,boolean isSaveSize) {
    File newFile = new File(file);
    if (newFile.exists()) {
      mLinkedHashMap.put(key, file);
      if(isSaveSize){
        cacheSize = mLinkedHashMap.size();
      }
      cacheByteSize += newFile.length();
    }
  }


  public long size(){
    return mLinkedHashMap.size();
  }

  /**
   * At most MAX_REMOVALS (5) files are removed per call, so one call can leave the cache over its
   * item or byte limit. Later puts of new keys continue the trimming.
   */
  private void flushCache() {
    int removalCount = 0;

    // while maxCacheSize is set and cacheSize exceeds that amount, reduce cache size
    while (removalCount < MAX_REMOVALS && (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
      try {
        // start removing by age
        Map.Entry<String, String> eldestEntry=null;

        try{
          // An empty map throws NoSuchElementException here, which leaves eldestEntry null.
          eldestEntry = mLinkedHashMap.entrySet().iterator().next();
        }catch (NoSuchElementException e){
        }

        final File eldestFile;

        if(eldestEntry==null){
          // With no map entries, the first listed file in the directory is removed, with or
          // without the cache_ prefix, and listing order is not defined. An empty directory
          // throws; the exception is caught and still counts as one removal.
          eldestFile = mCacheDir.listFiles()[0];
        }else{
          eldestFile  = new File(eldestEntry.getValue());
        }
        // Length must be read before delete, because a deleted file reads as 0.
        final long eldestFileSize = eldestFile.length();
        eldestFile.delete();
        cacheByteSize -= eldestFileSize;
        if(eldestEntry!=null)
          mLinkedHashMap.remove(eldestEntry.getKey());
        cacheSize = mLinkedHashMap.size();
      } catch (Exception e) {
        e.printStackTrace();
      }
      removalCount++;
    }
  }


  /**
   * A map hit decodes the recorded path. On a miss, a cache_ file left from an earlier launch is
   * registered and then decoded. isCompress picks mImageWidth×mImageHeight, otherwise a 400×400
   * target (NO_COMPRESS). Returns null when neither file exists.
   */
  public Bitmap get(final String key,boolean isCompress) {
    synchronized (mLinkedHashMap) {
      final String file = mLinkedHashMap.get(key);
      Bitmap bitmap=null;
      if (file != null) {
        if(isCompress){
          bitmap = ImageResizer.decodeSampledBitmapFromFile(file, mImageWidth, mImageHeight);
        }else {
          bitmap = ImageResizer.decodeSampledBitmapFromFile(file, ContentUtils.NO_COMPRESS, ContentUtils.NO_COMPRESS);
        }
      } else {
        final String existingFile = createFilePath(mCacheDir,key);
        if (new File(existingFile).exists()) {
          put(key, existingFile,false);
          if(isCompress) {
            bitmap = ImageResizer.decodeSampledBitmapFromFile(existingFile, mImageWidth, mImageHeight);
          }else {
            bitmap = ImageResizer.decodeSampledBitmapFromFile(existingFile, ContentUtils.NO_COMPRESS, ContentUtils.NO_COMPRESS);
          }
        }
      }
      return bitmap;
    }
  }

  /**
   * Checks only the in-memory map. Files on disk from earlier launches count once get or put has
   * registered them.
   */
  public boolean containsKey(final String key) {
    return mLinkedHashMap.containsKey(key);
  }

  public void clearCache() {
    clearCache(mCacheDir);
  }

  public static void clearCache(final Context context, final String uniqueName) {
    File cacheDir = getDiskCacheDir(context, uniqueName);
    clearCache(cacheDir);
  }

  /**
   * Deletes only cache_-prefixed files. The map and the size counters are left as they are.
   */
  private static void clearCache(final File cacheDir) {
    final File[] files = cacheDir.listFiles(cacheFileFilter);
    for(int i = 0; i < files.length; i++) {
      files[i].delete();
    }
  }

  /**
   * Get the shared "cache_image" directory inside the cache dir, creating it if needed.
   *
   * @param context
   *            The context to use
   * @param uniqueName
   *            Not used; the same directory is returned for every name
   * @return The cache dir
   */
  public static File getDiskCacheDir(Context context, String uniqueName) {
    final String cachePath = BitmapFunUtils.getExternalCacheDir(context).getPath();
    // diskFile is static and built once, so later calls return the first "cache_image" directory
    // even for another context. It is recreated if deleted.
    if(diskFile == null){
      diskFile = new File(cachePath + File.separator + "cache_image");
    }
    if(!diskFile.exists()){
      diskFile.mkdirs();
    }
    return diskFile;
  }

  public static File getDiskCacheDir(Context context) {
    final String cachePath = BitmapFunUtils.getExternalCacheDir(context).getPath();
    File file = new File(cachePath);
    if(!file.exists()){
      file.mkdirs();
    }
    return file;
  }

  /**
   * Builds the cache file path for a key: prefix plus the key's hash code.
   *
   * @param cacheDir
   * @param key
   * @return the file path, or null if it could not be built
   */
  public static String createFilePath(File cacheDir, String key){
    String filePath =null;
    try {
      // The name is the prefix plus String.hashCode, which may be negative: key "a" gives
      // "cache_97". Keys with equal hash codes share one file. A null key throws, the exception is
      // caught, and null is returned.
      filePath = cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key.hashCode();
    }catch (Exception e){
      e.printStackTrace();
    }
    return filePath;
  }

  public String createFilePath(String key){
    return createFilePath(mCacheDir,key);
  }

  /**
   * Sets compression parameters for disk cache.
   *
   * @param compressFormat
   *          JPEG, PNG or WEBP. You can use {@link android.graphics.Bitmap.CompressFormat#valueOf}.
   * @param quality
   *          Hint to the compressor, 0-100. 0 meaning compress for small size, 100
   *          meaning compress for max quality. Some formats, like PNG
   *          which is lossless, will ignore the quality setting
   */
  public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
    mCompressFormat = compressFormat;
    mCompressQuality = quality;
  }

  /**
   * writes a bitmap to a file. Call {@link #setCompressParams(Bitmap.CompressFormat, int)} first to set the target bitmap compressing and format.
   *
   * @param bitmap
   * @param file
   *
   * @return true if it succeeds, false otherwise
   */
  private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
    OutputStream out = null;
    try {
      // The finally block closes the stream even when compress throws. A false return from
      // compress reports a failed encode.
      out = new BufferedOutputStream(new FileOutputStream(file), 8192);
      return bitmap.compress(mCompressFormat, mCompressQuality, out);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

}
