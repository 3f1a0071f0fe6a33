/*
 * Carries a news item's type, creation time and URL between components as a Parcelable:
 * writeToParcel writes the three fields in order and CREATOR reads them back in that same order to
 * build a new News.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item, passed to WebDetailActivity as a Parcelable.
 */
public class News implements Parcelable {
	private final int m_iType;
	private final long m_lCreationTimestamp;
	private final String m_strUrl;

	/**
	 * @param _lCreationTimestamp unix seconds
	 */
	public News(int _iType, long _lCreationTimestamp, String _strUrl) {
		m_iType = _iType;
		m_lCreationTimestamp = _lCreationTimestamp;
		m_strUrl = _strUrl;
	}

	public int getType() {
		return m_iType;
	}

	/**
	 * The creation time in unix seconds.
	 */
	public long getCreationTimestamp() {
		return m_lCreationTimestamp;
	}

	public String getUrl() {
		return m_strUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _dest, int _flags) {
		_dest.writeInt(m_iType);
		_dest.writeLong(m_lCreationTimestamp);
		_dest.writeString(m_strUrl);
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel _source) {
			// The argument order is int, long, string, the same as in writeToParcel; a Parcel
			// holds no field names, so any change must be made in both places.
			return new News(_source.readInt(), _source.readLong(), _source.readString());
		}

		@Override
		public News[] newArray(int _size) {
			return new News[_size];
		}
	};
}
