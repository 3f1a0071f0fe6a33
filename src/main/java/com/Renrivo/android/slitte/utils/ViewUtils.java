package com.Renrivo.android.slitte.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;

/**
 * Animates a view's height open or shut.
 */
public class ViewUtils {

    private static final long DURATION = 300;

    public static void expand(View _view) {
        expand(_view, null);
    }

    /**
     * Makes the view visible and grows it from nothing to its full height (measured at its parent's
     * width, or the screen's when it has no parent yet).
     */
    public static void expand(View _view, ICallback _callback) {
        View parent = _view.getParent() instanceof View ? (View) _view.getParent() : null;
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : _view.getResources().getDisplayMetrics().widthPixels;
        _view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        _view.setVisibility(View.VISIBLE);
        animateHeight(_view, 1, _view.getMeasuredHeight(), View.VISIBLE, _callback);
    }

    public static void collapse(View _view) {
        collapse(_view, null);
    }

    /**
     * Shrinks the view from its height to nothing, then hides it (GONE).
     */
    public static void collapse(View _view, ICallback _callback) {
        animateHeight(_view, _view.getHeight(), 1, View.GONE, _callback);
    }

    /**
     * The height goes from _from to _to (1, not 0, as 0 means "unlimited" to a list); at the end the
     * view takes _endVisibility and its height is left to the layout again.
     */
    private static void animateHeight(final View _view, int _from, int _to, final int _endVisibility,
                                      final ICallback _callback) {
        setHeight(_view, _from);
        ValueAnimator animator = ValueAnimator.ofInt(_from, _to).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator _animation) {
                setHeight(_view, (Integer) _animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator _animation) {
                _view.setVisibility(_endVisibility);
                setHeight(_view, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (_callback != null) {
                    _callback.callback();
                }
            }
        });
        animator.start();
    }

    private static void setHeight(View _view, int _height) {
        ViewGroup.LayoutParams params = _view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height);
        }
        params.height = _height;
        _view.setLayoutParams(params);
    }
}
