package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stands in for the support library's popup menu in its shortened form: a its menu, b its window
 * (a() shows it at the anchor, d() closes it), c told when it closes, d told of the item tapped.
 * The window is a platform PopupWindow of the given style listing the menu's visible items.
 */
public class au {

	public final Menu a;
	public final Window b;
	public PopupWindow.OnDismissListener c;
	public MenuItem.OnMenuItemClickListener d;

	public au(Context context, View anchor, int gravity, int style) {
		a = new PopupMenu(context, anchor).getMenu();
		b = new Window(context, anchor, gravity, style);
	}

	/** The popup window of the menu. */
	public final class Window {

		private final View anchor;
		private final int gravity;
		private final PopupWindow popup;

		Window(Context context, View anchor, int gravity, int style) {
			this.anchor = anchor;
			this.gravity = gravity;
			popup = new PopupWindow(context, null, 0, style);
			popup.setFocusable(true);
			popup.setOnDismissListener(() -> {
				if (c != null) {
					c.onDismiss();
				}
			});
		}

		public void a() {
			LinearLayout list = new LinearLayout(anchor.getContext());
			list.setOrientation(LinearLayout.VERTICAL);
			int padding = Math.round(16 * anchor.getResources().getDisplayMetrics().density);
			for (int i = 0; i < au.this.a.size(); i++) {
				MenuItem item = au.this.a.getItem(i);
				if (!item.isVisible()) {
					continue;
				}
				TextView row = new TextView(anchor.getContext());
				row.setText(item.getTitle());
				row.setPadding(padding, padding, padding * 2, padding);
				row.setOnClickListener(view -> {
					if (d != null) {
						d.onMenuItemClick(item);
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

		public void d() {
			popup.dismiss();
		}
	}
}
