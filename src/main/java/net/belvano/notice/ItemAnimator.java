package net.belvano.notice;

import android.view.View;

/**
 * Entrance animation for list rows: each row fades in and slides up, staggered by its position.
 */
public class ItemAnimator {
    // 행마다 늦춰지는 시작 시간(ms)
    private static final long STAGGER_DELAY = 100;
    private static final float START_OFFSET = 200f;

    /**
     * A position of -1 plays the animation at once, without a delay.
     */
    public static void animate(View view, int position, int duration) {
        long delay = (position < 0) ? 0 : position * STAGGER_DELAY;

        view.setTranslationY(START_OFFSET);
        view.setAlpha(0f);
        view.animate()
                .translationY(0f)
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(duration)
                .start();
    }
}
