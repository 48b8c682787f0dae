/*
 * Drives a device over a classic Bluetooth RFCOMM socket as a plain byte stream. connection opens
 * the socket and keeps its streams. Each command first drains stale input with clean, then writes
 * the string's bytes. Replies are read by polling readOne, which waits about 2.5 seconds for each
 * byte. readLine, readString and checkString all build on that poll, and available throws once the
 * input stream is gone.
 */
package be.valrania.mymove.sdk.service.bluetooth.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import be.valrania.mymove.sdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothHandlerImpl extends DeviceHandler {

	private static final String TAG = BluetoothHandlerImpl.class.getSimpleName();

	private InputStream              in;
	private OutputStream             out;
	private BluetoothSocket sock;

	public BluetoothHandlerImpl(BluetoothDevice device) {
		super(device);
	}

	@Override
	public boolean isConnected() {
		// sock is assigned before connect, but in and out only after it succeeds, so a failed
		// connect leaves this false and the next connection call builds a new socket.
		return (sock != null && in != null && out != null);
	}

	@Override
	public void disconnect(){
		// Each close has its own try, so one failure still lets the others run; device is cleared
		// too, so getAddress then returns an empty string.
		try {
			sock.close();
		}
		catch(Exception e){}
		try {
			out.close();
		}
		catch(Exception e){}
		try {
			in.close();
		}
		catch(Exception e){}

		device = null;
		sock = null;
		in = null;
		out = null;
	}

	/**
	 * Returns true or throws, and does nothing when already connected. When typeOne is set it uses
	 * the service record of the fixed UUID below; otherwise createRfcommSocket(int) is looked up
	 * by reflection and called with 1.
	 */
	public boolean connection(boolean typeOne) throws Exception{
		if (!this.isConnected()) {
			// Open socket with device
			if(typeOne) {
				final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				sock = this.device.createRfcommSocketToServiceRecord(MY_UUID);
			}
			else{
				Method m = this.device.getClass().getMethod("createRfcommSocket", int.class);
				sock = (BluetoothSocket)m.invoke(this.device, 1);
			}

			//Connect socket
			sock.connect();
			in = sock.getInputStream();
			out = sock.getOutputStream();
		}

		return true;
	}


	@Override
	public boolean doCommand(final String commandStr){
		boolean result = false;
		try {
			Log.i(TAG, commandStr);
			btWriteCommand(commandStr);

			result = true;
		}
		catch (Exception e){
			Log.e(TAG, e.toString());
		}

		return result;
	}

	@Override
	public String doCommandAndRead(final String commandStr){
		// Stays null only if the write throws, since readLine catches its own read errors.
		String result = null;
		try {

			Log.i(TAG, commandStr);
			btWriteCommand(commandStr);

			result = this.readLine();
		}
		catch (Exception e){
			Log.e(TAG, e.toString());
		}

		return result;
	}

    @Override
    public String doCommandAndRead(String command, int nbrCommand) {
        String result = null;
        try {

            Log.i(TAG, command);
            btWriteCommand(command);
            StringBuffer sbr = new StringBuffer();
            // Each pass appends one readLine result with its newline, so nbrCommand 2 gives two
            // lines joined, and 0 just writes and returns an empty string.
            for(int nbr = 0; nbr < nbrCommand; nbr++) {
                sbr.append(this.readLine());
            }

            result = sbr.toString();
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }

        return result;
    }

	private void btWriteCommand(final String commandStr) throws IOException{
		// Drops bytes already waiting so the reply read after this write is not mixed with
		// leftovers from an earlier exchange.
		clean();
		btWriteString(commandStr);
	}

	private void btWriteString(String str) throws IOException{
		btWriteBuf(str.getBytes());
	}

	private void btWriteBuf(byte[] buf) throws IOException{
		out.write(buf);
	}

	@Override
	public String readLine() {
		// Example: for input of newline, newline, O, K, newline, both leading newlines are
		// appended while index stays 0, then O and K raise it to 2, and the last newline stops the
		// loop, returning all five characters. A timeout returns what was gathered so far,
		// possibly nothing.
		StringBuffer b = new StringBuffer(512);
		int index = 0;
		char c;
		try {
			while (true) {
				int ic = readOne();
				if (ic == -1) {
					break;
				}
				c = (char) ic;
				b.append(c);
				// Leading newlines are kept; stop at the first newline after content
				if (c == '\n') {
					if (index != 0) {
						break;
					}
				}
				else {
					index++;
				}
			}
		} catch (IOException e) {
			LogUtils.addException(e);
		}
		return b.toString();
	}

	@Override
	public String getStringFormatCommand(final String command){
		String result = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(command);

			// Each pass inserts the character '0' at the front: "42" becomes "000042", and a
			// command of six or more characters passes unchanged.
			while (sb.length() < MIN_NBR_LENGTH_SIZE) {
				sb.insert(0, 0);
			}
			result = sb.toString();
		}
		catch (Exception e) {
			//Do nothing
		}

		return result;
	}

	@Override
	public synchronized String readString(final int nbrCharToRead) throws IOException{
		StringBuffer b = new StringBuffer(nbrCharToRead);
		for (int a = 0; a < nbrCharToRead; a++) {
			int ic = this.readOne();
			// A timeout before every character has come is a failed read, not a character.
			if (ic == -1) {
				throw new IOException("Read timeout after " + a + " of " + nbrCharToRead + " characters");
			}
			char c = (char) ic;
			b.append(c);
		}
		return b.toString();
	}

	@Override
	public synchronized String readString(final String str) throws IOException{

		StringBuilder sb = new StringBuilder();
		boolean canRead = false;
		// At most 100 passes: a pass that reads one character does not sleep, and an empty one
		// sleeps 25 ms. It returns early only when input pauses and the text so far equals str
		// exactly; otherwise it returns whatever it collected.
		for (int a = 0; a < 100; a++) {
			if (available()) {
				canRead = true;
				sb.append((char) in.read());
			}
			else {
				if (canRead && sb.toString().equals(str)) {
					return sb.toString();
				}
				sleep(25);
			}
		}
		return sb.toString();
	}

	@Override
	public synchronized boolean checkString(final String str) {

		StringBuilder sb = new StringBuilder();
		boolean canRead = false;
		try {
			for (int a = 0; a < 100; a++) {
				if (available()) {
					canRead = true;
					sb.append((char) in.read());
				}
				else {
					if (canRead && sb.toString().equals(str)) {
						return true;
					}
					sleep(25);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	@Override
	public synchronized int readOne() throws IOException{

		// 100 polls 25 ms apart cap the wait at about 2.5 seconds; reaching the end of the loop
		// returns -1 because nothing arrived in that window.
		for (int a = 0; a < 100; a++) {
			if (available()) {
				return in.read();
			}
			sleep(25);
		}
		return -1;
	}

	@Override
	public boolean available() throws IOException{
		if (in == null) {
			throw new IOException("InputStream closed");
		}
		return in.available() > 0;
	}

	@Override
	public void clean() {
		try {
			boolean hasChars = available();
			while (hasChars) {
				in.read();
				hasChars = available();
			}
		}
		catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
