/*
 * Sets the map's status view to GONE when an animation ends. updateStatusText attaches it to the
 * status bar's hide animation, so the bar leaves the layout only after that animation has played.
 */
package com.velvolio.location;

import android.view.View;
import android.view.animation.Animation;

final class HideAfterAnimationListener implements Animation.AnimationListener
{
    final LiveLocationMapBase map;

    HideAfterAnimationListener(LiveLocationMapBase map) {
        this.map = map;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        map.statusView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
