/*
 * getInstance finds or creates a RetainFragment in the given FragmentManager and builds the
 * ImageCache once inside it, so later calls get the same cache and their params are ignored. Reads
 * are split into getBitmapFromMemCache and getBitmapFromDiskCache, while addBitmapToCache writes
 * to both. Memory entries are weighed in kilobytes against memCacheSize, also in kilobytes; disk
 * files are named from the key's hash and length.
 */
package com.brinedor.comlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps kept in memory (an LRU cache sized as a share of the app's memory) and, if asked, on
 * disk in a folder of the app's cache directory. One cache per screen is kept across rotations in
 * a retained fragment.
 */
public class ImageCache {

    /** Cache folder names. */
    public static final String CACHE_DIR_NAME = "material_list";
    public static final String DEFAULT_CACHE_DIR = "material_thumbs";
    public static final String IMAGE_CACHE_DIR = "images";
    public static final String CACHE_DIR = "crazycross";

    /**
     * Tag under which getInstance looks up the holder fragment.
     */
    private static final String FRAGMENT_TAG = "ImageCache";

    private final LruCache<String, Bitmap> memoryCache;
    private final ImageCacheParams params;

    public static class ImageCacheParams {
        public File diskCacheDir;
        public boolean diskCacheEnabled = true;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 90;
        /** Memory cache size in kilobytes. */
        public int memCacheSize = 4 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** percent is a share of the largest heap the app may use, between 0.01 and 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes; 0.25 of a 64 MB heap
            // (67108864 bytes) gives 16384.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        // LruCache rejects a size of zero or less, so the size is at least 1; sizeOf likewise
        // counts every bitmap as at least 1 KB, keeping units and weights consistent.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** The cache kept for this FragmentManager, made with these params the first time. */
    public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
        RetainFragment holder = (RetainFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (holder == null) {
            holder = new RetainFragment();
            fm.beginTransaction().add(holder, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        // A holder whose cache field is null gets a new cache built from these params.
        if (holder.cache == null) {
            holder.cache = new ImageCache(params);
        }
        return holder.cache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        if (!params.diskCacheEnabled || key == null) {
            return null;
        }
        File file = diskFile(key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        if (params.diskCacheEnabled) {
            File file = diskFile(key);
            // An existing file for the key is kept, not rewritten; a write that fails is printed
            // and the bitmap stays in memory only.
            if (!file.isFile()) {
                params.diskCacheDir.mkdirs();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(params.compressFormat, params.compressQuality, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        // Only files directly inside the folder are deleted; listFiles returns null if the folder
        // is missing.
        File[] files = params.diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File diskFile(String key) {
        // Example: key "ab" has hashCode 3105, hex c21, so its file is c21_2.
        return new File(params.diskCacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /** Keeps the cache while its screen is recreated. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, the fragment instance and its cache field survive a configuration change
            // instead of being recreated.
            setRetainInstance(true);
        }
    }
}
