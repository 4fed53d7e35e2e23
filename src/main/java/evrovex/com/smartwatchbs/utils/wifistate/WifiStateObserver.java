/*
 * Single callback through which WiFiStateProcessor delivers each connectivity state it is given.
 */
package evrovex.com.smartwatchbs.utils.wifistate;

public interface WifiStateObserver {
    public void onWiFiStateChange(WiFiState state);
}
