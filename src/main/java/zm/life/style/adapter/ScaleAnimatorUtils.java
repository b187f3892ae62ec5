/*
 * Plays a short pulse on a view, scaling both axes together from 1.5 down to 0.5 and back to
 * normal size.
 */
package zm.life.style.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimatorUtils {
    public static void setScale(View view){
        AnimatorSet animatorSet = new AnimatorSet();
        // Six keyframes split the 500 ms into five equal steps of 100 ms, ending at 1 so the view
        // returns to normal size.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view,"scaleX",1.5f,1.2f,1f,0.5f,0.7f,1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view,"scaleY",1.5f,1.2f,1f,0.5f,0.7f,1f);
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
