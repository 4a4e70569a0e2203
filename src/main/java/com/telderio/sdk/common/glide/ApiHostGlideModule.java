/*
 * Plugs a loader for GlideUrl models into Glide that hands each URL to VolleyUtil.rewrite and
 * fetches the result with Glide's HttpUrlFetcher. registerComponents replaces the
 * GlideUrl-to-InputStream factory, and build gives a stream loader. That loader's
 * getResourceFetcher does the rewrite each time an image is fetched.
 */
package com.telderio.sdk.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;
import com.telderio.sdk.network.utils.VolleyUtil;

import java.io.InputStream;

/**
 * Glide fetches image URLs through the `api.host` setting too, as every request of the app does.
 */
public class ApiHostGlideModule implements GlideModule {

    /**
     * Glide's default options are left unchanged.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // The requested width and height play no part in the fetch; only the
                        // rewritten URL does.
                        return new HttpUrlFetcher(new GlideUrl(VolleyUtil.rewrite(model.toStringUrl())));
                    }
                };
            }

            // The factory holds nothing, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }
}
