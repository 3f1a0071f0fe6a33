package com.Renrivo.android.slitte.events;

/**
 * Asks the activity in front to show a message as a crouton.
 */
public class OnShowNotificationEvent {
	private final String m_strMessage;

	public OnShowNotificationEvent(String _strMessage) {
		m_strMessage = _strMessage;
	}

	public String getMessage() {
		return m_strMessage;
	}
}
