/*
 * Inflates the alarm_ferma_toast layout and exposes its image and text so callers can fill them
 * in. The content lives in the inflated layout returned by getView, not in this view itself.
 */
package evrovex.com.smartwatchbs.utils.customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evrovex.com.smartwatchbs.R;
import evrovex.com.smartwatchbs.utils.ViewUtils;

public class AlarmFermaToast extends View {
	
	private View layout;
	private TextView mText;
	private ImageView mImage;

	public AlarmFermaToast(Context context) {
		super(context);    
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root comes from findViewById on this freshly built view, so the inflated hierarchy
		// is the object to show and the only place the image and text can be found.
		layout = inflater.inflate(R.layout.alarm_ferma_toast,(ViewGroup) findViewById(R.id.alarm_ferma_toast));
		mImage = (ImageView) layout.findViewById(R.id.alarm_ferma_img);
		mText = (TextView) layout.findViewById(R.id.alarm_ferma_txt);
		// COMPLEX_UNIT_PX means the value from getRedimDimen(24) is applied as a raw pixel size
		// with no further scaling.
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getRedimDimen(24));
	}
	
	public void setImg(int id) {
		mImage.setImageResource(id);
	}
	
	public void setMsg(String msg) {
		mText.setText(msg);
	}
	
	public View getView() {
		return layout;
	}	

}
