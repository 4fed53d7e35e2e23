/*
 * Turns a swipe on the compass screen into a command. The press position is stored on ACTION_DOWN
 * and compared with the release position on ACTION_UP. A move under 30 pixels on both axes is
 * ignored. A mainly horizontal move calls openMap, a downward one calls ChDown and an upward one
 * calls ChUp on the view given to the constructor.
 */
package evrovex.com.smartwatchbs.input;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import evrovex.com.smartwatchbs.mod.compass.EvoluteCompassView;

public class CompassInputListener implements View.OnTouchListener{

    private EvoluteCompassView view;
    private long keyDownTime;

    public CompassInputListener(EvoluteCompassView view) {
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
                // Returning true for the press keeps this listener receiving the rest of the
                // gesture, including the release.
                return true;
            case MotionEvent.ACTION_UP:{
                Log.d("MENU INPUT LISTENER","Key UP");
                x2 = motionEvent.getX();
                y2 = motionEvent.getY();
                // Screen y grows downward, so positive dy means a downward swipe; for example, a
                // press at (100,100) and release at (160,120) give dx=60 and dy=20, which opens
                // the map.
                dx = x2-x1;
                dy = y2-y1;
                // Use dx and dy to determine the direction of the move
                if(Math.abs(dx)<30&&Math.abs(dy)<30)
                    return false;
                // When both offsets are equal, the vertical branch wins.
                if(Math.abs(dx)>Math.abs(dy))
                    this.view.openMap();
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


        // Any other action, such as a move, is consumed.
        return true;
    }


}
