/*
 * A popup window shown centered over a view, with an animated dismissal. On API 11 and up, dismiss
 * rotates the plus icon from 135 degrees back to 0 over 900 ms while fading the given buttons out
 * one after another. The window closes only when that rotation ends. Earlier APIs close it at
 * once.
 */
package com.telsavio.gridview.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CustomPopupWindow extends PopupWindow {

    /**
     * Shared by all instances; this class sets it to false once the closing rotation finishes.
     */
    static boolean isCurrentlyAnimating = false;

    public CustomPopupWindow(Context context) {
        super(context);
    }

    public void show(View v){
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismiss(ArrayList<ImageView> buttonsToDisplay, ImageView plusImage){
        // ObjectAnimator and hardware layers need API 11, so older devices skip the animation and
        // close immediately.
        if (Build.VERSION.SDK_INT < 11){
                CustomPopupWindow.super.dismiss();
        }
        else{
            // Rotates about the icon's own center. fillAfter keeps the final 0-degree pose after
            // the animation stops.
            RotateAnimation anim = new RotateAnimation(135f,0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(900);
            anim.setFillAfter( true );

            plusImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            plusImage.startAnimation(anim);
            anim.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The window is dismissed from this listener, after the 900 ms
                            // rotation, so both animations stay visible until then.
                            CustomPopupWindow.super.dismiss();
                            isCurrentlyAnimating = false;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }
            );
            // fade out the buttons in reverse order, each one 100ms after the previous
            for (int i = buttonsToDisplay.size()-1, x=0; i>=0; i--,x++) {
                ObjectAnimator lvScaleX = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "alpha", 1f,0f);
                lvScaleX.setDuration(200);
                lvScaleX.setStartDelay(x * 100);
                lvScaleX.setInterpolator(new OvershootInterpolator());
                lvScaleX.start();
                if (i == 0){
                    lvScaleX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }
    }
}
