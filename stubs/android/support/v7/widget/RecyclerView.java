package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the support library's RecyclerView: its Adapter, ViewHolder, ItemDecoration (drawn
 * under the rows), LayoutParams and State, item decorations and scrolling to a row. On every
 * change it makes and binds one row per item, which its LinearLayoutManager lays out in a column.
 */
public class RecyclerView extends ViewGroup {

	public abstract static class Adapter<VH extends ViewHolder> {
		/** The views the adapter is shown in. */
		final List<RecyclerView> views = new ArrayList<>();

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		/** Rebuilds the views the adapter is shown in. */
		public final void notifyDataSetChanged() {
			for (RecyclerView view : views) {
				view.rebuild();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int position = -1;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			return position;
		}
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}
	}

	public static class LayoutParams extends MarginLayoutParams {
		ViewHolder viewHolder;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public int getViewAdapterPosition() {
			return viewHolder.getAdapterPosition();
		}
	}

	public static class State {
	}

	private Adapter adapter;
	private LinearLayoutManager layoutManager;
	private final List<ItemDecoration> decorations = new ArrayList<>();
	private final State state = new State();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setLayoutManager(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		requestLayout();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.views.remove(this);
		}
		this.adapter = adapter;
		adapter.views.add(this);
		rebuild();
	}

	/** Rows here are rebuilt on each change anyway, so a fixed size changes nothing. */
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void addItemDecoration(ItemDecoration decoration) {
		decorations.add(decoration);
		invalidate();
	}

	public void scrollToPosition(int position) {
		scrollTo(0, position < getChildCount() ? getChildAt(position).getTop() - getPaddingTop() : 0);
	}

	void rebuild() {
		removeAllViews();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
			holder.position = i;
			LayoutParams params = holder.itemView.getLayoutParams() instanceof LayoutParams ? (LayoutParams) holder.itemView.getLayoutParams() : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.viewHolder = holder;
			adapter.onBindViewHolder(holder, i);
			addView(holder.itemView, params);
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
		for (ItemDecoration decoration : decorations) {
			decoration.onDraw(canvas, this, state);
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	void setDimension(int width, int height) {
		setMeasuredDimension(width, height);
	}
}
