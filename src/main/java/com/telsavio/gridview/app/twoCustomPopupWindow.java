/*
 * Shows a popup centred on the anchor's window. On dismiss, it animates a set of button images
 * into its middle from points on a half circle. For any type other than "longClick", the plus
 * image spins back from 135 degrees, and the popup closes only when that spin ends, which also
 * clears the static isCurrentlyAnimating flag. For "longClick" the buttons only slide inward and
 * this method does not close the popup. On Android versions before Honeycomb nothing is animated
 * or dismissed.
 */
package com.telsavio.gridview.app;

import android.animation.AnimatorSet;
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

public class twoCustomPopupWindow extends PopupWindow {

	/**
	 * Static, so every instance shares it; within this class it is only ever set to false, when
	 * the closing spin ends.
	 */
	static boolean isCurrentlyAnimating = false;
	public twoCustomPopupWindow (Context context){
        super(context);
	}

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * type and buttonsToDisplay must be non-null. plusImage is used only when type is not
     * "longClick".
     */
    public void dismiss(ArrayList<ImageView> buttonsToDisplay, String type, ImageView plusImage){
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		
    		// For 2 to 11 buttons the spacing is 180/(n-1) degrees, so the buttons span exactly
    		// half a circle. Sets of 12 or more all use 16.36, which is that value for 12, so
    		// larger sets reach past 270 degrees.
    		float numDegreesSeparation = 0;
    		
    		if(!type.equals("longClick")){
				RotateAnimation rotateAnimation = new RotateAnimation(135, 0,
		                Animation.RELATIVE_TO_SELF, 0.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f);
		        // The spin lasts 900 ms, the same length as each button's animation, and fillAfter
		        // keeps the image at 0 degrees once it ends.
		        rotateAnimation.setDuration(900);
		        rotateAnimation.setFillAfter(true);
		        // set hardware acceleration
		        plusImage.setLayerType(
		                View.LAYER_TYPE_HARDWARE, null);
		        plusImage.startAnimation(rotateAnimation);
		        rotateAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
		    			// This calls PopupWindow.dismiss directly, because this class's own
		    			// dismiss takes different arguments; the popup disappears only after the
		    			// spin.
		    			twoCustomPopupWindow.super.dismiss();
		    			isCurrentlyAnimating = false;
		    			
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}});
			}
			
    		// angle between neighbouring buttons on the circle
    		if(buttonsToDisplay.size() == 2)
    			numDegreesSeparation = 180;
    		else if(buttonsToDisplay.size() == 3)
    			numDegreesSeparation = 90;
    		else if(buttonsToDisplay.size() == 4)
    			numDegreesSeparation = 60;
    		else if(buttonsToDisplay.size() == 5)
    			numDegreesSeparation = 45;
    		else if(buttonsToDisplay.size() == 6)
    			numDegreesSeparation = 36;
    		else if(buttonsToDisplay.size() == 7)
    			numDegreesSeparation = 30;
    		else if(buttonsToDisplay.size() == 8)
    			numDegreesSeparation = (float) 25.714285;
    		else if(buttonsToDisplay.size() == 9)
    			numDegreesSeparation = (float) 22.5;
    		else if(buttonsToDisplay.size() == 10)
    			numDegreesSeparation = 20;
    		else if(buttonsToDisplay.size() == 11)
    			numDegreesSeparation = 18;
    		else
    			numDegreesSeparation = (float) 16.36;
			
			
			for(int i = 0; i < buttonsToDisplay.size(); i++){
				if(type.equals("longClick")){
					
					// Each button starts at angle 90+i*spacing on a circle of radius 200. With y
					// growing downward, 90 degrees is straight below the centre and 270 is
					// straight above. For 3 buttons, the angles 90, 180 and 270 give offsets
					// (0,200), (-200,0) and (0,-200), an arc on the left side.
					double yC = 200 * Math.sin(Math.toRadians((90 + (i * numDegreesSeparation))));
					double xC = 200 * Math.cos(Math.toRadians((90 + (i * numDegreesSeparation))));
					AnimatorSet animSetXY = new AnimatorSet();
					
					ObjectAnimator yO = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
							"translationY", new float[] { (float) yC, 0 });
					ObjectAnimator xO = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), 
							"translationX", new float[] { (float) xC,  0});
					
					animSetXY.playTogether(xO, yO);
					animSetXY.setDuration(900);
					// Each button starts 100 ms after the one before it. With 3 buttons the last
					// begins at 200 ms and ends at 1100 ms.
					animSetXY.setStartDelay(i * 100);
					animSetXY.setInterpolator(new OvershootInterpolator());
					animSetXY.start();
					
				}else{
					if(!type.equals("longClick")){
					double yC = 200 * Math.sin(Math.toRadians((90 + (i * numDegreesSeparation))));
					double xC = 200 * Math.cos(Math.toRadians((90 + (i * numDegreesSeparation))));
					AnimatorSet animSetXY = new AnimatorSet();
					
					ObjectAnimator yCoord = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
							"translationY", new float[] { (float) yC, 0 });
					ObjectAnimator xCoord = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), 
							"translationX", new float[] { (float) xC,  0});
					// Besides sliding inward, each button shrinks to zero scale and fades to zero
					// alpha, so it ends invisible.
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), 
							"scaleX", 1.0f, 0.0f);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), 
							"scaleY", 1.0f, 0.0f);
					ObjectAnimator alpha = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), 
							"alpha", 1.0f, 0.0f);
					
					animSetXY.playTogether(xCoord, yCoord, scaleX, scaleY, alpha);
					animSetXY.setDuration(900);
					animSetXY.setStartDelay(i * 100);
					animSetXY.setInterpolator(new OvershootInterpolator());
					animSetXY.start();
					}
				}
    		
    		}
    	    
			
    	}
    }
}
