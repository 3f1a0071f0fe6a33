package com.Renrivo.android.slitte.data.model;

/**
 * Card id and password that the user typed to assign a card.
 */
public class TobitCardAssign {

    private final String m_cardID;
    private final String m_password;

    public TobitCardAssign(String _cardID, String _password) {
        m_cardID = _cardID;
        m_password = _password;
    }

    public String getCardID() {
        return m_cardID;
    }

    public String getPassword() {
        return m_password;
    }
}
