/*
 * Describes one image by pixel width, pixel height and URL, parsed from a server JSON object by
 * parsePhotoUriInfo. It is carried across components either as a Parcelable or through Java
 * serialization. The Parcel write and read sides share a fixed order of width, height, then URL.
 */
package com.lorretix.ask.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUriInfo implements Parcelable, Serializable{
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is a contract with the Parcel constructor: two ints, then the string.
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(photoUrl);
	}
	
	public static final Parcelable.Creator<PhotoUriInfo> CREATOR = new Creator<PhotoUriInfo>() {
		
		@Override public PhotoUriInfo[]newArray(int size) {
			return new PhotoUriInfo[size];
		}
		
		@Override public PhotoUriInfo createFromParcel(Parcel source) {
			PhotoUriInfo photo = new PhotoUriInfo(source);
			return photo;
		}
	};
	
	public PhotoUriInfo(Parcel source) {
		width = source.readInt();
		height = source.readInt();
		photoUrl = source.readString();
	}
	
	public PhotoUriInfo() {
	}

	private static final long serialVersionUID = -6046276914121453621L;

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String PHOTO_URL = "photo_url";
	
	public int width; // 图片宽度
	public int height; // 图片高度
	public String photoUrl; // 图片Url
	
	/**
	* Description: 服务器返回的图片结构包含图片宽高URL信息
	*/
	public static final PhotoUriInfo parsePhotoUriInfo(JSONObject jsonObject)
			throws JSONException {
		PhotoUriInfo photoUriInfo = new PhotoUriInfo();
		// Each key is optional: a missing width or height stays 0 and a missing photo_url stays
		// null. A present width that getInt cannot turn into an int makes it throw JSONException.
		if (jsonObject.has(WIDTH)) {
			photoUriInfo.width = jsonObject.getInt(WIDTH);
		}
		
		if (jsonObject.has(HEIGHT)) {
			photoUriInfo.height = jsonObject.getInt(HEIGHT);
		}
		
		if (jsonObject.has(PHOTO_URL)) {
			photoUriInfo.photoUrl = jsonObject.getString(PHOTO_URL);
		}
		return photoUriInfo;
	}
}
