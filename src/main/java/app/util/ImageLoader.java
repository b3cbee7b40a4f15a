/*
 * Static helpers that start asynchronous image loads into ImageView instances or callbacks, using
 * Glide for URLs, byte arrays, bitmaps, assets and resources, and Picasso for file-or-URL loads
 * with transformations. Each entry point first drops the call when required arguments are null and
 * returns early when the context is a destroyed Activity, then builds a request and hands it to
 * the library. Glide loads into a CustomTarget put the finished drawable into the view by hand and
 * reset it in onLoadCleared. initDiskCache and initPicasso install the global Glide and Picasso
 * instances that later loads go through. RoundedCropTransform and HttpDownloader are the custom
 * Glide transformation and Picasso network layer those paths plug in.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 图片加载工具类，使用Glide和Picasso实现图片加载和缓存
 */
public class ImageLoader {
  /**
   * 字符串回调接口
   */
  public interface StringCallback {
    /**
     * Receives the downloaded file's path, or an empty string when the load failed or produced no
     * file.
     */
    void onResult(String result);
  }
  
  /**
   * 清除内存缓存
   * @param context 上下文
   */
  public static void clearMemory(Context context) {
    // A null context is ignored; Glide expects memory clearing on the main thread, so callers
    // should invoke this from there.
    if (context == null)
      return;
    
    // 清除Glide内存缓存
    Glide.get(context).clearMemory();
  }
  
  /**
   * 清理Glide缓存
   * @param context 上下文
   */
  public static void trimMemory(Context context) {
    if (context == null)
      return;
    
    // Clears Glide's disk cache, not its memory; Glide forbids disk clearing on the main thread,
    // so the work goes to a new background thread and this method returns before it finishes.
    final Glide glide = Glide.get(context);
    new Thread(glide::clearDiskCache).start();
  }
  
  /**
   * 加载文件路径并回调结果
   * @param context 上下文
   * @param url 图片URL
   * @param callback 回调函数
   */
  public static void loadFilePath(Context context, String url, StringCallback callback) {
    // Returning here means the callback is never invoked, so callers must not wait on it when the
    // context is null or the URL is empty.
    if (context == null || TextUtils.isEmpty(url))
      return;
    
    // Glide.with throws for an Activity that is already destroyed, so the load is skipped instead;
    // the same guard repeats in every loader below.
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the file is fetched at full size and without
    // animation.
    final RequestOptions requestOptions = new RequestOptions()
        .override(Integer.MIN_VALUE)
        .dontAnimate();
    
    RequestManager requestManager = Glide.with(context);
    // downloadOnly resolves to the cached source File on disk rather than a decoded image, which
    // is what gives the callback a local path.
    RequestBuilder<File> builder = requestManager.downloadOnly()
        .load(url)
        .apply(requestOptions);
    
    builder.listener(new RequestListener<File>() {
      @Override
      public boolean onResourceReady(File resource,
                                     Object model,
                                     Target<File> target,
                                     com.bumptech.glide.load.DataSource dataSource,
                                     boolean isFirstResource) {
        // A null file is reported as an empty string, the same value used for failure, so callers
        // only need to test one case.
        if (resource == null)
          callback.onResult("");
        else
          callback.onResult(resource.getPath());
        // Returning false lets Glide carry on notifying the target as usual instead of treating
        // the event as consumed.
        return false;
      }
      
      // Failure also reports an empty string, so the callback runs once for each started request
      // whether it succeeds or fails.
      @Override
      public boolean onLoadFailed(GlideException e,
                                  Object model,
                                  Target<File> target,
                                  boolean isFirstResource) {
        // 加载失败，也需要回调
        callback.onResult("");
        return false;
      }
    });
    
    // 异步加载
    builder.submit();
  }
  
  // 图片磁盘缓存
  public static String cacheDir;
  
  /**
   * Read lazily by the disk cache factory in initDiskCache, so the directory in effect when Glide
   * builds its cache is the one used.
   */
  public static String getCacheDir() {
    return cacheDir;
  }
  
  /**
   * Below Android Q the cache directory needs WRITE_EXTERNAL_STORAGE; without it the method leaves
   * Glide as it is. An empty path or the same path as last time also returns early, so only a new
   * directory reconfigures Glide.
   */
  public static void initDiskCache(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    
    // 仅在缓存目录已设置且发生变化时重新配置
    String dir = FileUtils.getImageCachePath();
    if (TextUtils.isEmpty(dir) || dir.equals(cacheDir)) {
      return;
    }
    
    // cacheDir is set before Glide.init so that getCacheDir already returns the new path when the
    // factory runs.
    cacheDir = dir;
    
    // 配置Glide使用自定义磁盘缓存
    GlideBuilder builder = new GlideBuilder();
    builder.setDiskCache(new DiskCache.Factory() {
      @Override
      public DiskCache build() {
        // The cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
        return DiskLruCacheWrapper.create(new File(getCacheDir()), 100 * 1024 * 1024);
      }
    });
    
    // Glide.init installs an instance built from this builder for later Glide.get and Glide.with
    // calls.
    Glide.init(context, builder);
  }
  
  
  /**
   * 配置Picasso下载器
   * @param context 上下文
   */
  public static void initPicasso(Context context) {
    // Picasso lets the singleton be set only once and throws if one already exists, so this must
    // run once, before any Picasso.with call creates the default instance.
    Picasso.setSingletonInstance(new Picasso.Builder(context)
        .downloader(new HttpDownloader()).build());
  }
  
  /**
   * 加载Bitmap到图片视图
   * @param context 上下文
   * @param bitmap 位图
   * @param imageView 图片视图
   * @param requestOptions 请求选项
   */
  public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView, RequestOptions requestOptions) {
    // A recycled bitmap cannot be drawn, so it is rejected together with the null arguments.
    if (context == null || bitmap == null || bitmap.isRecycled() || imageView == null)
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(bitmap)
        .transition(DrawableTransitionOptions.withCrossFade(200))
        .apply(requestOptions);
    
    // A CustomTarget built without a size asks Glide for the original size and is not tied to the
    // view's layout; the drawable is assigned by hand and the transition argument is not used.
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        // Glide may reuse or recycle the resource after clearing, so the view is switched to the
        // placeholder, possibly null, to stop referencing it.
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 普通图片加载，使用Glide实现
   * @param context 上下文
   * @param url 图片URL
   * @param imageView 图片视图
   */
  public static void loadUrl(Context context, String url, ImageView imageView) {
    if (context == null || imageView == null || TextUtils.isEmpty(url))
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // Same flow as loadBitmap with the URL as model and no extra options; the target is not bound
    // to the view, so a later load into the same view does not cancel this one.
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 加载byte[] 图片流
   * @param context 上下文
   * @param imageBytes 图片字节流
   * @param imageView 图片视图
   */
  public static void loadBytes(Context context, byte[] imageBytes, ImageView imageView) {
    // imageBytes itself is not checked here; a null or empty array goes to Glide as it is.
    if (context == null || imageView == null)
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(imageBytes)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 从Assets加载图片
   * @param context 上下文
   * @param assetPath Assets中的路径
   * @param imageView 图片视图
   */
  public static void loadAsset(Context context, String assetPath, ImageView imageView) {
    if (context == null || imageView == null || TextUtils.isEmpty(assetPath))
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load("file:///android_asset/" + assetPath)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 使用占位图和错误图加载图片
   * @param context 上下文
   * @param url 图片URL
   * @param imageView 图片视图
   * @param placeholderResId 占位图资源ID
   * @param errorResId 错误图资源ID
   * @param skipCache 为false时使用时间戳签名
   */
  public static void loadWithPlaceholder(Context context, String url, ImageView imageView,
                                        int placeholderResId, int errorResId, boolean skipCache) {
    // The view's current drawable becomes the placeholder so the old image stays visible during
    // the load; placeholderResId is used only when the view is empty. DATA disk caching keeps the
    // original downloaded bytes.
    if (context == null || imageView == null || TextUtils.isEmpty(url))
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // 配置请求选项
    RequestOptions requestOptions = new RequestOptions()
        .placeholder(imageView.getDrawable())
        .error(errorResId)
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .fitCenter()
        .dontAnimate()
        .centerInside();
    
    // 设置占位图
    if (imageView.getDrawable() == null)
      requestOptions.placeholder(placeholderResId);
    
    // When skipCache is false the signature embeds the current time in milliseconds, so every call
    // has a new cache key and never matches an entry from an earlier call; when true the plain URL
    // key is used.
    if (!skipCache) {
      // 使用时间戳作为签名
      requestOptions = requestOptions.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
    }
    
    // 加载图片
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    // Since centerInside follows fitCenter in the options, the later one is the transformation
    // Glide keeps.
    requestBuilder.apply(requestOptions)
        .into(new CustomTarget<Drawable>() {
          @Override
          public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            imageView.setImageDrawable(resource);
          }
          
          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
            imageView.setImageDrawable(placeholder);
          }
        });
  }
  
  
  /**
   * 直接加载图片到ImageView
   * @param context 上下文
   * @param url 图片URL
   * @param imageView 图片视图
   */
  public static void loadDirect(Context context, String url, ImageView imageView) {
    // Unlike loadUrl, url is not checked for empty, and into(imageView) lets Glide size the load
    // to the view and cancel the view's previous request.
    if (context == null || imageView == null)
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    // 直接加载到ImageView
    requestBuilder.into(imageView);
  }

  /**
   * 图片加载
   */
  public static void loadFileOrUrl(Context context, String urlOrFilePath, ImageView view) {
    if (null == context || null == view || null == urlOrFilePath || TextUtils.isEmpty(urlOrFilePath)) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    // An existing path on disk is loaded as a File; anything else, such as an http URL, is passed
    // to Picasso as a URI string.
    File file = new File(urlOrFilePath);
    if (file.exists()) {
      Picasso.with(context).load(file).into(view);
    } else {
      Picasso.with(context).load(urlOrFilePath).into(view);
    }
  }

  /**
   * 圆形头像
   *
   * @param context        上下文
   * @param urlOrFilePath  路径
   * @param view           视图
   * @param radius         半径
   * @param imageDimension 显示规格
   * @param borderWidth    边框宽度
   */

  public static void loadCropped(Context context,
                                 String urlOrFilePath,
                                 ImageView view,
                                 float radius,
                                 int imageDimension,
                                 int borderWidth) {
    if (null == context || null == view || null == urlOrFilePath || TextUtils.isEmpty(urlOrFilePath)) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }


    // Local files skip the memory cache lookup so the file is decoded again on every call; remote
    // images use Picasso's normal caching.
    File file = new File(urlOrFilePath);
    if (file.exists()) {
      RequestCreator request = Picasso.with(context).load(file);
      request.transform(new CircleTransformation(radius, imageDimension, borderWidth));
      request.memoryPolicy(MemoryPolicy.NO_CACHE);// 不使用缓存
      request.into(view);
    } else {
      RequestCreator request = Picasso.with(context).load(urlOrFilePath);
      request.transform(new CircleTransformation(radius, imageDimension, borderWidth));
      request.into(view);
    }
  }

  /**
   * 专门用于加载不需要本地缓存的图片
   */
  public static void loadNoCache(Context context, String urlOrFilePath, ImageView view) {
    // Only null is rejected; NO_CACHE skips reading Picasso's memory cache, but the result may
    // still be stored there.
    if (null == context || null == view || null == urlOrFilePath) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    Picasso p = Picasso.with(context);
    RequestCreator request = p.load(urlOrFilePath);
    request.memoryPolicy(MemoryPolicy.NO_CACHE);
    request.into(view);
  }

  /**
   * 加载圆角图片
   *
   * @param context 上下文
   * @param local   图片
   * @param view    展示视图
   * @param radius  圆角半径
   */
  public static void loadTransformed(Context context, String local, ImageView view, int radius) {
    if (null == context || null == view || null == local) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    // radius is handed unchanged to FilletTransformation.
    Picasso p = Picasso.with(context);
    RequestCreator request = p.load(local);
    request.transform(new FilletTransformation(radius));
    request.into(view);
  }

  /**
   * 加载圆角图片
   *
   * @param context 上下文
   * @param local   图片
   * @param view    展示视图
   */

  public static void loadImage(Context context, String local, ImageView view) {
    if (null == context || null == view || TextUtils.isEmpty(local)) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }

    // Both branches apply the same ArcHelper transformation; the URL branch passes an empty
    // Callback, so its result is not observed.
    File file = new File(local);
    if (file.exists()) {
      Picasso p = Picasso.with(context);
      RequestCreator request = p.load(file);
      request.transform(new ArcHelper());
      request.into(view);
    } else {
      Picasso p = Picasso.with(context);
      RequestCreator request = p.load(local);
      request.transform(new ArcHelper());
      request.into(view, new Callback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
      });
    }
  }

  /**
   * 加载圆角图片
   *
   * @param context  上下文
   * @param local    图片
   * @param view     展示视图
   * @param callback 回调
   */
  public static void loadWithCallback(Context context, String local, ImageView view, Callback callback) {
    if (null == context || null == view || TextUtils.isEmpty(local)) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }

    // NO_CACHE together with NO_STORE neither reads nor writes the memory cache, so each call
    // decodes afresh; the caller's callback reports success or error.
    File file = new File(local);
    if (file.exists()) {
      Picasso p = Picasso.with(context);
      RequestCreator request = p.load(file);
      request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
      request.transform(new ArcHelper());
      request.into(view, callback);
    } else {
      Picasso p = Picasso.with(context);
      RequestCreator request = p.load(local);
      request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
      request.transform(new ArcHelper());
      request.into(view, callback);
    }
  }

  /**
   * 加载图片,不存入内存缓存
   *
   * @param context 上下文
   * @param uri     图片Uri
   * @param view    展示视图
   */
  public static void loadUri(Context context, Uri uri, ImageView view) {
    // An empty uri.getPath(), as for a URI with no path part, also aborts.
    if (null == context || null == view || uri == null || TextUtils.isEmpty(uri.getPath())) {
      return;
    }
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    Picasso p = Picasso.with(context);
    RequestCreator request = p.load(uri);
    // Picasso needs a resize before centerCrop; the image is decoded to a 60dp square converted to
    // pixels by DensityUtils, and NO_STORE keeps this thumbnail out of the memory cache.
    request.resize(DensityUtils.dpToPx(context, 60.0F), DensityUtils.dpToPx(context, 60.0F));
    request.memoryPolicy(MemoryPolicy.NO_STORE);
    request.centerCrop();
    request.into(view);
  }
  
  /**
   * 加载资源图片
   * @param context 上下文
   * @param resourceId 资源ID
   * @param imageView 图片视图
   */
  public static void loadResource(Context context, int resourceId, ImageView imageView) {
    if (context == null || imageView == null)
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // DiskCacheStrategy.ALL stores both the source data and the transformed result on disk.
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(resourceId)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 加载资源图片到图片视图
   */
  public static void loadResourceNoCache(Context context, int resourceId, ImageView imageView) {
    if (context == null || imageView == null)
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // Of fitCenter then centerInside, the later transformation is the one applied; no cache
    // options are set, so Glide's defaults hold.
    RequestOptions requestOptions = new RequestOptions()
        .fitCenter()
        .centerInside()
        .dontAnimate();
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load(resourceId)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.apply(requestOptions)
        .into(imageView);
  }
  
  /**
   * 加载圆角图片，支持多种圆角半径
   * @param context 上下文
   * @param url 图片URL
   * @param imageView 图片视图
   * @param topLeftRadius 左上角半径
   * @param topRightRadius 右上角半径
   * @param bottomRightRadius 右下角半径
   * @param bottomLeftRadius 左下角半径
   * @param targetWidth 目标宽度
   * @param targetHeight 目标高度
   */
  public static void loadRoundedCorners(Context context, String url, ImageView imageView,
                                       float topLeftRadius, float topRightRadius, 
                                       float bottomRightRadius, float bottomLeftRadius,
                                       int targetWidth, int targetHeight) {
    if (context == null || imageView == null || TextUtils.isEmpty(url))
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    // 基本设置
    RequestOptions baseOptions = new RequestOptions()
        .skipMemoryCache(false)
        .dontAnimate();
    
    // 创建自定义圆角变换
    RequestOptions transformOptions = RequestOptions.bitmapTransform(
        new RoundedCropTransform(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius, targetWidth, targetHeight)
    ).diskCacheStrategy(DiskCacheStrategy.ALL);
    
    // The transformation's disk cache key includes all six parameters, so loads of the same URL
    // with different radii or target sizes are cached separately.
    RequestBuilder<Drawable> requestBuilder = Glide.with(context)
        .load(url)
        .apply(transformOptions)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    requestBuilder.into(new CustomTarget<Drawable>() {
      @Override
      public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
      }
      
      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
      }
    });
  }
  
  /**
   * 从Assets加载图片并应用位图变换
   * @param context 上下文
   * @param assetPath Assets中的路径
   * @param imageView 图片视图
   * @param transformValue 传给位图变换的参数
   */
  public static void loadAssetTransformed(Context context, String assetPath, ImageView imageView, int transformValue) {
    if (context == null || imageView == null || TextUtils.isEmpty(assetPath))
      return;
    
    if (context instanceof Activity) {
      if (((Activity) context).isDestroyed()) {
        return;
      }
    }
    
    RequestManager requestManager = Glide.with(context);
    RequestBuilder<Drawable> requestBuilder = requestManager
        .load("file:///android_asset/" + assetPath)
        .transition(DrawableTransitionOptions.withCrossFade(200));
    
    // transformValue becomes the corner radius, in pixels, of Glide's RoundedCorners
    // transformation.
    requestBuilder.apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(transformValue)))
        .into(new CustomTarget<Drawable>() {
          @Override
          public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            imageView.setImageDrawable(resource);
          }
          
          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
            imageView.setImageDrawable(placeholder);
          }
        });
  }
  
  /**
   * 自定义圆角裁剪变换实现
   */
  public static class RoundedCropTransform extends BitmapTransformation {
    /**
     * Corner radii in pixels, clockwise from top-left, followed by the crop size the transform
     * aims for.
     */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomRightRadius;
    public float bottomLeftRadius;
    public int targetWidth;
    public int targetHeight;
    
    public RoundedCropTransform(float topLeftRadius, float topRightRadius, 
                                float bottomRightRadius, float bottomLeftRadius,
                                int targetWidth, int targetHeight) {
      this.topLeftRadius = topLeftRadius;
      this.topRightRadius = topRightRadius;
      this.bottomRightRadius = bottomRightRadius;
      this.bottomLeftRadius = bottomLeftRadius;
      this.targetWidth = targetWidth;
      this.targetHeight = targetHeight;
    }
    
    /**
     * Crops the bitmap to the target box around its centre, then paints it through a
     * rounded-corner path. outWidth and outHeight, the sizes Glide requests, are used as the
     * source's extent when no downscale happens.
     */
    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
      Bitmap result;
      Bitmap source = toTransform;
      try {
        // 缩小大图
        if (outWidth > 1000 && outHeight > 1000) {
          // When both requested sides exceed 1000, the image is scaled to width 1000 keeping the
          // aspect ratio, e.g. 2000x3000 becomes 1000 by 3000/2000*1000 = 1500, and the scaled
          // bitmap's real size replaces outWidth and outHeight.
          source = BitmapUtils.scale(toTransform, 1000.0F, outHeight * 1.0F / outWidth * 1000.0F);
          outWidth = source.getWidth();
          outHeight = source.getHeight();
        }
        
        // 根据目标尺寸居中裁剪
        int x, y;
        int croppedWidth = outWidth;
        int croppedHeight = outHeight;
        
        // Both sides below target: crop to the largest centred square, e.g. 150x180 against
        // 300x200 gives a 150 square at x=0, y=(180-150)/2=15.
        if (outWidth < targetWidth && outHeight < targetHeight) {
          // 图片宽高都比目标小，裁剪为居中的正方形
          if (outWidth <= outHeight) {
            // 宽度较小，以宽度为基准
            croppedWidth = outWidth;
            croppedHeight = outWidth; // 保持正方形
            x = 0;
            y = (int)(0.5 * (outHeight - croppedHeight));
          } else {
            // 高度较小，以高度为基准
            croppedWidth = outHeight;
            croppedHeight = outHeight; // 保持正方形
            x = (int)(0.5 * (outWidth - croppedWidth));
            y = 0;
          }
        } else {
          // 超出目标尺寸的边居中裁剪
          if (outWidth > targetWidth) {
            // Otherwise each side longer than its target is cut to the target and centred, e.g.
            // 800x600 against 300x200 gives x=(800-300)/2=250, y=(600-200)/2=200; a side not
            // longer keeps its length at offset 0, so 250x400 gives 250x200 at x=0, y=100.
            croppedWidth = targetWidth;
            x = (int)(0.5 * (outWidth - croppedWidth));
          } else {
            x = 0;
          }
          
          if (outHeight > targetHeight) {
            croppedHeight = targetHeight;
            y = (int)(0.5 * (outHeight - croppedHeight));
          } else {
            y = 0;
          }
        }
        
        // 创建结果Bitmap，使用裁剪后的尺寸
        result = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
        
        // 开始绘制圆角矩形
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // 创建裁剪后的Bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(source, x, y, croppedWidth, croppedHeight);
        
        // The CLAMP shader paints the cropped pixels from the canvas origin, and the path below
        // masks them into the rounded shape; pixels outside it stay transparent in the ARGB_8888
        // result.
        paint.setShader(new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        
        // 创建圆角矩形区域
        float left = 0;
        float top = 0;
        float right = croppedWidth;
        float bottom = croppedHeight;
        
        Path path = new Path();
        // Each corner is a cubic curve whose two control points sit on the rectangle's corner,
        // running from radius distance along one edge to radius distance along the next; a radius
        // of 0 gives a square corner.
        path.moveTo(left, top + topLeftRadius);
        path.cubicTo(left, top, left, top, left + topLeftRadius, top);
        path.lineTo(right - topRightRadius, top);
        path.cubicTo(right, top, right, top, right, top + topRightRadius);
        path.lineTo(right, bottom - bottomRightRadius);
        path.cubicTo(right, bottom, right, bottom, right - bottomRightRadius, bottom);
        path.lineTo(left + bottomLeftRadius, bottom);
        path.cubicTo(left, bottom, left, bottom, left, bottom - bottomLeftRadius);
        path.lineTo(left, top + topLeftRadius);
        path.close();
        
        canvas.drawPath(path, paint);
        
        // Every successful transform also writes the result as a PNG at quality 100 under a fixed
        // file name in the pictures directory.
        BitmapUtils.saveBitmap(result, FileUtils.getPicturesDir() + "圆角.png", 100);
        
        // 清理资源
        if (!croppedBitmap.isRecycled()) {
          // The intermediate crop has already been drawn into result, so it is recycled.
          croppedBitmap.recycle();
        }
        
      } catch (Exception e) {
        e.printStackTrace();
        // Any exception, such as a crop rectangle outside the source, returns the input bitmap
        // unchanged.
        result = toTransform; // 出错时返回原图
      }
      return result;
    }
    
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      // The key string lists all six parameters, so changing any one of them yields a different
      // disk cache entry.
      messageDigest.update(("rounded_crop(" + topLeftRadius + "," + topRightRadius + "," + bottomRightRadius + ","
          + bottomLeftRadius + "," + targetWidth + "," + targetHeight + ")").getBytes(CHARSET));
    }
  }
  
  /**
   * 基于OkHttp的Picasso下载器，只使用HTTP/1.1
   */
  public static class HttpDownloader implements com.squareup.picasso.Downloader {
    /**
     * Built once per downloader in the constructor and shared by every load call.
     */
    public okhttp3.OkHttpClient client = null;
    
    public HttpDownloader() {
      okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
      // Restricting protocols to HTTP/1.1 keeps OkHttp from negotiating HTTP/2.
      builder.protocols(Collections.singletonList(okhttp3.Protocol.HTTP_1_1));
      client = builder.build();
    }
    
    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
      okhttp3.CacheControl cacheControl = null;
      // A networkPolicy of 0 carries no flags, so no Cache-Control is set. Offline-only forces an
      // answer from cache; otherwise noCache and noStore are added for the flags that forbid
      // reading or writing the disk cache.
      if (networkPolicy != 0) {
        if (com.squareup.picasso.NetworkPolicy.isOfflineOnly(networkPolicy)) {
          cacheControl = okhttp3.CacheControl.FORCE_CACHE;
        } else {
          okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
          if (!com.squareup.picasso.NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
            builder.noCache();
          }
          if (!com.squareup.picasso.NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
            builder.noStore();
          }
          cacheControl = builder.build();
        }
      }
      
      // The URI string is used as it is for the request URL.
      okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
      builder.url(uri.toString());
      if (cacheControl != null) {
        builder.cacheControl(cacheControl);
      }
      
      // execute blocks the calling thread; Picasso calls load from its own worker threads.
      okhttp3.Response response = client.newCall(builder.build()).execute();
      int responseCode = response.code();
      // Any status of 300 or more closes the body to release the connection and raises Picasso's
      // ResponseException carrying the code and message.
      if (responseCode >= 300) {
        response.body().close();
        throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
      }
      
      // fromCache is true when OkHttp answered from its cache; contentLength is -1 when the length
      // is unknown.
      boolean fromCache = response.cacheResponse() != null;
      
      okhttp3.ResponseBody responseBody = response.body();
      return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
      // Nothing is cached on disk by this client; its idle connections and threads are let go.
      client.dispatcher().executorService().shutdown();
      client.connectionPool().evictAll();
    }
  }
}
