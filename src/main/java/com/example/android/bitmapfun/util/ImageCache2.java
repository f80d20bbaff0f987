package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.Utils;

/**
 * This class holds a memory bitmap cache for images decoded from file paths.
 */
public class ImageCache2 {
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

    /**
     * Static and separate from ImageCache's cache. Every ImageCache2 shares it, and the first init
     * fixes its byte budget.
     */
    private static LruCache<String, Bitmap> mMemoryCache;



    /**
     * Creating a new ImageCache object using the specified parameters.
     *
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    private ImageCache2(Context context, ImageCacheParams cacheParams, int imageWidth, int imageHeight) {
        // Width and height are not used, and no disk cache is opened; only the memory settings in
        // cacheParams apply.
        init(context, cacheParams);
    }

    /**
     * Creating a new ImageCache object using the default parameters.
     *  @param context The context to use
     * @param uniqueName A unique name stored in the cache parameters
     *
     */
    public ImageCache2(Context context, String uniqueName) {
        init(context, new ImageCacheParams(uniqueName));
    }

    /**
     * Find and return an existing ImageCache stored in a {@link RetainFragment}, if not found a new one is
     * created using default params and saved to a {@link RetainFragment}.
     *  @param activity The calling {@link FragmentActivity}
     * @param uniqueName The unique name to use if creating the ImageCache
     */
    public static ImageCache2 findOrCreateCache(final FragmentActivity activity, String uniqueName, int imageWidth, int imageHeight ) {
        return findOrCreateCache(activity, new ImageCacheParams(uniqueName), imageWidth, imageHeight);
    }

    /**
     * Find and return an existing ImageCache stored in a {@link RetainFragment}, if not found a new one is
     * created using the supplied params and saved to a {@link RetainFragment}.
     *  @param activity The calling {@link FragmentActivity}
     * @param cacheParams The cache parameters to use if creating the ImageCache
     */
    public static ImageCache2 findOrCreateCache(final FragmentActivity activity, final ImageCacheParams cacheParams,
                                                int imageWidth,int imageHeight) {

        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment retainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());

        // See if we already have an ImageCache stored in RetainFragment
        ImageCache2 imageCache = (ImageCache2) retainFragment.getObject();

        // No existing ImageCache, create one and store it in RetainFragment
        if (imageCache == null) {
            imageCache = new ImageCache2(activity, cacheParams, imageWidth, imageHeight);
            retainFragment.setObject(imageCache);
        }

        return imageCache;
    }

    /**
     * Initialize the cache, providing all parameters.
     *
     * @param cacheParams The cache parameters to initialize the cache
     */
    private void init(Context context, ImageCacheParams cacheParams) {

        if(cacheParams.memoryCacheEnabled&&mMemoryCache==null){
            mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize){
              @Override
              protected int sizeOf(String key, Bitmap bitmap) {
                return BitmapFunUtils.getBitmapSize(bitmap);
              }
            };
        }

    }


    /**
     * Adds a bitmap to the memory cache.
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
     * Decode the bitmap from the given file path and add it to the memory cache.
     *
     * @param data File path of the image
     * @return The decoded bitmap, or null
     */
    public Bitmap getBitmapFromDiskCache(String data,boolean isCompress) {
        // There is no disk cache here: the path is decoded directly, then cached in memory under
        // that path. A null decode is not cached, because addBitmapToCache returns on null.
        Bitmap bmp = get(data,isCompress);
        addBitmapToCache(data,bmp);
        return bmp;
    }

    /**
     * The file is decoded toward a 300×300 target (Best_COMPRESS) when compressed, otherwise
     * 400×400 (NO_COMPRESS). A null path gives null.
     */
    public Bitmap get(String file, boolean isCompress) {
        Bitmap bitmap=null;
        if (file != null) {
            if(isCompress){
                bitmap = ImageResizer.decodeSampledBitmapFromFile(file, ContentUtils.Best_COMPRESS, ContentUtils.Best_COMPRESS);
            }else {
                bitmap = ImageResizer.decodeSampledBitmapFromFile(file, ContentUtils.NO_COMPRESS, ContentUtils.NO_COMPRESS);
            }
        }
        return bitmap;
    }

    /**
     * Clears the memory cache associated with this ImageCache object.
     */
    public void clearCaches() {
        mMemoryCache.evictAll();
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

        /**
         * Create a set of image cache parameters with default values.
         * @param uniqueName A unique name for the cache
         */
        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    public int getCacheSize() {
      return mMemoryCache.size();
    }

    /**
     * The memory key is only the path, so whichever size was decoded first is returned to later
     * callers, whatever isCompress they pass. Here that is the compressed 300 target.
     */
    public Bitmap getBitmap(String imagePath){
      Bitmap bmp = getBitmapFromMemCache(imagePath);
      if(bmp==null){
        bmp = getBitmapFromDiskCache(imagePath, true);
      }
      return bmp;
    }

    /**
     * width and height are multiplied by display density: 100 at density 2 gives 200 px. A path
     * that does not decode leaves the view empty.
     */
    public void setBestBitmap(Context context, String imagePath,ImageView imageView,int width,int height,
                              ViewGroup.LayoutParams layoutParams,int mode){
      //调用方法setScaleType以后，一定要调用这个方法:view.setImageMatrix(matrix)
      //获取需要的图片显示大小，用匹配法，使图片尽量往铺满屏幕的方向去显示
      if(imageView!=null) {
        int w = (int) (width * Utils.getDensity(context));
        int h = (int) (height * Utils.getDensity(context));
        Bitmap bitmap = getBitmap(imagePath);
        if (bitmap == null) {
          imageView.setImageBitmap(null);
          return;
        }
        float wBase = (float) w / (float) bitmap.getWidth();
        float hBase = (float) h / (float) bitmap.getHeight();
        // Any mode other than 0, 1 or 2 keeps scale 1 and applies no offset.
        float scale = 1;
        float dx = 0;
        float dy = 0;
        // Mode 0 scales by the larger ratio so the image covers w×h, then centers it. Example: w
        // 200, h 100 and a 100×100 bitmap give scale 2, a 200×200 image, and offsets 0 and -50.
        // That leaves 50 px overhanging the top and bottom of the 200×100 area.
        if (mode == 0) {
          if (wBase > hBase) {//代表要让图片铺满屏幕，取大的一方
            scale = wBase;
          } else {
            scale = hBase;
          }
          dx = (w - bitmap.getWidth() * scale) / 2;
          dy = (h - bitmap.getHeight() * scale) / 2;
        } else if (mode == 1) {
          scale = wBase;
          dx = (w - bitmap.getWidth() * scale) / 2;
          dy = 0;
        } else if (mode == 2) {
          scale = hBase;
          dy = (h - bitmap.getHeight() * scale) / 2;
          dx = 0;
        }
        // The view is resized to the scaled bitmap, e.g. 200×200 in the mode 0 example, so the
        // image is drawn from its top left, without the offsets computed for w×h.
        if(layoutParams!=null) {
          layoutParams.width = (int) (bitmap.getWidth() * scale);
          layoutParams.height = (int) (bitmap.getHeight() * scale);
          dx = 0;
          dy = 0;
          imageView.setLayoutParams(layoutParams);
        }

        Matrix imgMatrix = new Matrix();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Scale is applied before translate, so the offsets are in view pixels and are not scaled
        // again.
        imgMatrix.postScale(scale, scale);
        imgMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(imgMatrix);
        imageView.setImageBitmap(bitmap);
      }
    }

}
