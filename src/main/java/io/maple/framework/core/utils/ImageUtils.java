/*
 * Turns a stored image path into a Thumbor URL for the configured MinIO bucket, optionally resized
 * and converted to WebP, and passes absolute http(s) URLs through unchanged.
 */
package io.maple.framework.core.utils;

import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

import io.maple.framework.config.AppConfig;
import io.maple.framework.listener.Application;
import io.maple.framework.system.model.ImageOptions;

public class ImageUtils {
    public static final String HTTP_PREFIX ="http";
    public static  String getSafeImageUrl(ImageOptions imageOptions, Boolean... enableWebpCustomized){
        // Any path that starts with "http", https included, counts as absolute and is returned
        // without resize or format changes.
        if(imageOptions.getImagePath().startsWith(HTTP_PREFIX))return imageOptions.getImagePath();
        AppConfig appConfig = Application.getInstance().getAppConfig();
        Thumbor thumbor = Thumbor.create(appConfig.getMinioImageServerUrl(),appConfig.getMinioImageServerKey());
        ThumborUrlBuilder thumborUrlBuilder = thumbor.buildImage(appConfig.getMinioBucketName()+"/"+imageOptions.getImagePath());
        int width = imageOptions.getWidth();
        int height = imageOptions.getHeight();
        // A zero in one dimension is still passed on, so 200x0 resizes to width 200 and Thumbor
        // keeps the aspect ratio; 0x0 skips resizing entirely.
        if(width!=0||height!=0){
            thumborUrlBuilder.resize(width,height);
        }
        // An explicit first vararg overrides the configured WebP default; any further varargs are
        // ignored.
        boolean customEnableWebp =enableWebpCustomized.length>0?enableWebpCustomized[0]:appConfig.isMinioImageWebpEnable();
        if(customEnableWebp)thumborUrlBuilder.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.WEBP));
        return thumborUrlBuilder.toUrl();
    }
}
