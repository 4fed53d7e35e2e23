/*
 * Reads swipes like the compass listener, with the same 30-pixel dead zone, but drives an
 * EliteView. A leftward swipe steps the channel down and a rightward swipe ends the app's process.
 * Vertical swipes call ChDown when moving downward and ChUp when moving upward.
 */
package evrovex.com.smartwatchbs.input;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import evrovex.com.smartwatchbs.mod.elite.EliteView;

public class EliteInputListener implements View.OnTouchListener{

    private EliteView view;
    private long keyDownTime;

    public EliteInputListener(EliteView view) {
        this.view=view;
    }

    private float x1,x2;
    private float y1, y2;
    private float dx, dy;
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Log.d("MENU INPUT LISTENER","Key Down");
                keyDownTime=System.currentTimeMillis();
                x1 = motionEvent.getX();
                y1 = motionEvent.getY();
                // Returning true here makes Android deliver the later events of this gesture,
                // including the release.
                return true;
            case MotionEvent.ACTION_UP:{
                Log.d("MENU INPUT LISTENER","Key UP");
                x2 = motionEvent.getX();
                y2 = motionEvent.getY();
                dx = x2-x1;
                dy = y2-y1;
                // Use dx and dy to determine the direction of the move
                if(Math.abs(dx)<30&&Math.abs(dy)<30)
                    return false;
                if(Math.abs(dx)>Math.abs(dy)) {
                // For example, a press at (200,100) and release at (120,110) give dx=-80, so
                // ChDown runs; releasing at (280,110) instead kills the process at once, and no
                // further activity callbacks run.
                if(dx<0)
                    this.view.ChDown();
                else
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                else if(dy>0) {
                    Log.d("PROVA", "GIU");
                    this.view.ChDown();
                } else {
                    Log.d("PROVA", "SU");
                    this.view.ChUp();
                }
            }
            return false;


        }


        // Events other than press and release are consumed.
        return true;
    }


}
