/*
 * Turns a horizontal fling into page navigation on the hosting MainWeb activity: a leftward swipe
 * calls goNextScript and a rightward one calls goBackScript(0). The context must be that activity.
 */
package net.belvano.app.browser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import net.belvano.s0.Util.AppUtil;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Context context;
    public SwipeGestureListener(Context context){ this.context = context; }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        boolean result = false;
		
		// Either event may be null, and the fling is then ignored.
		if (event1 == null || event2 == null) {
            return false;
		}
		
        // 멀티터치는 무시
        if (event1.getPointerCount() > 1 || event2.getPointerCount() > 1){
            return false;
        }

        // Flings that drift more than 250 px vertically or move slower than 200 px/s horizontally
        // are rejected; the rest need more than 120 px of travel. For example, x 400 to 250 is
        // 150, so it goes to the next page. An exception leaves the result false if it is thrown
        // before result is set.
        try {
            if (Math.abs(event1.getY() - event2.getY()) > 250) {
                return false;
            }

            if (Math.abs(velocityX) < 200) {
                return false;
            }

            if(event1.getX() - event2.getX() > 120) {	//다음 페이지로.
                AppUtil.PrintLogInfo("right->left"+(event1.getX() - event2.getX()) + " "  + (event1.getY() - event2.getY()));
                ((MainWeb)this.context).goNextScript();
                result = true;

            }else if (event2.getX() - event1.getX() > 120) {	//이전 컨텐츠로.
                AppUtil.PrintLogInfo("left->right"+(event1.getX() - event2.getX()) + " "  + (event1.getY() - event2.getY()));
                ((MainWeb)this.context).goBackScript(0);
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }
}
