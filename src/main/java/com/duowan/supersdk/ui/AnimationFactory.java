/*
 * Builds Android view animations from a pluggable ICreateAni strategy, which createAnimation
 * delegates to. Each of the three strategies plays its animation forward once and then once in
 * reverse (repeat count 1, REVERSE mode), so one run takes twice the stored duration. Each
 * constructor raises a duration below its minimum up to that minimum.
 */
package com.duowan.supersdk.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {
    private ICreateAni createAni;
    public static interface ICreateAni {
        Animation createAnimation();
    }
    public AnimationFactory(ICreateAni ani) {
        this.createAni = ani;
    }
    public Animation createAnimation() {
        return createAni.createAnimation();
    }

    /**
     * Alpha goes from 1 to 1, so the view does not change and the animation only marks time. The
     * minimum is 500 ms. For example, 750 stays 750 for about 1500 ms in all, while 300 becomes
     * 500 for about 1000 ms.
     */
    public static class SdkImageKeepAnimation implements ICreateAni {
        private long aniDur = 500;

        public SdkImageKeepAnimation(long duration) {
            if (duration < 500) {
                duration = 500;
            }
            aniDur = duration;
        }

        public Animation createAnimation() {
            Animation alpha = null;
            alpha = new AlphaAnimation(1f, 1f);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(aniDur);
            alpha.setRepeatCount(1);
            alpha.setRepeatMode(Animation.REVERSE);
            return alpha;
        }
    }
    /**
     * Fades from 30% to full opacity and back. The minimum is 1000 ms. For example, 1500 is kept
     * and gives 1500 ms in each direction, 3000 ms in all.
     */
    public static class SdkFadeAnimation implements ICreateAni {
        private long aniDur = 1000;

        public SdkFadeAnimation(long duration) {
            if (duration < 1000) {
                duration = 1000;
            }
            aniDur = duration;
        }

        public Animation createAnimation() {
            Animation alpha = null;
            alpha = new AlphaAnimation(0.3f, 1.0f);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setDuration(aniDur);
            alpha.setRepeatCount(1);
            alpha.setRepeatMode(Animation.REVERSE);
            return alpha;
        }
    }

    /**
     * Grows the view to 130% about its own centre (pivot 0.5, 0.5) and shrinks it back. Durations
     * under 1000 ms are raised to 1000.
     */
    public static class SdkScaleAnimation implements ICreateAni {
        private long aniDur = 1000;

        public SdkScaleAnimation(long duration) {
            if (duration < 1000) {
                duration = 1000;
            }
            aniDur = duration;
        }

        public Animation createAnimation() {
            Animation scale = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF,
            		0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scale.setInterpolator(new DecelerateInterpolator());
            scale.setDuration(aniDur);
            scale.setRepeatCount(1);
            scale.setRepeatMode(Animation.REVERSE);
            return scale;
        }

    }
}
