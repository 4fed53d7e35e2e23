package handheld;

import com.model.Alarm;
import com.model.Comando;
import com.model.MyLocation;
import com.model.tablet.CHDataTablet;
import com.model.tablet.LocDataTablet;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import sun.reflect.ReflectionFactory;

/**
 * Stand-in for the handheld device, which this machine doesn't have. It listens on a port of this
 * machine, as the handheld does on its own Wi-Fi network, and writes to the app the objects its
 * input asks for, Java-serialized as ConnectionThread reads them: the project's own com.model
 * classes, filled field by field (they have only copy constructors).
 *
 * One message a line; blank lines and lines starting with # are skipped:
 * <pre>
 * ALARM &lt;Comando&gt; [ch ...]           an alarm, e.g. ALARM VER_PLUS, ALARM AL_FERMA_SI 3, ALARM MOD_ELITE 3 5
 * LOC &lt;lat&gt; &lt;lng&gt; &lt;alt&gt; &lt;time&gt; &lt;satellites&gt; &lt;battery 0-6&gt; [heading]   a locator fix
 * CH &lt;ch&gt; &lt;name&gt; &lt;lat&gt; &lt;lng&gt; &lt;alt&gt; &lt;time&gt; &lt;battery 0-3&gt; &lt;on&gt; &lt;running&gt; &lt;stop detection&gt;   a channel fix
 * WAIT &lt;ms&gt;                             a pause, once the app is connected, before the next line
 * </pre>
 * A time is "now", "now-&lt;ms&gt;" or milliseconds since 1970. Each message waits for the app to be
 * connected; the stand-in keeps accepting connections, and a new one takes the place of the last.
 *
 * Run: java handheld.HandheldStandIn &lt;port&gt; [file]   (standard input without a file)
 */
public class HandheldStandIn implements Closeable {

    private final ServerSocket server;
    private Socket client;
    private ObjectOutputStream out;

    public HandheldStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "Handheld stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                // the app opens its ObjectInputStream first, and that waits for this stream's header
                ObjectOutputStream stream = new ObjectOutputStream(socket.getOutputStream());
                stream.flush();
                synchronized (this) {
                    if (client != null)
                        client.close();
                    client = socket;
                    out = stream;
                    notifyAll();
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Sends every line of the input, in order. */
    public void play(BufferedReader input) throws IOException, InterruptedException {
        String line;
        while ((line = input.readLine()) != null)
            send(line);
    }

    /** Sends the message of one line, waiting for the app to be connected. */
    public void send(String line) throws IOException, InterruptedException {
        String[] word = line.trim().split("\\s+");
        switch (word[0].toUpperCase()) {
            case "":
                break;
            case "WAIT":
                awaitApp();
                Thread.sleep(Long.parseLong(word[1]));
                break;
            case "ALARM":
                int[] channels = new int[word.length - 2];
                for (int i = 0; i < channels.length; i++)
                    channels[i] = Integer.parseInt(word[i + 2]);
                write(build(Alarm.class, "c2", Comando.valueOf(word[1]), "ch", channels));
                break;
            case "LOC":
                write(build(LocDataTablet.class,
                        "location", location(word[1], word[2], word[3], word[4]),
                        "nrSat", Integer.parseInt(word[5]),
                        "stato_batteria", Integer.parseInt(word[6]),
                        "gradi", word.length > 7 ? Double.parseDouble(word[7]) : 0d,
                        "isVolume", Boolean.FALSE));
                break;
            case "CH":
                write(build(CHDataTablet.class,
                        "ch", Integer.parseInt(word[1]),
                        "nome", word[2],
                        "lastPosition", location(word[3], word[4], word[5], word[6]),
                        "stato_batteria_col", Integer.parseInt(word[7]),
                        "on", Boolean.valueOf(word[8]),
                        "state", Boolean.parseBoolean(word[9]),
                        "parFerma", Boolean.valueOf(word[10])));
                break;
            default:
                if (!word[0].startsWith("#"))
                    throw new IllegalArgumentException("unknown message: " + line);
        }
    }

    private synchronized void awaitApp() throws InterruptedException {
        while (out == null)
            wait();
    }

    private synchronized void write(Serializable message) throws InterruptedException {
        while (true) {
            awaitApp();
            try {
                out.writeObject(message);
                out.flush();
                // the app keeps no back references between messages
                out.reset();
                return;
            } catch (IOException e) {
                out = null;
            }
        }
    }

    private static MyLocation location(String lat, String lng, String alt, String time) {
        long millis = time.equals("now") ? System.currentTimeMillis()
                : time.startsWith("now-") ? System.currentTimeMillis() - Long.parseLong(time.substring(4))
                : Long.parseLong(time);
        return build(MyLocation.class, "latitudine", Double.parseDouble(lat), "longitudine", Double.parseDouble(lng),
                "altezza", Double.parseDouble(alt), "time", millis);
    }

    /** An instance of a com.model class with the given fields set, made as deserialization makes it. */
    private static <T> T build(Class<T> type, Object... fields) {
        try {
            T object = type.cast(ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance());
            for (int i = 0; i < fields.length; i += 2) {
                Field field = type.getDeclaredField((String) fields[i]);
                field.setAccessible(true);
                field.set(object, fields[i + 1]);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        server.close();
        if (client != null)
            client.close();
    }

    public static void main(String[] args) throws Exception {
        try (HandheldStandIn standIn = new HandheldStandIn(Integer.parseInt(args[0]));
             BufferedReader input = new BufferedReader(args.length > 1 ? new FileReader(args[1]) : new InputStreamReader(System.in))) {
            System.out.println("Handheld stand-in on port " + standIn.getPort());
            standIn.play(input);
            // the link stays open, and new connections are taken, until the stand-in is stopped
            Thread.currentThread().join();
        }
    }
}
