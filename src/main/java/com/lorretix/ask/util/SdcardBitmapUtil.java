package com.lorretix.ask.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * sdcard图片处理工具类
 */
public class SdcardBitmapUtil {



	/**
	 * 按需压缩图片
	 * @param path 原图片路径
	 * @return 压缩后图片路径，不需要压缩或压缩失败时返回原路径
	 */
	public static  String getCompressPhotoPath(String path){

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the dimensions.
		opt.inJustDecodeBounds=true;
		Bitmap bm;
		BufferedOutputStream bos = null;
		String tmpPath = path;
		try {
			FileInputStream fis = new FileInputStream(new File(path));
			bm = BitmapFactory.decodeStream(fis, null, opt);
			fis.close();
			// 只读取尺寸时不会返回图片
			if (bm != null) {
				bm.recycle();
			}
			// If the longer side is over 800, s is the longer side divided by 1280, at least 1. A
			// side of 3000 gives 2; a side of 2000 gives 1, so the path comes back unchanged.
			int s =1;
			if(opt.outHeight>opt.outWidth){
				if(opt.outHeight>800){
					s = Math.max(1, (int)(opt.outHeight/1280.0f));
				}

			}else{
				if(opt.outWidth>800){
					s = Math.max(1, (int)(opt.outWidth/1280.0f));
				}
			}
			if(s!=1){

				// 采样率取偶数
				if (s%2!=0){
					// Odd factors drop by one, e.g. 3 becomes 2; s is already at least 2 here.
					s=s-1;
				}
				opt = new BitmapFactory.Options();
				opt.inSampleSize=s;
				opt.inJustDecodeBounds=false;
				fis = new FileInputStream(new File(path));
				Bitmap cBitmap = BitmapFactory.decodeStream(fis, null, opt);
				fis.close();
				File f = new File(AskConstants.STORAGE_PATH+"/lorretix/ask/cache/"+"temp.jpg");
				if (!f.exists()){
					f.mkdirs();
				}

				// The name is time-stamped to the millisecond, so each call writes a new file.
				tmpPath = AskConstants.STORAGE_PATH+"/lorretix/ask/cache/"+ System.currentTimeMillis()+".jpg";
				File file = new File(tmpPath);
				bos=new BufferedOutputStream(new FileOutputStream(file));
				// Re-encoded as JPEG at quality 80.
				cBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				cBitmap.recycle();
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Falls back to the original path if the output cannot be flushed or closed.
					tmpPath = path;
				}
			}
		} catch (Exception e) {
			// Any failure returns the original path, and a partly written file is removed.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ignored) {
				}
				new File(tmpPath).delete();
			}
			tmpPath = path;
			e.printStackTrace();
		}
		return tmpPath;

	}


}
