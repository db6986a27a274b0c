/* Stand-in for the aviation radio (no radio here): puts RadioStandIn on the far end of the app's RFCOMM socket. */
package standin.radio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Every RFCOMM socket the app opens gets one thread that reads what the app writes, hands it to
 * the radio (RADIO) and writes the answers back. The one thread stays alive for the socket's
 * life, as Java pipes need.
 */
@Implements(BluetoothDevice.class)
public class ShadowRadioDevice extends ShadowBluetoothDevice {
    /** The radio that every device plays; tests read and reset it. */
    public static volatile RadioStandIn RADIO = new RadioStandIn();
    private static volatile OutputStream lastToApp;

    /** The radio is switched off: its end of the latest link closes. */
    public static void switchOff() throws IOException {
        if (lastToApp != null) {
            lastToApp.close();
        }
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        InputStream fromApp = shadow.getOutputStreamSink();
        OutputStream toApp = shadow.getInputStreamFeeder();
        lastToApp = toApp;
        Thread far = new Thread(() -> serve(socket, fromApp, toApp), "radio-stand-in");
        far.setDaemon(true);
        far.start();
        return socket;
    }

    private static void serve(BluetoothSocket socket, InputStream fromApp, OutputStream toApp) {
        byte[] buf = new byte[1024];
        boolean wasConnected = false;
        while (!wasConnected || socket.isConnected()) {
            wasConnected |= socket.isConnected();
            try {
                int len = fromApp.available() > 0 ? fromApp.read(buf) : 0;
                if (len > 0) {
                    byte[] reply = RADIO.feed(buf, len);
                    toApp.write(reply);
                    toApp.flush();
                } else {
                    Thread.sleep(5);
                }
            } catch (IOException e) {
                // a writer thread of the app ended: the pipe stays usable for the next one
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
