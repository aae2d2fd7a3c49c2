/*
 * Glide module that stores Glide's disk cache under PathUtil.CACHE_IMAGE_PATH, limited to 100 *
 * 1024 * 1024 = 104857600 bytes; no extra components are registered.
 */
package com.lanvaria.normalwifi.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule, IConstant {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(PathUtil.CACHE_IMAGE_PATH, 100 * 1024 * 1024));//设置硬盘缓存路径，最多缓存100M，
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
