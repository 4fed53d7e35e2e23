/*
 * Contract for views whose pages can be stepped forward and back.
 */
package evrovex.com.smartwatchbs.utils.customview;

public interface Switchable {

	public void showNext();
	public void showPrevious();
	
}
