package be.valrania.mymove.sdk.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one device, socket and stream pair across calls. findDevice waits for broadcasts that are
 * delivered on the main thread, so calling it there blocks forever.
 */
public class BluetoothManager
{

	private BluetoothSocket socket;
	private BluetoothDevice device;
	private InputStream is;
	private OutputStream os;
	private BluetoothAdapter _adapter;
	private DeviceFilteredReceiver devReceiver;
	private ScanStatusReceiver scanReceiver;
	private PairingRequestReceiver pairReceiver;
	private Timer timer;
	private Object synchronizer = new Object();

	private volatile boolean shouldContinue;
	private boolean scanOver;
	private boolean shouldContinuePairing; 

	private BluetoothAdapter getBluetoothAdapter()
	{
		if (_adapter == null)
			_adapter = BluetoothAdapter.getDefaultAdapter();
		return _adapter;
	}

	public boolean findDevice(String macAddress, Context ctx)
	{
		final BluetoothAdapter adapter = getBluetoothAdapter();
		// check the bluetooth adapter is started
		if (!adapter.isEnabled())
		{
			// Enabling runs asynchronously. The loop polls every 100 ms until the 10 s timer
			// clears shouldContinue.
			adapter.enable();
			shouldContinue = true;
			Timer nTimer = new Timer();
			nTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					shouldContinue = false;
					Log.i("BT", "Timer time out (at enabling)");
				}
			}, 10000);
			while (shouldContinue && !adapter.isEnabled())
			{
				adapter.enable();
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ignored)
				{
				}
			}
			if (!adapter.isEnabled())
				return false;		
			nTimer.cancel();
		}
		// register the scan receiver
		scanReceiver = new ScanStatusReceiver();
		ctx.registerReceiver(scanReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// register the device receiver; a device kept from an earlier find does not count
		device = null;
		devReceiver = new DeviceFilteredReceiver(macAddress);
		ctx.registerReceiver(devReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		// start discovery process
		scanOver = false;
		adapter.startDiscovery();
		// wait for scan over
		synchronized (synchronizer)
		{
			try
			{
				// Loops to survive spurious wakeups. DeviceFilteredReceiver cancels discovery on a
				// match, which sends the finished broadcast and ends the wait early.
				while (!scanOver)
					synchronizer.wait();
			}
			catch (InterruptedException ignored)
			{
			}
		}
		// ok, unregister receivers
		ctx.unregisterReceiver(devReceiver);
		ctx.unregisterReceiver(scanReceiver);
		devReceiver = null;
		scanReceiver = null;
		getBluetoothAdapter().cancelDiscovery();
		// any device found?
		return device != null;
	}

	public boolean pairWithDevice(Context ctx, String macAddress, String pinCode)
	{
		// remark: if the device has been set by a prior 'find' of this address,
		// no need to do it twice
		if (device == null || !device.getAddress().equals(macAddress))
		{
			BluetoothAdapter adapter = getBluetoothAdapter();
			if (!adapter.isEnabled()){
				adapter.enable();
				// Force bluetooth open, polling every 100 ms for at most 10 s as findDevice does
				for (int wait = 0; wait < 100 && !adapter.isEnabled(); wait++)
					SystemClock.sleep(100);
				if (!adapter.isEnabled())
					return false;
			}
			device = adapter.getRemoteDevice(macAddress);
		}
		// if found, try to pair with it
		int attemptCount = 10;
		final Object mutex = new Object();
		shouldContinuePairing = true;
		// see if the device is not already paired
		if (!isDeviceAlreadyPaired(macAddress))
		{
			pairReceiver = new PairingRequestReceiver(macAddress, pinCode);
			ctx.registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
		}
		// The 20 s timeout is only checked between attempts, so one slow connect can run past it.
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				synchronized(mutex)
				{
					shouldContinuePairing = false;
				}
				Log.i("BT", "Timer time out at pairing");
			}
		}, 20000);
		while (true)
		{
			try
			{
				// use reflection to find the underlying method, use it to
				// create a socket
				Method method = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				// Uses the hidden createRfcommSocket method on channel 1.
				socket = (BluetoothSocket) method.invoke(device, Integer.valueOf(1));
				// connect device
				socket.connect();
				// get IO streams
				is = socket.getInputStream();
				os = socket.getOutputStream();
			}
			catch (Exception ex)
			{
				// in case of failure try to close the socket (otherwise it
				// remains locked)
				Log.e("Exception", "Exception pairing with device : " + ex);
				try	
				{	
					socket.close(); // Catch possible exception
					socket = null;
				} catch (Exception e) {}
			}
			// if OK, break (with success), if NOK, do many attempts (max: 11)
			attemptCount--;
			// The flag is written by the timer thread, so it is read under the same mutex.
			synchronized (mutex)
			{
				if (!shouldContinuePairing)
					break;
			}
			if (socket != null && is != null && os != null)
				break;
			if (attemptCount < 0)
				break;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// remove pair receiver (only once the 'solution' has been found)
		if (pairReceiver != null)
		{
			ctx.unregisterReceiver(pairReceiver);
			pairReceiver = null;
		}
		// return 'connected' flag
		return socket != null && is != null && os != null;
	}

	/**
	 * Returns false if any close throws. Later fields then keep their values.
	 */
	public boolean disconnect()
	{
		boolean result = false;
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
			if (is != null)
			{
				is.close();
				is = null;
			}
			if (os != null)
			{
				os.close();
				os = null;
			}
			result = true;
		}
		catch (Exception ignored)
		{
		}
		return result;
	}

	private boolean isDeviceAlreadyPaired(String macAddress)
	{
		Set<BluetoothDevice> pairedDevices = getBluetoothAdapter().getBondedDevices();
		for (BluetoothDevice dev : pairedDevices)
		{
			// Exact, case-sensitive match, unlike PairingRequestReceiver, which ignores case.
			if (dev.getAddress().equals(macAddress))
				return true;
		}
		return false;
	}

	public InputStream getBluetoothInputStream()
	{
		// Streams are only handed out while a socket is held.
		return socket != null ? is : null;
	}

	public OutputStream getBluetoothOutputStream()
	{
		return socket != null ? os : null;
	}
	
	public BluetoothSocket getBluetoothSocket()
	{
		return socket;
	}
	
	public BluetoothDevice getBluetoothDevice()
	{
		return device;
	}

	// INTERNAL

	/**
	 * Device filter, the device discovery sometimes will bring not only the
	 * right device. Get specified MAC device.
	 */
	private class DeviceFilteredReceiver extends BroadcastReceiver
	{
		private String macAddress;

		public DeviceFilteredReceiver(String macAddress)
		{
			this.macAddress = macAddress;
		}

		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			// discovery has found a device. Get the device record from the
			// intent
			BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.i("onReceive", "onReceive device : " + dev.getAddress()); 
			
			if (dev.getAddress().equals(macAddress))
			{
				device = dev;
				// Stops scanning once the target is seen. This also ends the wait in findDevice.
				getBluetoothAdapter().cancelDiscovery();
			}
		}
	}

	/**
	 * Scan status receiver, post notifies at the end of scan process.
	 */
	private class ScanStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			Log.i("ScanStatusReceiver", "onReceive Action : " + action); 
			synchronized (synchronizer)
			{
				// Set before notifyAll so the waiting loop sees it and exits.
				scanOver = true;
				synchronizer.notifyAll();
			}
		}
	}

	/**
	 * Pairing request receiver, this will respond to pairing requests and
	 * try to send a good pin to pair with device. It's a hack.
	 */
	private class PairingRequestReceiver extends BroadcastReceiver
	{
		private String mac;

		private String pairCode;

		public PairingRequestReceiver(String mac, String pairCode)
		{
			this.mac = mac;
			this.pairCode = pairCode;
		}

		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			// Every failure here is swallowed. The attempt count and the timeout in pairWithDevice
			// are what end a failed pairing.
			try
			{
				BluetoothDevice pairingDevice = intent
						.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

				if (pairingDevice.getAddress().equalsIgnoreCase(mac))
				{
					Class<?> deviceClass = pairingDevice.getClass();
					// The pin is sent as UTF-8 bytes through the hidden setPin method.
					deviceClass.getMethod("setPin", new Class[] { byte[].class }).invoke(pairingDevice,
							new Object[] { pairCode.getBytes("UTF-8") });
					// if pin requires acceptance, try to accept
					deviceClass.getMethod("setPairingConfirmation", new Class[] { Boolean.TYPE }).invoke(device,
							new Object[]
							{ Boolean.valueOf(true) });
					deviceClass.getMethod("cancelPairingUserInput", new Class[] { Boolean.TYPE }).invoke(device,
							new Object[0]);
					Log.d("AndroidBluetoothManager", "Bluetooth Manager setPin"); 
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}
