package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stands in for the support library's PopupMenu: its menu, shown at the anchor in a platform
 * PopupWindow of the given style that lists the menu's visible items, with the listeners told of
 * the item tapped and of the closing.
 */
public class PopupMenu {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public interface OnDismissListener {
		void onDismiss(PopupMenu menu);
	}

	private final Menu menu;
	private final View anchor;
	private final int gravity;
	private final PopupWindow popup;
	private OnMenuItemClickListener menuItemClickListener;
	private OnDismissListener dismissListener;

	public PopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
		menu = new android.widget.PopupMenu(context, anchor).getMenu();
		this.anchor = anchor;
		this.gravity = gravity;
		popup = new PopupWindow(context, null, popupStyleAttr, popupStyleRes);
		popup.setFocusable(true);
		popup.setOnDismissListener(() -> {
			if (dismissListener != null) {
				dismissListener.onDismiss(this);
			}
		});
	}

	public Menu getMenu() {
		return menu;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show() {
		LinearLayout list = new LinearLayout(anchor.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		int padding = Math.round(16 * anchor.getResources().getDisplayMetrics().density);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible()) {
				continue;
			}
			TextView row = new TextView(anchor.getContext());
			row.setText(item.getTitle());
			row.setPadding(padding, padding, padding * 2, padding);
			row.setOnClickListener(view -> {
				if (menuItemClickListener != null) {
					menuItemClickListener.onMenuItemClick(item);
				}
				popup.dismiss();
			});
			list.addView(row);
		}
		popup.setContentView(list);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAsDropDown(anchor, 0, 0, gravity);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
