package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * This class holds our bitmap caches (memory and disk).
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    // Default memory cache size in bytes
    private static int DEFAULT_MEM_CACHE_SIZE =1024 * 1024 * 5; // 5MB

    // Default disk cache size in bytes
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 15; // 15MB

    // Compression settings when writing images to disk cache
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;

    // Constants to easily toggle various caches
    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

    private DiskLruCache mDiskCache;
    private File mDiskCacheDir;
    /**
     * Static, so every ImageCache in the process shares one memory cache. The first init fixes its
     * byte budget, and later memCacheSize values are ignored.
     */
    private static LruCache<String, Bitmap> mMemoryCache;



    /**
     * Creating a new ImageCache object using the specified parameters.
     *
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    private ImageCache(Context context, ImageCacheParams cacheParams, int imageWidth, int imageHeight) {
        init(context, cacheParams, imageWidth, imageHeight);
    }

    /**
     * Creating a new ImageCache object using the default parameters.
     *  @param context The context to use
     * @param uniqueName A unique name that will be appended to the cache directory
     *
     */
    public ImageCache(Context context, String uniqueName, int imageWidth, int imageHeight) {
        init(context, new ImageCacheParams(uniqueName), imageWidth, imageHeight);
    }

    /**
     * Find and return an existing ImageCache stored in a {@link RetainFragment}, if not found a new one is
     * created using default params and saved to a {@link RetainFragment}.
     *  @param activity The calling {@link FragmentActivity}
     * @param uniqueName The unique name to use if creating the ImageCache
     */
    public static ImageCache findOrCreateCache(final FragmentActivity activity, String uniqueName, int imageWidth, int imageHeight ) {
        return findOrCreateCache(activity, new ImageCacheParams(uniqueName), imageWidth, imageHeight);
    }

    /**
     * Find and return an existing ImageCache stored in a {@link RetainFragment}, if not found a new one is
     * created using the supplied params and saved to a {@link RetainFragment}.
     *  @param activity The calling {@link FragmentActivity}
     * @param cacheParams The cache parameters to use if creating the ImageCache
     */
    public static ImageCache findOrCreateCache(final FragmentActivity activity, final ImageCacheParams cacheParams,
                                               int imageWidth,int imageHeight) {

        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());

        // See if we already have an ImageCache stored in RetainFragment
        ImageCache imageCache = (ImageCache) retainFragment.getObject();

        // No existing ImageCache, create one and store it in RetainFragment
        if (imageCache == null) {
            // getObject's result is cast to ImageCache, so the RetainFragment must hold an
            // ImageCache or nothing.
            imageCache = new ImageCache(activity, cacheParams, imageWidth, imageHeight);
            retainFragment.setObject(imageCache);
        }

        return imageCache;
    }

    /**
     * Initialize the cache, providing all parameters.
     *
     * @param cacheParams The cache parameters to initialize the cache
     */
    private void init(Context context, ImageCacheParams cacheParams, int imageWidth, int imageHeight) {

        // Set up disk cache
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);
        mDiskCacheDir = diskCacheDir;
        // The directory was already fetched, and created, above, even when the disk cache is
        // disabled.
        if (cacheParams.diskCacheEnabled) {
            // openCache returns one process-wide DiskLruCache, so size, width and height matter
            // only on the first successful open. It may return null; getImagePath then builds the
            // path in diskCacheDir, and clearCaches clears only the memory cache.
            mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize,imageWidth,imageHeight);
            if(mDiskCache!=null) {
              mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
              if (cacheParams.clearDiskCacheOnStart) {
                mDiskCache.clearCache();
              }
            }
        }

        if(cacheParams.memoryCacheEnabled&&mMemoryCache==null){
            mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize){
              @Override
              protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in bytes, so memCacheSize is a byte budget; the default is 5 × 1024 ×
                // 1024 = 5,242,880.
                return BitmapFunUtils.getBitmapSize(bitmap);
              }
            };
        }

    }

    /**
     * Get the path of disk
     * @param imgUrl
     * @return
     */
    public String getImagePath(String imgUrl){
        // Returns where the key's file would be, whether or not it exists; without an open disk
        // cache, in the same cache directory.
        return mDiskCache != null ? mDiskCache.createFilePath(imgUrl) : DiskLruCache.createFilePath(mDiskCacheDir, imgUrl);
    }

    /**
     * Adds a bitmap to both memory and disk cache.
     * @param data Unique identifier for the bitmap to store
     * @param bitmap The bitmap to store
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null&&mMemoryCache.get(data)==null) {
            mMemoryCache.put(data, bitmap);
        }

        if (mDiskCache != null) {
            // DiskLruCache.put records the key only when a file already exists at
            // createFilePath(data). This bitmap is not written to disk here.
            if (!mDiskCache.containsKey(data)) {//缓存不存在
                // Add to disk cache
                mDiskCache.put(data, bitmap,true);
            }
        }
    }

    /**
     * Get from memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * Get from disk cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromDiskCache(String data,boolean isCompress) {
        return mDiskCache!=null?mDiskCache.get(data,isCompress):null;
    }


    /**
     * Clears both the memory and disk cache associated with this ImageCache object. Note that
     * this includes disk access so this should not be executed on the main/UI thread.
     */
    public void clearCaches() {
        // mDiskCache is null when disk caching is off or openCache failed, and mMemoryCache is
        // null when memory caching was never enabled; a missing cache is skipped.
        if (mDiskCache != null) {
            mDiskCache.clearCache();
        }
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        /**
         * Default disk budget is 15 × 1024 × 1024 = 15,728,640 bytes.
         */
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

        /**
         * Create a set of image cache parameters with default values.
         * @param uniqueName A unique name that will be appended to the cache directory
         */
        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    public int getCacheSize() {
      // LruCache.size() sums sizeOf values, so this is bytes in use, not a bitmap count.
      return mMemoryCache.size();
    }
}
