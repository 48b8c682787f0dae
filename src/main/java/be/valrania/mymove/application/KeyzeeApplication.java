/*
 * Reads the SDK environment and API key from string resources at start, loads the app font, and
 * starts and binds the Keyzee service on request. loadService starts and binds the service with a
 * connection that stores the service in the shared field, hands it to the waiting caller, then
 * calls the caller's init. Later code reaches the same service through getService, which returns
 * null until the first binding completes and again after a disconnect.
 */
package be.valrania.mymove.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;

import be.valrania.mymove.components.CustomFontHelper;
import be.valrania.mymove.sdk.enums.KeyzeeEnvironment;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.impl.ServiceKeyzeeImpl;

import fr.europcar.tomycar.R;

public class KeyzeeApplication extends Application {

    /**
     * Static so code without this object, such as AppCache, can read it; it is set only in
     * onCreate.
     */
    public static KeyzeeEnvironment ENV;
    public static String apiKey;
    private ServiceKeyzee service;
    private Typeface font;

    @Override
    public void onCreate() {
        super.onCreate();
        // valueOf needs the resource text to match an enum constant name exactly, or it throws
        // IllegalArgumentException at startup.
        ENV = KeyzeeEnvironment.valueOf(getResources().getString(R.string.k_sdk_environnement));
        apiKey = getResources().getString(R.string.k_sdk_api_key);
        this.font = Typeface.createFromAsset(getAssets(), "fonts/helvetica.otf");
        CustomFontHelper.overrideFont(getApplicationContext(), "SERIF", "fonts/helvetica.otf");
    }

    /**
     * Get the keyzee service
     *
     * @return keyzee service
     */
    public ServiceKeyzee getService() {
        return service;
    }

    /**
     * Set the service binded to keyzee
     *
     * @param service
     *            service
     */
    public void setService(ServiceKeyzee service) {
        this.service = service;
    }

    public Typeface getMainFont() {
        return font;
    }

    /**
     * Load the service
     */
    public void loadService(InterfaceKeyzeeService activity) {

        Intent kIntent = new Intent(this, ServiceKeyzeeImpl.class);
        // Starting as well as binding keeps the service running even after the binding is dropped.
        startService(kIntent);
        bindService(kIntent, new ServiceConnectionKeyzee(activity), BIND_AUTO_CREATE);
    }

    /**
     * Connection to ServiceKeyzee
     */
    private class ServiceConnectionKeyzee implements ServiceConnection {

        private InterfaceKeyzeeService activity;

        public ServiceConnectionKeyzee(InterfaceKeyzeeService activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder newService) {
            if (newService != null) {
                service = ((ServiceKeyzeeImpl.KeyzeeBinder) newService).getService(apiKey, ENV);
                if (activity != null) {
                    activity.setService(service);
                    activity.init();
                }
            }
            // The caller is dropped after the first connection, so a reconnection only updates the
            // shared field and does not run init again.
            activity = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }
}
