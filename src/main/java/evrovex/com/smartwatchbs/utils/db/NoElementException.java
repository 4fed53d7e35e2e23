/*
 * Checked exception that carries only a message string.
 */
package evrovex.com.smartwatchbs.utils.db;

public class NoElementException extends Exception {

	public NoElementException(String msg) {
		super(msg);
	}
}
