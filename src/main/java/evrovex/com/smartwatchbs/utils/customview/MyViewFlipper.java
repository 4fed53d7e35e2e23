package evrovex.com.smartwatchbs.utils.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * Turns horizontal swipes into page changes on the flipper, in both the intercept and the direct
 * touch paths. Each path stores the press point on ACTION_DOWN, and on ACTION_UP it computes the
 * offset to the release point. Movements under 30 px on both axes count as taps. Otherwise a
 * mostly horizontal movement flips: leftward shows the next child, and rightward the previous one.
 */
public class MyViewFlipper extends ViewFlipper {

	private float x1, x2, y1, y2, dx, dy;
	private long keyDownTime;

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Flips here but always returns the superclass result, so children still receive their touches
	 * while a swipe over them changes the page.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("MENU INPUT LISTENER", "Key Down");
			keyDownTime = System.currentTimeMillis();
			x1 = event.getX();
			y1 = event.getY();
			return super.onInterceptTouchEvent(event);

		case MotionEvent.ACTION_UP:
			Log.d("MENU INPUT LISTENER", "Key UP");
			x2 = event.getX();
			y2 = event.getY();
			// Example: a press at (200,100) and a release at (140,110) give dx=-60 and dy=10, so
			// the move is horizontal and leftward, and showNext runs.
			dx = x2 - x1;
			dy = y2 - y1;

			// Use dx and dy to determine the direction of the move

			if (Math.abs(dx) < 30 && Math.abs(dy) < 30)
				return super.onInterceptTouchEvent(event);

			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 20) {

				if (dx < 0) {
					this.showNext();
				} else {
					this.showPrevious();
				}
			}
			return super.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("MENU INPUT LISTENER", "Key Down");
			keyDownTime = System.currentTimeMillis();
			x1 = event.getX();
			y1 = event.getY();

			// Returning true claims the gesture, so the matching ACTION_UP is delivered here
			// later.
			return true;

		case MotionEvent.ACTION_UP:
			Log.d("MENU INPUT LISTENER", "Key UP");
			x2 = event.getX();
			y2 = event.getY();
			dx = x2 - x1;
			dy = y2 - y1;

			// Use dx and dy to determine the direction of the move

			if (Math.abs(dx) < 30 && Math.abs(dy) < 30)
				return false;

			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 20) {

				// When handling touches directly too, a leftward swipe shows the next view.
				if (dx < 0) {
					this.showNext();
				} else {
					this.showPrevious();
				}
			}
			return false;

		}
		// Moves and any other actions are consumed so the gesture keeps arriving until it is
		// released.
		return true;
	}
}
