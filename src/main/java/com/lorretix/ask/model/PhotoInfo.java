/*
 * Holds a photo's numeric identifier and its thumbnail details, built from JSON by parsePhotoInfo
 * and passed between components as a Parcelable or Serializable. writeToParcel and the Parcel
 * constructor must move the same fields in the same order: the int id first, then the thumbnail as
 * a serialized object.
 */
package com.lorretix.ask.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo implements Parcelable, Serializable{

	@Override
	public int describeContents() {
		return 0;
	}

	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photoInfoId);
		dest.writeSerializable(thumbInfo);
	}
	
	public static final Parcelable.Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
		
		@Override public PhotoInfo[]newArray(int size) {
			return new PhotoInfo[size];
		}
		
		@Override public PhotoInfo createFromParcel(Parcel source) {
			PhotoInfo photoInfo = new PhotoInfo(source);
			return photoInfo;
		}
	};
	
	public PhotoInfo(Parcel source) {
		// Reads must mirror writeToParcel's order, int first; swapping the two reads would misread
		// the parcel's contents.
		photoInfoId = source.readInt();
		thumbInfo = (ThumbInfo)source.readSerializable();
	}

	
	public PhotoInfo() {
	}

	private static final long serialVersionUID = -4688722289572172735L;

	public static final String PHOTO_ID = "photo_id";
	public static final String THUMB_INFO = "thumb_info";
	
	public int photoInfoId; //图片离散编号
	public ThumbInfo thumbInfo; //图片缩略图信息
	
	
	
	/**
	* Description: 服务器返回的图片结构包含图片缩略图以及图片编号的信息
	 */
	public static final PhotoInfo parsePhotoInfo(JSONObject jsonObject) throws JSONException {
		PhotoInfo photoInfo = new PhotoInfo();
		if(jsonObject.has(PHOTO_ID)){
			photoInfo.photoInfoId = jsonObject.getInt(PHOTO_ID);
		}
		if(jsonObject.has(THUMB_INFO)){
			// The nested thumb_info object goes to ThumbInfo.parseThumbInfo. If that key is
			// absent, thumbInfo stays null, and if photo_id is missing, photoInfoId stays 0.
			photoInfo.thumbInfo = ThumbInfo.parseThumbInfo(jsonObject.getJSONObject(THUMB_INFO));
		}
		return photoInfo;
	}
}
