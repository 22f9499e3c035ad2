package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the support library's RecyclerView in the shortened form the app calls it:
 * adapter a_2 (a() item count, a(position) view type, a(parent, type) a new holder, a(holder,
 * position) binds it, a_5.b() tells of changed data), holder u (a_5 its row, c() its position),
 * decoration h (a(canvas, parent, state) draws under the rows), layout params j (c the holder),
 * state s; a(decoration) adds a decoration and a(position) scrolls to a row. On every change it
 * makes and binds one row per item, which its LinearLayoutManager lays out in a column.
 */
public class RecyclerView extends ViewGroup {

	public abstract static class a_2 {
		public final b a_5 = new b();

		public abstract int a();

		public int a(int position) {
			return 0;
		}

		public abstract u a(ViewGroup parent, int viewType);

		public abstract void a(u holder, int position);
	}

	/** The views an adapter is shown in; b() rebuilds them from the adapter. */
	public static final class b {
		final List<RecyclerView> views = new ArrayList<>();

		public void b() {
			for (RecyclerView view : views) {
				view.rebuild();
			}
		}
	}

	public abstract static class u {
		public final View a_5;
		int position = -1;

		public u(View itemView) {
			a_5 = itemView;
		}

		public final int c() {
			return position;
		}
	}

	public abstract static class h {
		public void a(Canvas c, RecyclerView parent, s state) {
		}
	}

	public static class j extends MarginLayoutParams {
		public u c;

		public j(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public j(int width, int height) {
			super(width, height);
		}
	}

	public static class s {
	}

	private a_2 adapter;
	private LinearLayoutManager layoutManager;
	private final List<h> decorations = new ArrayList<>();
	private final s state = new s();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setLayoutManager(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		requestLayout();
	}

	public void setAdapter(a_2 adapter) {
		if (this.adapter != null) {
			this.adapter.a_5.views.remove(this);
		}
		this.adapter = adapter;
		adapter.a_5.views.add(this);
		rebuild();
	}

	/** Rows here are rebuilt on each change anyway, so a fixed size changes nothing. */
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void a(h decoration) {
		decorations.add(decoration);
		invalidate();
	}

	public void a(int position) {
		scrollTo(0, position < getChildCount() ? getChildAt(position).getTop() - getPaddingTop() : 0);
	}

	void rebuild() {
		removeAllViews();
		for (int i = 0; i < adapter.a(); i++) {
			u holder = adapter.a(this, adapter.a(i));
			holder.position = i;
			j params = holder.a_5.getLayoutParams() instanceof j ? (j) holder.a_5.getLayoutParams() : new j(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.c = holder;
			adapter.a(holder, i);
			addView(holder.a_5, params);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (layoutManager == null) {
			setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
			return;
		}
		layoutManager.measure(this, widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutManager != null) {
			layoutManager.layout(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (h decoration : decorations) {
			decoration.a(canvas, this, state);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new j(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new j(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new j(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof j;
	}

	void setDimension(int width, int height) {
		setMeasuredDimension(width, height);
	}
}
