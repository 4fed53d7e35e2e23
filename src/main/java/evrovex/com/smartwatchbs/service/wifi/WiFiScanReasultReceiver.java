package evrovex.com.smartwatchbs.service.wifi;

import java.util.List;

/**
 * Receives the list of available networks found by a WiFi scan.
 *
 */

public interface WiFiScanReasultReceiver {

    public void scanResultAvailable(List<String> SSIDs);

}
