/*
 * Each time a broadcast arrives, reads the filtered list of network names from the
 * WiFiConnectionManager singleton and passes it to the registered WiFiScanReasultReceiver; a null
 * or empty list is only logged.
 */
package evrovex.com.smartwatchbs.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import java.util.List;

public class ScanResultBroadcastreceiver extends  BroadcastReceiver {

//  =========================================================================================

    private List<String> mWList;

//  =========================================================================================

    private WiFiScanReasultReceiver parent;

//  =========================================================================================

    public void setReceiverToNotify( final WiFiScanReasultReceiver reference){
        // Must be set before the first broadcast; with no receiver the NullPointerException is
        // caught below and only its stack trace is printed.
        this.parent=reference;
    }

//  =========================================================================================

    @Override
    public void onReceive( final Context mContext, final Intent mIntent) {

        try {

            mWList=WiFiConnectionManager.getIstance(mContext.getApplicationContext()).getNewtworkAviable();

            if(mWList==null || mWList.isEmpty()){
                // Used only as a local signal to reach the logging catch below.
                throw new Resources.NotFoundException("Nessuna Rete Trovata");
            }

            // The list is the manager's own, which its next getNewtworkAviable call clears and
            // refills, so a receiver keeping it should copy it.
            parent.scanResultAvailable(mWList);

//  =========================================================================================

            Log.i("MENU MODALITY UPDATE","Reti Aggiornate");
        }catch (Resources.NotFoundException e){
            Log.e("MENU MODALITY UPDATE",e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

//  =========================================================================================

}
