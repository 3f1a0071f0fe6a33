/*
 * Carries an event's start time and URL between components as a Parcelable: writeToParcel flattens
 * the two fields and CREATOR rebuilds an Event by reading them back in the same order.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event, passed to WebDetailActivity as a Parcelable.
 */
public class Event implements Parcelable {
	private final int m_iStartTime;
	private final String m_strURL;

	/**
	 * @param _iStartTime unix seconds
	 */
	public Event(int _iStartTime, String _strURL) {
		m_iStartTime = _iStartTime;
		m_strURL = _strURL;
	}

	/**
	 * The start time in unix seconds.
	 */
	public int getStartTimeInt() {
		return m_iStartTime;
	}

	public String getURL() {
		return m_strURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _dest, int _flags) {
		_dest.writeInt(m_iStartTime);
		_dest.writeString(m_strURL);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel _source) {
			// Reads the int before the string, matching the write order in writeToParcel; swapping
			// either side would read the wrong bytes.
			return new Event(_source.readInt(), _source.readString());
		}

		@Override
		public Event[] newArray(int _size) {
			return new Event[_size];
		}
	};
}
