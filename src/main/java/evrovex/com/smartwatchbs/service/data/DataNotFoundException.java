/*
 * Checked exception that ChDataStorage throws when a channel statistic is missing or unset.
 */
package evrovex.com.smartwatchbs.service.data;

public class DataNotFoundException extends Exception {

    public DataNotFoundException(String message){
        super(message);
    }

}
