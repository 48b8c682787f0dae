/*
 * Sends one text command to a device as a series of frames and tracks how far it has got.
 * writeData has the parser split the command's bytes into a queue and writes the frame at its
 * head. Each short notification that arrives while frames remain removes that head frame and
 * writes the next one; commandSent becomes true once the queue is empty. Every other notification
 * goes to the parser, which reassembles it. writeData must run first, because until it does the
 * queue is empty and every notification goes to the parser.
 */
package be.valrania.mymove.sdk.service.bluetooth.le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Log;

import be.valrania.mymove.sdk.service.bluetooth.le.service.CharacteristicKeyzee;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handle sending order to device
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeCommandHandler {

    private final static String TAG = BluetoothLeCommandHandler.class.getSimpleName();

    /**
     * Outgoing frames in send order; the head is the frame written and not yet acknowledged, and
     * writeData replaces the whole queue.
     */
    private LinkedBlockingQueue<byte[]> frames;

    private CharacteristicKeyzee writer;

    private CharacteristicKeyzee notifier;


    /**
     * Splits the outgoing command and reassembles the responses; its partial response persists
     * between notifications.
     */
    private HProtParser mHProtParser = new HProtParser();

    private int numberOfFrameSent = 0;

    private int numberOfCommandSent = 0;

    /**
     * Set once every frame is acknowledged; read from the thread that waits on the command.
     */
    private volatile boolean commandSent;

    private boolean commandResponseReceive;

    /**
     * Command text; its bytes from getBytes() in the platform charset are what gets framed.
     */
    private String data;

    public BluetoothLeCommandHandler(CharacteristicKeyzee writer, CharacteristicKeyzee notifier, String commandName) {
        frames = new LinkedBlockingQueue<>();
        this.writer = writer;
        this.notifier = notifier;
        this.data = commandName;
        this.numberOfCommandSent = 1;
    }

    public BluetoothLeCommandHandler(CharacteristicKeyzee writer, CharacteristicKeyzee notifier, String commandName, int nbofcommand) {

        this.numberOfCommandSent = nbofcommand;
        this.notifier = notifier;
        this.writer = writer;
        this.frames = new LinkedBlockingQueue<>();
        this.data = commandName;

    }

    public void writeData(BluetoothGatt bluetoothGatt) {
        // A 20-byte command yields a first frame with 15 bytes plus one consecutive frame with 5;
        // above 4605 bytes prepareQueue throws IllegalArgumentException.
        frames = mHProtParser.prepareQueue(data.getBytes());
        sendNextFrameToDevice(bluetoothGatt);
    }

    public void onWriteResponse(BluetoothGatt bluetoothGatt) {

        Log.d(TAG, "onWriteResponse:  data receive ");
        // Shadows the command field: this is the value last received on the notify characteristic.
        byte[] data = notifier.getGattCharacteristic().getValue();

        // A notification shorter than 4 bytes counts as the acknowledgement of the frame at the
        // head of the queue while one waits for it. Longer ones, and short ones once every frame
        // is acknowledged, are response frames for the parser.
        if (data.length < 4 && !frames.isEmpty()) {
            Log.d(TAG, "Data receive is validation from last write");
            numberOfFrameSent++;
            // Dropped before sending so that peek in sendNextFrameToDevice sees the following
            // frame.
            frames.remove();
            commandSent = !sendNextFrameToDevice(bluetoothGatt);
        } else {
            Log.d(TAG, "onDataChanged() Response from remote device");
            mHProtParser.reconstructFrame(data);
        }

    }

    /**
     * Peek leaves the frame queued until its acknowledgement arrives; an empty queue writes
     * nothing and returns false.
     */
    public boolean sendNextFrameToDevice(BluetoothGatt bluetoothGatt) throws NoSuchElementException {
        byte[] data = frames.peek();
        if (data == null) {
            System.out.println();
            return false;
        } else {
            writer.writeValue(data);
            // The bytes are stored in the characteristic first, then this GATT call sends them.
            bluetoothGatt.writeCharacteristic(this.writer.getGattCharacteristic());
            return true;
        }
    }

    public boolean isCommandSent() {
        return commandSent;
    }

    public boolean isCommandResponseReceive() {
        return commandResponseReceive;
    }
}
