package com.Renrivo.android.slitte.events;

/**
 * A link to an image was tapped in a web view; the image is shown full screen instead.
 */
public class OnShowImageEvent {
	private final String m_strImageURL;

	public OnShowImageEvent(String _strImageURL) {
		m_strImageURL = _strImageURL;
	}

	public String getImageURL() {
		return m_strImageURL;
	}
}
