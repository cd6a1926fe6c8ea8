package com.lorretix.ask.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds up to four sizes of one image. A size stays null when its key is missing from the JSON.
 */
public class ThumbInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 4650237197033698940L;
    public PhotoUriInfo big;
    public PhotoUriInfo middleBig;
    public PhotoUriInfo middle;

    public PhotoUriInfo smallSquare;

    public static final String BIG = "big";
    public static final String MIDDLEBIG = "middlebig";
    public static final String MIDDLE_BIG = "middle_big";
    public static final String MIDDLE = "middle";
    public static final String SMALLSQUARE = "smallsquare";
    public static final String SMALL_SQUARE = "small_square";

    public ThumbInfo() {
    }

    /**
     * Must read in the same order writeToParcel writes: big, middleBig, middle, smallSquare.
     * Reorder both or neither.
     */
    public ThumbInfo(Parcel in) {
        big = (PhotoUriInfo) in.readSerializable();
        middleBig = (PhotoUriInfo) in.readSerializable();
        middle = (PhotoUriInfo) in.readSerializable();
        smallSquare = (PhotoUriInfo) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(big);
        dest.writeSerializable(middleBig);
        dest.writeSerializable(middle);
        dest.writeSerializable(smallSquare);
    }

    public static final Parcelable.Creator<ThumbInfo> CREATOR = new Creator<ThumbInfo>() {

        @Override
        public ThumbInfo[] newArray(int size) {
            return new ThumbInfo[size];
        }

        @Override
        public ThumbInfo createFromParcel(Parcel source) {
            return new ThumbInfo(source);
        }
    };

    /**
     * A missing key leaves that size null. A key whose value is not an object throws
     * JSONException.
     */
    public final static ThumbInfo parseThumbInfo(JSONObject json) throws JSONException {
        ThumbInfo thumb = new ThumbInfo();
        if (json.has(BIG)) {
            thumb.big = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(BIG));
        }
        if (json.has(MIDDLE_BIG)) {
            thumb.middleBig = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(MIDDLE_BIG));
        }

        // Read after "middle_big", so "middlebig" wins when the server sends both spellings.
        if (json.has(MIDDLEBIG)) {
            thumb.middleBig = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(MIDDLEBIG));
        }

        if (json.has(MIDDLE)) {
            thumb.middle = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(MIDDLE));
        }

        if (json.has(SMALL_SQUARE)) {
            thumb.smallSquare = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(SMALL_SQUARE));
        }
        // Read after "small_square", so "smallsquare" wins when both spellings are present.
        if (json.has(SMALLSQUARE)) {
            thumb.smallSquare = PhotoUriInfo.parsePhotoUriInfo(json.getJSONObject(SMALLSQUARE));
        }

        return thumb;
    }
}
