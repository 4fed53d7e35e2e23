/*
 * The two connectivity values that WiFiStateProcessor hands to its observers.
 */
package evrovex.com.smartwatchbs.utils.wifistate;

public enum WiFiState {
    CONNECTED,
    DISCONNECTED
}
