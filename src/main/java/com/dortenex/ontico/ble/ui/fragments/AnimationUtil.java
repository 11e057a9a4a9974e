/*
 * Slides a view vertically by its own height using a view animation. Slide-up starts one view
 * height below the view's place and ends there, and slide-down does the reverse. Each direction
 * has three overloads that pass through to the full one, defaulting to 300 ms and no listener.
 */
package com.dortenex.ontico.ble.ui.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    public static void selfSlideUpAnimation(View view) {
        selfSlideUpAnimation(view, 300);
    }

    public static void selfSlideUpAnimation(View view, long time) {
        selfSlideUpAnimation(view, time, null);
    }

    /**
     * Y runs from 1.0 times the view's own height to 0, so a 200 px tall view starts 200 px lower
     * and rises into place; X stays at 0 throughout.
     */
    public static void selfSlideUpAnimation(View view, long time, Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setAnimationListener(listener);
        translateAnimation.setDuration(time);
        // Fill-after keeps the last frame drawn once the animation ends, but the view's layout
        // position never changes, because view animations only move what is drawn.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        view.startAnimation(translateAnimation);
    }

    public static void selfSlideDownAnimation(View view) {
        selfSlideDownAnimation(view, 300, null);
    }

    public static void selfSlideDownAnimation(View view, long time) {
        selfSlideDownAnimation(view, time, null);
    }

    public static void selfSlideDownAnimation(View view, long time, Animation.AnimationListener
            listener) {
        // Mirror of the slide-up: Y goes from 0 to 1.0 height. With fill-after, the view stays
        // drawn one height lower after it ends, while its layout bounds and touch area stay where
        // they were.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setAnimationListener(listener);
        translateAnimation.setDuration(time);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        view.startAnimation(translateAnimation);
    }

}
