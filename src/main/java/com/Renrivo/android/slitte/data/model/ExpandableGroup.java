package com.Renrivo.android.slitte.data.model;

/**
 * A group of the account function list: a section header or an entry that expands, named by its
 * string resource.
 */
public class ExpandableGroup {

    private final int m_ressource;
    private final boolean m_isHeader;
    private boolean m_isExpandAnimated = false;
    private boolean m_isCollapseAnimated = false;

    public ExpandableGroup(int _ressource) {
        this(_ressource, false);
    }

    public ExpandableGroup(int _ressource, boolean _header) {
        m_ressource = _ressource;
        m_isHeader = _header;
    }

    public int getRessource() {
        return m_ressource;
    }

    public boolean isHeader() {
        return m_isHeader;
    }

    public boolean isExpandAnimated() {
        return m_isExpandAnimated;
    }

    public void setIsExpandAnimated(boolean _animated) {
        m_isExpandAnimated = _animated;
    }

    public boolean isCollapseAnimated() {
        return m_isCollapseAnimated;
    }

    public void setIsCollapseAnimated(boolean _animated) {
        m_isCollapseAnimated = _animated;
    }
}
