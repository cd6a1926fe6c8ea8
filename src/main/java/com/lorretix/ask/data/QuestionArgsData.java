/*
 * Carries question-list request arguments between screens as a Parcelable. Parcel reads are
 * positional, so writeToParcel and the private Parcel constructor must handle the seven strings
 * and the int in the same order. CREATOR is the entry point Android uses to rebuild the object. A
 * new field has to go at the same position in both methods.
 */
package com.lorretix.ask.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 问题列表的请求参数，通过Intent的"questionArgs"传给列表页.
 * index is the tab index compared with the broadcast "index" extra. Every String may be null.
 */
public class QuestionArgsData implements Parcelable {

	private String catId; // 分类ID
	private String subCatId; // 子分类ID
	private String status; // 问题状态，如"open"、"closed"
	private String pos; // 位置
	private String filter; // 列表过滤条件
	/**
	 * offset and length are kept as strings and are never range-checked here.
	 */
	private String offset;
	private String length;
	private int index; // 标签索引

	/**
	 * Leaves every String null and index 0 until the setters run.
	 */
	public QuestionArgsData() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them.
	 */
	private QuestionArgsData(Parcel source) {
		catId = source.readString();
		subCatId = source.readString();
		status = source.readString();
		pos = source.readString();
		filter = source.readString();
		offset = source.readString();
		length = source.readString();
		// The int is read last because it was written last; reading in any other order would shift
		// every later field.
		index = source.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString keeps null, so a null field comes back null.
		dest.writeString(catId);
		dest.writeString(subCatId);
		dest.writeString(status);
		dest.writeString(pos);
		dest.writeString(filter);
		dest.writeString(offset);
		dest.writeString(length);
		dest.writeInt(index);
	}

	/**
	 * Android unparcels the type through a public static field with exactly this name; newArray
	 * serves typed array unparceling.
	 */
	public static final Parcelable.Creator<QuestionArgsData> CREATOR = new Creator<QuestionArgsData>() {

		@Override
		public QuestionArgsData[] newArray(int size) {
			return new QuestionArgsData[size];
		}

		@Override
		public QuestionArgsData createFromParcel(Parcel source) {
			return new QuestionArgsData(source);
		}
	};

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getSubCatId() {
		return subCatId;
	}

	public void setSubCatId(String subCatId) {
		this.subCatId = subCatId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
