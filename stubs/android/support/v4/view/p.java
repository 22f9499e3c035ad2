package android.support.v4.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** Stands in for the support library's view helper in its shortened form: l(view) animates a view, whose c(y) moves it to translation y. */
public final class p {

	private p() {
	}

	public static Animator l(View view) {
		return new Animator(view.animate());
	}

	public static final class Animator {
		private final ViewPropertyAnimator animator;

		Animator(ViewPropertyAnimator animator) {
			this.animator = animator;
		}

		public Animator c(float translationY) {
			animator.translationY(translationY);
			return this;
		}
	}
}
