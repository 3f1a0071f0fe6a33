package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.Renrivo.android.slitte.utils.ViewUtils;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

/**
 * An {@link ExpandableListView} whose groups can open and shut with their children's height
 * animated. A group's state changes at once on expand and at the end of the animation on collapse.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private AnimatedExpandableListAdapter m_adapter = null;

    public AnimatedExpandableListView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter _adapter) {
        super.setAdapter(_adapter);
        m_adapter = _adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) _adapter : null;
    }

    /**
     * Expands the group; its child grows when the list shows it next. The callback runs at the
     * end of the animation, or at once when the group is out of sight.
     */
    public boolean expandGroupWithAnimation(int _group, ICallback _callback) {
        int position = getFlatListPosition(getPackedPositionForGroup(_group));
        if (m_adapter != null && position >= getFirstVisiblePosition() && position < getLastVisiblePosition()) {
            m_adapter.m_pendingExpands.put(_group, _callback);
        } else if (_callback != null) {
            _callback.callback();
        }
        return expandGroup(_group);
    }

    /**
     * Shrinks the group's visible child, then collapses the group and calls back.
     */
    public boolean collapseGroupWithAnimation(final int _group, final ICallback _callback) {
        int position = getFlatListPosition(getPackedPositionForChild(_group, 0));
        final View child = position >= getFirstVisiblePosition() && position <= getLastVisiblePosition()
                ? getChildAt(position - getFirstVisiblePosition()) : null;
        if (child == null) {
            boolean collapsed = collapseGroup(_group);
            if (_callback != null) {
                _callback.callback();
            }
            return collapsed;
        }
        ViewUtils.collapse(child, new ICallback() {
            @Override
            public void callback() {
                collapseGroup(_group);
                child.setVisibility(View.VISIBLE);
                if (_callback != null) {
                    _callback.callback();
                }
            }
        });
        return true;
    }

    /**
     * Adapter for {@link AnimatedExpandableListView}: supplies the real children, which the list
     * animates.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final SparseArray<ICallback> m_pendingExpands = new SparseArray<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View child = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            int index = m_pendingExpands.indexOfKey(groupPosition);
            if (index >= 0 && child != null) {
                ICallback callback = m_pendingExpands.valueAt(index);
                m_pendingExpands.removeAt(index);
                ViewUtils.expand(child, callback);
            }
            return child;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
