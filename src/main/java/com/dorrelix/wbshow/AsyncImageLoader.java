package com.dorrelix.wbshow;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads drawables off the UI thread. The cache is static, so every instance shares it, keyed by
 * URL, and synchronized, as the download threads fill it while the UI thread reads it; soft
 * references let the VM reclaim images when memory runs low.
 */
public class AsyncImageLoader {
	private static Map<String, SoftReference<Drawable>> imageCache;
	
	public AsyncImageLoader(){
		if(imageCache == null){
			imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		}
	}
	
	/**
	 * Returns a cached drawable at once if it is still held. Otherwise it returns null and later
	 * delivers the download through callback on the calling thread's Looper, so call it from a
	 * Looper thread. type goes to Download unchanged.
	 */
	public Drawable loadDrawable(final String url,final ImageView imageView,final ImageCallback callback,final int type){
		// return the cached drawable if it is still reachable
		if(imageCache.containsKey(url)){
			SoftReference<Drawable> softReference = imageCache.get(url);
			Drawable drawable = softReference.get();
			if(drawable != null){
				return drawable;
			}
		}
		// Message handler
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				callback.imageLoaded((Drawable) msg.obj, imageView,url);
			}
		};
		// open sub thread download file
		new Thread(){
			@Override
			public void run(){
				Drawable drawable = Download.getDrawableFromUrl(url,type);
				imageCache.put(url,new SoftReference<Drawable>(drawable));
				Message msg = handler.obtainMessage(0,drawable);
				handler.sendMessage(msg);
			}
		}.start();
		return null;
	}
	
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl);
	}
}
