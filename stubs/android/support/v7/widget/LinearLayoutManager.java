package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the support library's LinearLayoutManager: lays the rows of its RecyclerView out
 * in one column, each as wide as the list.
 */
public class LinearLayoutManager {

	public LinearLayoutManager(Context context) {
	}

	void measure(RecyclerView parent, int widthSpec, int heightSpec) {
		int width = View.MeasureSpec.getSize(widthSpec);
		int childWidth = View.MeasureSpec.makeMeasureSpec(Math.max(0, width - parent.getPaddingLeft() - parent.getPaddingRight()), View.MeasureSpec.EXACTLY);
		int height = parent.getPaddingTop() + parent.getPaddingBottom();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int h = child.getLayoutParams().height;
			child.measure(childWidth, h >= 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
		}
		parent.setDimension(View.resolveSize(width, widthSpec), View.resolveSize(height, heightSpec));
	}

	void layout(RecyclerView parent) {
		int top = parent.getPaddingTop();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			top += params.topMargin;
			child.layout(parent.getPaddingLeft(), top, parent.getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight() + params.bottomMargin;
		}
	}
}
