package com.Renrivo.android.slitte.events;

/**
 * The load progress (0 to 100) of the page in the web view.
 */
public class OnURLProgressChanged {
	private final int m_iProgress;

	public OnURLProgressChanged(int _iProgress) {
		m_iProgress = _iProgress;
	}

	public int getProgress() {
		return m_iProgress;
	}
}
