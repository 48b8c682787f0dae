package be.valrania.mymove.application;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import be.valrania.mymove.sdk.service.ServiceKeyzee;

/**
 * A SimpleService waits for the keyzee service before calling init
 * 
 * @see Service
 * 
 */
public abstract class SimpleService extends Service implements InterfaceKeyzeeService {

	protected PowerManager.WakeLock mWakeLock;
	protected ServiceKeyzee service;

	@Override
	public IBinder onBind(Intent intent) {
		// This service cannot be bound and is only started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		init(intent);
		// The system will not restart it after killing it, so each sync needs a new start.
		return START_NOT_STICKY;
	}
	
	private void init(Intent intent){
		PowerManager pm =(PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock, taken at the first start only, keeps the CPU running until
		// onDestroy releases it.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Const.TAG");
			mWakeLock.acquire();
		}

		this.service = ((KeyzeeApplication) getApplicationContext()).getService();
		// With no service yet, init runs later from the connection callback, otherwise it runs at
		// once.
		if (this.service == null) {
			((KeyzeeApplication) getApplicationContext()).loadService(SimpleService.this);
		} else {
			init();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// onStartCommand does not call super, so only platforms that call onStart directly reach
		// this path.
		init(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	@Override
	public void setService(ServiceKeyzee service) {
		this.service = service;
	}

	@Override
	public abstract void init();
}
