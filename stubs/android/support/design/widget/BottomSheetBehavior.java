package android.support.design.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stands in for the support library's BottomSheetBehavior: its state, whether it may be hidden,
 * whether a drag down skips the collapsed state, its callback, its peek height, and from(view) the
 * behaviour of a CoordinatorLayout child (attached when it has none, as the layouts here name
 * none). The sheet sits at the bottom of its CoordinatorLayout; collapsed it shows its peek
 * height, expanded all of it, hidden none. A vertical drag that onInterceptTouchEvent claims moves
 * it and settles it by its direction.
 */
public class BottomSheetBehavior<V extends View> {

	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;
	public static final int STATE_EXPANDED = 3;
	public static final int STATE_COLLAPSED = 4;
	public static final int STATE_HIDDEN = 5;

	public abstract static class BottomSheetCallback {
		public abstract void onStateChanged(View bottomSheet, int newState);

		public abstract void onSlide(View bottomSheet, float slideOffset);
	}

	private int state = STATE_COLLAPSED;
	private boolean hideable;
	private boolean skipCollapsed;
	private BottomSheetCallback callback;
	private int peekHeight;
	private View view;
	private float downY;
	private float lastY;
	private boolean inside;

	@SuppressWarnings("unchecked")
	public static <V extends View> BottomSheetBehavior<V> from(V view) {
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
		if (params.behavior == null) {
			params.setBehavior(new BottomSheetBehavior<V>());
		}
		return (BottomSheetBehavior<V>) params.behavior;
	}

	public final int getPeekHeight() {
		return peekHeight;
	}

	public final void setPeekHeight(int peekHeight) {
		this.peekHeight = peekHeight;
		if (view != null && state == STATE_COLLAPSED) {
			view.setTranslationY(collapsedY());
		}
	}

	public final int getState() {
		return state;
	}

	public void setHideable(boolean hideable) {
		this.hideable = hideable;
	}

	public void setSkipCollapsed(boolean skipCollapsed) {
		this.skipCollapsed = skipCollapsed;
	}

	public void setBottomSheetCallback(BottomSheetCallback callback) {
		this.callback = callback;
	}

	/** Before the sheet is laid out the state is only kept, as the library does. */
	public final void setState(int state) {
		if (state == this.state) {
			return;
		}
		this.state = state;
		if (view != null) {
			view.setTranslationY(state == STATE_EXPANDED ? 0 : state == STATE_HIDDEN ? view.getHeight() : collapsedY());
			if (callback != null) {
				callback.onSlide(view, slideOffset());
				callback.onStateChanged(view, state);
			}
		}
	}

	private float collapsedY() {
		return Math.max(0, view.getHeight() - peekHeight);
	}

	/** 1 expanded, 0 collapsed, -1 hidden, in between while dragged. */
	private float slideOffset() {
		float y = view.getTranslationY();
		float collapsed = collapsedY();
		return y <= collapsed ? (collapsed - y) / collapsed : (collapsed - y) / (view.getHeight() - collapsed);
	}

	void place(View child) {
		view = child;
		child.setTranslationY(state == STATE_EXPANDED ? 0 : state == STATE_HIDDEN ? child.getHeight() : state == STATE_COLLAPSED ? collapsedY() : child.getTranslationY());
	}

	/** Claims a vertical drag that starts on the visible sheet. */
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = lastY = event.getY();
			inside = event.getY() >= child.getTop() + child.getTranslationY();
			return false;
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && inside && Math.abs(event.getY() - downY) > 16;
	}

	void drag(View child, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (state != STATE_DRAGGING && callback != null) {
				callback.onStateChanged(child, STATE_DRAGGING);
			}
			state = STATE_DRAGGING;
			child.setTranslationY(Math.max(0, Math.min(child.getHeight(), child.getTranslationY() + event.getY() - lastY)));
			lastY = event.getY();
			if (callback != null) {
				callback.onSlide(child, slideOffset());
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			boolean down = event.getY() > downY;
			setState(!down ? STATE_EXPANDED : hideable && (skipCollapsed || child.getTranslationY() > collapsedY()) ? STATE_HIDDEN : STATE_COLLAPSED);
		}
	}
}
