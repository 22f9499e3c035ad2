package android.support.design.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stands in for the support library's BottomSheetBehavior in the shortened form the app calls
 * it: e the state (1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden), c whether it may
 * be hidden, d_3 whether a drag down skips the collapsed state, j the callback, a() and b(px)
 * the peek height, c(state) moves the sheet, b(view) the behaviour of a CoordinatorLayout child
 * (attached when it has none, as the layouts here name none). The sheet sits at the bottom of its
 * CoordinatorLayout; collapsed it shows its peek height, expanded all of it, hidden none. A
 * vertical drag that a(parent, child, event) claims moves it and settles it by its direction.
 */
public class BottomSheetBehavior<V extends View> {

	public abstract static class a_2 {
		public abstract void a(View bottomSheet, float slideOffset);

		public abstract void a(View bottomSheet, int newState);
	}

	public int e = 4;
	public boolean c;
	public boolean d_3;
	public a_2 j;
	private int peekHeight;
	private View view;
	private float downY;
	private float lastY;
	private boolean inside;

	@SuppressWarnings("unchecked")
	public static <V extends View> BottomSheetBehavior<V> b(V view) {
		CoordinatorLayout.e params = (CoordinatorLayout.e) view.getLayoutParams();
		if (params.behavior == null) {
			params.a(new BottomSheetBehavior<V>());
		}
		return (BottomSheetBehavior<V>) params.behavior;
	}

	public final int a() {
		return peekHeight;
	}

	public final void b(int peekHeight) {
		this.peekHeight = peekHeight;
		if (view != null && e == 4) {
			view.setTranslationY(collapsedY());
		}
	}

	/** Before the sheet is laid out the state is only kept, as the library does. */
	public final void c(int state) {
		if (state == e) {
			return;
		}
		e = state;
		if (view != null) {
			view.setTranslationY(state == 3 ? 0 : state == 5 ? view.getHeight() : collapsedY());
			if (j != null) {
				j.a(view, slideOffset());
				j.a(view, state);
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
		child.setTranslationY(e == 3 ? 0 : e == 5 ? child.getHeight() : e == 4 ? collapsedY() : child.getTranslationY());
	}

	/** Claims a vertical drag that starts on the visible sheet. */
	public boolean a(CoordinatorLayout parent, View child, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = lastY = event.getY();
			inside = event.getY() >= child.getTop() + child.getTranslationY();
			return false;
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && inside && Math.abs(event.getY() - downY) > 16;
	}

	void drag(View child, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (e != 1 && j != null) {
				j.a(child, 1);
			}
			e = 1;
			child.setTranslationY(Math.max(0, Math.min(child.getHeight(), child.getTranslationY() + event.getY() - lastY)));
			lastY = event.getY();
			if (j != null) {
				j.a(child, slideOffset());
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			boolean down = event.getY() > downY;
			c(!down ? 3 : c && (d_3 || child.getTranslationY() > collapsedY()) ? 5 : 4);
		}
	}
}
