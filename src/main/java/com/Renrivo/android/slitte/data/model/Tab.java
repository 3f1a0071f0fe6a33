package com.Renrivo.android.slitte.data.model;

/**
 * A named page with an icon; BlackCardWebViewActivity tags its web view with one.
 */
public class Tab {
	private final String m_strName;
	private final String m_strTitle;
	private String m_strIcon;

	public Tab(String _strName, String _strTitle) {
		m_strName = _strName;
		m_strTitle = _strTitle;
	}

	/**
	 * @param _strIcon the name of the tab's icon
	 */
	public void setIcon(String _strIcon) {
		m_strIcon = _strIcon;
	}
}
