/*
 * Keeps one TCP link to the handheld at Costant.DEVICE_HOST and DEVICE_PORT and turns its
 * serialized objects into app events. run first calls myConnect, which retries the connection and
 * opens object streams whose input side accepts only listed classes, then reads objects in a loop:
 * LocDataTablet and CHDataTablet go to the shared DataContainer and Alarm to the AlarmProcessor
 * observers. Other threads send through writeObj and check isConnected, both of which depend on
 * the streams and flag that myConnect sets. A read error, 30 seconds without data or close() ends
 * the loop and clears the connected flag.
 */
package evrovex.com.smartwatchbs.service.wifi;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import evrovex.com.smartwatchbs.Costant;
import evrovex.com.smartwatchbs.service.data.DataContainer;
import evrovex.com.smartwatchbs.utils.alarm.AlarmProcessor;
import evrovex.com.smartwatchbs.utils.db.MySQliteChLocHelper;
import evrovex.com.smartwatchbs.utils.db.MySQliteLocLocHelper;

import com.model.Alarm;
import com.model.Comando;
import com.model.MyLocation;
import com.model.tablet.CHDataTablet;
import com.model.tablet.LocDataTablet;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * A Thread can be started only once, so each new connection needs a new instance.
 */
public class ConnectionThread extends Thread {

//  =========================================================================================

    private final int remote_port=Costant.DEVICE_PORT;
    /**
     * Host and port come from Costant; the address is built when the object is created.
     */
    private SocketAddress remote_addr= new InetSocketAddress(Costant.DEVICE_HOST,remote_port);
    /**
     * Replaced by myConnect after every failed attempt; close() and isConnected() act on whichever
     * socket is current.
     */
    private Socket s = new Socket();

    /**
     * Last object read; written only by run.
     */
    private Object packet;

    /**
     * Both streams exist only after a successful myConnect; until then they are null.
     */
    private ObjectInputStream isr;
    private ObjectOutputStream out;

    private DataContainer dc;

    /**
     * Socket.isConnected stays true after the socket is closed, so this flag, cleared on every
     * error and on close, is what reports a lost link.
     */
    private boolean isConnected;

    private AlarmProcessor mAlarmProcessor;

    // the classes of the handheld's messages and of their fields: no other class is read
    private static final List<String> MESSAGE_CLASSES = Arrays.asList(
            LocDataTablet.class.getName(), CHDataTablet.class.getName(), Alarm.class.getName(),
            Comando.class.getName(), Enum.class.getName(), MyLocation.class.getName(),
            Boolean.class.getName(), int[].class.getName());

//  =========================================================================================

    public ConnectionThread(Context mContext) {
        // The database helpers, container and alarm processor are shared singletons taken from the
        // given context; nothing is opened on the network here.
        dc= DataContainer.getIstance(MySQliteLocLocHelper.getIstance(mContext),
                MySQliteChLocHelper.getIstance(mContext));

        isConnected=false;

        mAlarmProcessor=AlarmProcessor.getIstance(mContext);

    }

//  =========================================================================================
    /**
     *
     * Override Thread method
     */
//  =========================================================================================

    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so this call does not affect the loop below.
        super.run();

        try {

//  =========================================================================================

            Log.i("CONNECTION THREAD", "Provo a connettermi al palmare sulla porta: "+remote_port);

//  =========================================================================================

            if (!myConnect()) {
                Log.e("CONNECTION THREAD", "Connessione non riuscita");
                isConnected=false;
                // connessione fallita
                return;
            }

//  =========================================================================================
            Log.i("CONNECTION THREAD", "Connessione riuscita attendo dati...");
//  =========================================================================================
            do {

//  =========================================================================================

                packet = isr.readObject();

//  =========================================================================================

                Log.i("CONNECTION THREAD", "Arrivato un pacchetto");

//  =========================================================================================

               if(packet instanceof LocDataTablet){
                    // readObject blocks until a whole object arrives or the 30-second read timeout
                    // expires; classes that pass the filter but match none of these branches, such
                    // as Comando or MyLocation sent on their own, are read and dropped.
                    dc.addLocData((LocDataTablet)packet);
                    Log.e("CONNECTION THREAD", "Ricevuto Pacchetto Localizzatore");
                }else if(packet instanceof CHDataTablet) {
                   dc.addCHData((CHDataTablet) packet);
                   Log.e("CONNECTION THREAD", "Ricevuta Pacchetto Canale");
               }else if(packet instanceof Alarm){
                    // Alarms are not stored; they are handed straight to the AlarmProcessor's
                    // observers.
                    mAlarmProcessor.notifyObservers((Alarm) packet);
                   Log.e("CONNECTION THREAD", "Ricevuta notifica "+ ((Alarm) packet).getC2());
               }
                // verifico che non sia stato richiesto un interrupt
            } while (!currentThread().isInterrupted());

            // genero eccezione
            throw new InterruptedException("Thread " + getName() + " interrotto.");

        } catch (Exception e) {
            // Reached on connection failure, read timeout, closed socket, rejected class, or the
            // interruption thrown above; the thread then ends.
            Log.e("CONNECTION THREAD", e.toString());
            e.printStackTrace();
            // The interrupt check runs only between objects, so a thread blocked in readObject
            // ends when close() shuts the socket, not on interrupt alone.
            isConnected=false;
        }

//  =========================================================================================
    }

//  =========================================================================================

    /**
     *Method for make connection with ANT
     */
    private boolean myConnect() throws IOException {
        // At most five attempts, each with a 1-second connect timeout and a 200 ms pause after
        // failure, so giving up takes roughly six seconds when every connect times out.
        int attempts = 0;

        while (attempts < 5 && !s.isConnected())
            try {
                s.connect(remote_addr,1000);
                // Every later read that waits 30 seconds without data throws
                // SocketTimeoutException, which ends run.
                s.setSoTimeout(30000);
                // The ObjectInputStream constructor reads the peer's stream header, so this blocks
                // until the handheld has written its header; the output stream is opened only
                // afterwards.
                isr=new ObjectInputStream(s.getInputStream()){
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Every class descriptor in the stream, including superclasses and the
                        // classes of fields, is checked here; strings and primitives carry no
                        // descriptor and need no entry. A rejected name throws
                        // InvalidClassException, which ends the read loop.
                        if (!MESSAGE_CLASSES.contains(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "not a handheld message");
                        return super.resolveClass(desc);
                    }
                };
                out=new ObjectOutputStream(s.getOutputStream());
                isConnected=true;

                return true;
            } catch (IOException e) {
                // An IOException from connect, the header read or the stream setup all lead here
                // and count as one attempt.
                Log.i("CONNECTION THREAD", "Waiting android for recheable network: "+attempts);
                isConnected=false;
                // a failed connect closes the socket: the next try needs a new one
                s = new Socket();
                // SystemClock.sleep ignores interrupts, so the pause always lasts 200 ms.
                SystemClock.sleep(200);
                attempts++;
                continue;
            }

        // Thrown after the fifth failure; run catches it and logs it.
        throw new IOException("Network is unreachable");
    }

//  =========================================================================================

    /**
     * Methos to send Object to ANT
     */
    public synchronized boolean writeObj(final Serializable obj) {

        // Synchronized so objects sent from several threads are written and flushed one at a time;
        // it needs a prior successful myConnect because out is null before that.
        try{
            // Invio il pacchetto al palmare
            out.writeObject(obj);
            out.flush();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            // A failed write marks the link as lost, so the monitor in WiFiConnectionManager sees
            // isConnected false on its next pass.
            isConnected=false;
            return false;
        }
    }

//  =========================================================================================

    /**
     * Methos for Check if the WiFi connection with ANT is active
     */
    public boolean isConnected() {

//  =========================================================================================

        return s.isConnected() && isConnected;
    }

//  =========================================================================================

    /**
     * Methos for close socket with ANT
     */
    public void close() {

//  =========================================================================================

        try {
            // Shutting down input makes a blocked readObject in run fail, which ends that thread.
            s.shutdownInput();
            s.shutdownOutput();
            s.close();
        } catch (IOException e ){
            e.printStackTrace();
        } catch (Exception e) {
            // A non-IO failure of the shutdown calls still closes the socket.
            try {
                s.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        // Cleared whatever happened above, so isConnected is false after close.
        isConnected=false;
    }
//  =========================================================================================
}
