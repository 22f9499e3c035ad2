/*
 * A FrameLayout that lets a BottomSheetBehavior stored in a child's LayoutParams place that child
 * after each layout and take over a touch gesture it claims. The support library's
 * CoordinatorLayout instead extends ViewGroup and works with any CoordinatorLayout.Behavior.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for the support library's CoordinatorLayout: a FrameLayout whose children may carry
 * a BottomSheetBehavior in their LayoutParams. After each layout the behaviours place their
 * children, and a behaviour that claims a touch (its onInterceptTouchEvent) gets the rest of the
 * gesture. It holds no anonymous classes: CoordinatorLayout$1 is a
 * resource holder of the app.
 */
public class CoordinatorLayout extends FrameLayout {

	public static class LayoutParams extends FrameLayout.LayoutParams {
		BottomSheetBehavior<?> behavior;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public void setBehavior(BottomSheetBehavior<?> behavior) {
			this.behavior = behavior;
		}
	}

	private View touchChild;

	public CoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			BottomSheetBehavior<?> behavior = ((LayoutParams) child.getLayoutParams()).behavior;
			if (behavior != null) {
				behavior.place(child);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			BottomSheetBehavior<?> behavior = ((LayoutParams) child.getLayoutParams()).behavior;
			if (behavior != null && child.getVisibility() == VISIBLE && ((BottomSheetBehavior<View>) behavior).onInterceptTouchEvent(this, child, event)) {
				touchChild = child;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchChild == null) {
			return false;
		}
		((LayoutParams) touchChild.getLayoutParams()).behavior.drag(touchChild, event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			touchChild = null;
		}
		return true;
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
		LayoutParams params = new LayoutParams(source.width, source.height);
		if (source instanceof FrameLayout.LayoutParams) {
			params.gravity = ((FrameLayout.LayoutParams) source).gravity;
		}
		return params;
	}
}
