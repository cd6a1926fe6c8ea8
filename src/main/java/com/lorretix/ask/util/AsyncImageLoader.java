/*
 * Finds an image in three tiers: a map of soft references keyed by URL, then a cache file named by
 * the URL's MD5 or a given name, then a download on a new thread. The first two tiers return the
 * Drawable directly. The download path returns null and later hands its result, possibly null, to
 * the ImageCallback through a Handler.
 */
package com.lorretix.ask.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	private static final String TAG = AsyncImageLoader.class.getSimpleName();

	/**
	 * Synchronized because download threads write to it while the caller's thread reads it. Soft
	 * references let the system reclaim drawables when memory is low.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	public Drawable loadDrawable(final String imageUrl,final Context context,final boolean isSaveIcon, final ImageCallback callback) {
		
		return loadDrawable(imageUrl,Md5Util.md5(imageUrl),context,isSaveIcon,callback);
	}
	
	public Drawable loadDrawable(final String imageUrl,final String  savePhotoName,final Context context,final boolean isSaveIcon, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
			// A cleared reference is dropped, so the image is read or downloaded again.
			imageCache.remove(imageUrl);
		}
		
		if (FolderOper.isExistSdcard(context)) {
			File file = new File(AskConstants.STORAGE_PATH+"/lorretix/ask/cache/"+savePhotoName);
			if (file != null && file.exists()) {
				Drawable rDrawable = null;
				try {
					Bitmap tempPhotoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (tempPhotoBitmap != null) {
						rDrawable =  new BitmapDrawable(tempPhotoBitmap);
					}
				} catch (Exception e) {
					LorretixLog.e(TAG, "loadDrawable e["+e+"]");
				}
				// A file hit returns at once, without the callback and without filling the memory
				// cache; a file that does not decode is downloaded again.
				if (rDrawable != null) {
					return rDrawable;
				}
			}
		}
		
		// Created on the calling thread, which must have a Looper (the main thread, for example).
		// The callback runs on that thread, not on the download thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// Downloads in progress are not recorded, so repeated calls for one URL before the first
		// finishes each start a thread.
		if(!imageCache.containsKey(imageUrl)){

			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl,savePhotoName,context,isSaveIcon);
					// A failed load is not cached, so a later call tries that URL again.
					if (drawable != null) {
						imageCache.put(imageUrl,new SoftReference<Drawable>(drawable));
					}
					// Sent even when the drawable is null, so the callback also reports failed
					// loads.
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}.start();
	
		}
		return null;
	}
	
	/**
	 * Derives the same file name as the matching loadDrawable overload, so a later file lookup
	 * finds the saved image.
	 */
	protected Drawable loadImageFromUrl(String imageUrl,Context context,boolean isSaveIcon) {
		return loadImageFromUrl(imageUrl,Md5Util.md5(imageUrl),context,isSaveIcon);
	}

	
	protected Drawable loadImageFromUrl(String imageUrl,String savePhotoName,Context context,boolean isSaveIcon) {
		Drawable drawable = null;
		try {
			// The text "null" and the empty string both count as no image.
			if(imageUrl.equals("null") || imageUrl.equals("")){//没有图片地址时不加载
				return null;
			}
			URL m = new URL(imageUrl);
			HttpURLConnection httpcon = (HttpURLConnection) m.openConnection(); 
			// Only the connect phase is limited, to 20 s.
			httpcon.setConnectTimeout(20*1000); 

			InputStream in = httpcon.getInputStream();
			try {
				drawable = Drawable.createFromStream(in, "src");
			} finally {
				in.close();
				httpcon.disconnect();
			}
			if (drawable != null) {
				if (isSaveIcon && FolderOper.isExistSdcard(context)) {
					try{
						
						FolderOper.createSDCardDir("/lorretix/ask/cache/");
					}catch(Exception e){
						e.printStackTrace();
					}
					File file = new File(AskConstants.STORAGE_PATH+"/lorretix/ask/cache/"+savePhotoName);
					// Assumes a BitmapDrawable. Any exception while saving is caught below, which
					// deletes the file.
					BitmapDrawable temp = (BitmapDrawable)drawable;
					Bitmap bitMap = temp.getBitmap();

					BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);


					bos.flush();
					bos.close();

				}
			}
		} catch (Exception e) {
			File file = new File(AskConstants.STORAGE_PATH+"/lorretix/ask/cache/"+savePhotoName);
			if(file.exists()){
				file.delete();
			}
			// A download that failed has no drawable; one whose cache file failed is still shown.
			e.printStackTrace();
		}
		return drawable;
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
