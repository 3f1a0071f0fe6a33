/*
 * Carries a selected tab string and URL parameters as an event payload; all fields are set only in
 * the constructors and read back through getters.
 */
package com.Renrivo.android.slitte.events;

public class OnSelectTapEvent {
	private final String m_strSelectedTabString;
	private final String m_strUrlParams;
	/**
	 * Stays true when the two-argument constructor is used; only the three-argument constructor
	 * can set it to false.
	 */
	private boolean m_forceClose = true;

	public OnSelectTapEvent(String _strTab, String _strUrlParams) {
		m_strSelectedTabString = _strTab;
		m_strUrlParams = _strUrlParams;
	}

	public OnSelectTapEvent(String _strTab, String _strUrlParams, boolean _forceClose) {
		m_strSelectedTabString = _strTab;
		m_strUrlParams = _strUrlParams;
		m_forceClose = _forceClose;
	}
	
	public String getSelectedTabString() {
		return m_strSelectedTabString;
	}

	public String getUrlParams() {
		return m_strUrlParams;
	}
	
	public boolean isForceClose(){
		return m_forceClose;
	}

}
