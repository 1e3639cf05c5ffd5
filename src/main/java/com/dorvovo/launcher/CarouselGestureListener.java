/*
 * Turns gestures into changes on the renderer's rotateView: flings and side taps set
 * rotationSpeed, a center tap sets the renderer's centerTapped flag, and a long press moves the
 * centered item to the end of screenTextures and marks it lifted. In landscape the fling and tap
 * logic uses the y axis in place of x. All state is read and written on owner and
 * owner.rotateView.
 */
package com.dorvovo.launcher;

import android.content.res.Configuration;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

class CarouselGestureListener implements GestureDetector.OnGestureListener {
    final RotateTexturesRenderer owner;
    
    CarouselGestureListener(RotateTexturesRenderer owner) {
        this.owner = owner;
    }
    
    public boolean onDown(MotionEvent e) {
        return true;
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        
        if (owner.rotateView.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Speed is the fling velocity per third of the width; e.g. velocityX 1500 on a
            // 900-px-wide view gives 1500 / 300 = 5.
            owner.rotateView.rotationSpeed = velocityX / (owner.rotateView.viewWidth / 3.0f);
        } else {
            // Negated so an upward fling, whose velocityY is negative, gives a positive speed.
            owner.rotateView.rotationSpeed =  -velocityY / (owner.rotateView.viewHeight / 3.0f);
        }
        
        return true;
    }
    
    public void onLongPress(MotionEvent e) {
        Log.d("TextureView", "onLongPress");
        // Move the centered entry to the end of the list and mark it as lifted
        if (owner.rotateView.liftedIndex == -1) {
            float x = e.getX();
            float y = e.getY();
            // The press must fall strictly inside the middle half of both width and height, and
            // centerIndex must be a valid index or remove() would throw.
            if (y > owner.rotateView.viewHeight / 4.0f && y < owner.rotateView.viewHeight * 3.0f / 4.0f && x > 
                owner.rotateView.viewWidth / 4.0f && x < owner.rotateView.viewWidth * 3.0f / 4.0f 
                && owner.rotateView.centerIndex >= 0 
                && owner.rotateView.centerIndex < owner.rotateView.screenTextures.size()) {
                CarouselItem item = owner.rotateView.screenTextures.remove(owner.rotateView.centerIndex);
                owner.rotateView.screenTextures.add(item);
                // liftedIndex keeps the item's former position while the item itself now sits last
                // in the list.
                owner.rotateView.liftedIndex = owner.rotateView.centerIndex;
                owner.rotateView.liftProgress = 0.0f;
                owner.rotateView.requestRender();
                owner.rotateView.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            }
        }
    }
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return true;
    }
    
    public void onShowPress(MotionEvent e) {}
    
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // A tap in the middle selects; a tap on either side spins toward that side
        if (owner.rotateView.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Only taps strictly inside the middle half of the height count; a tap exactly on a
            // quarter line matches no branch.
            if (y > owner.rotateView.viewHeight / 4.0f && y < owner.rotateView.viewHeight * 3.0f / 4.0f) {
                if (x > owner.rotateView.viewWidth / 4.0f
                     && x < owner.rotateView.viewWidth * 3.0f / 4.0f) {
                    owner.centerTapped = true;
                } else if (x < owner.rotateView.viewWidth / 4.0f) {
                    // E.g. rotationStep 5 gives 12 for a left-quarter tap and -12 for a
                    // right-quarter tap.
                    owner.rotateView.rotationSpeed = 
                        17 - owner.rotateView.rotationStep;
                } else if (x > owner.rotateView.viewWidth * 3.0f / 4.0f) {
                    owner.rotateView.rotationSpeed = 
                        owner.rotateView.rotationStep - 17;
                }
            }
        } else {
            // Axes swapped: the top quarter gets rotationStep - 17 and the bottom quarter 17 -
            // rotationStep.
            if (x > owner.rotateView.viewWidth / 4.0f 
                    && x < owner.rotateView.viewWidth * 3.0f / 4.0f) {
                if (y > owner.rotateView.viewHeight / 4.0f
                         && y < owner.rotateView.viewHeight * 3.0f / 4.0f) {
                    owner.centerTapped = true;
                } else if 
                        (y < owner.rotateView.viewHeight / 4.0f) {
                    owner.rotateView.rotationSpeed = owner.rotateView.rotationStep - 
                        17;
                } else if (y > owner.rotateView.viewHeight * 3.0f / 4.0f) {
                    owner.rotateView.rotationSpeed = 
                        17 - owner.rotateView.rotationStep;
                }
            }
        }
        return true;
    }
}
