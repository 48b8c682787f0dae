/*
 * Drives one key's Bluetooth session through four stages in order: finding the device, connecting,
 * authenticating and synchronising. Each stage is a process created by a factory, registered with
 * the service as its delegated connection listener and started. This object receives that stage's
 * result callback, stops and clears the process, then starts the next stage or ends the module
 * session on failure. Once authentication yields a DataWriter, commands, checkings and location
 * requests are forwarded to it. Status changes are posted through a Handler, so listener callbacks
 * run on the handler's thread.
 */
package be.valrania.mymove.sdk.service.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.service.KeyBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.BluetoothProcess;
import be.valrania.mymove.sdk.service.bluetooth.authenticate.AbstractAuthenticateBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.connection.AbstractConnectionBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.find.AbstractFindBluetooth;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.ConnectionListener;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.listener.internal.AuthenticateBluetoothListener;
import be.valrania.mymove.sdk.service.listener.internal.ConnectDeviceListener;
import be.valrania.mymove.sdk.service.listener.internal.FindDeviceListener;
import be.valrania.mymove.sdk.service.listener.internal.SyncDeviceListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStatusConnection;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;

import java.util.List;

final class KeyBluetoothImpl implements KeyBluetooth, FindDeviceListener, ConnectDeviceListener, AuthenticateBluetoothListener, SyncDeviceListener {

    /**
     * Only message type posted to handler; updateUI ignores any other value of what.
     */
    private static final int STATE_CHANGE = 1;
    private ServiceKeyzeeImpl service;
    /**
     * Kept so resumeConnection can replay the latest status to a newly attached listener.
     */
    private KeyzeeStatusConnection lastStatus;
    private SdkKey key;
    /**
     * Each is null except while its stage runs. The null checks before creation keep a second
     * process of the same stage from starting.
     */
    private BluetoothProcess finding, connection, auth;
    private DataWriter writer;
    private ConnectionListener connectionListener;
    private KeyFunctionListener functionListener;
    private SyncDevice sync;
    private boolean doOperationFromServer;
    /**
     * Set once synchronisation returns a key; resumeConnection then re-runs the writer's stage
     * operation.
     */
    private boolean connectionOver;
    @SuppressLint("HandlerLeak")
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateUI(msg.what, msg.obj);
        }
    };
    /**
     * Guards onFindResult and onConnectedResult so a stage result and the start of the next stage
     * are not interleaved; close synchronises on this object instead.
     */
    private Object mutex = new Object();

    /**
     * Creation
     */
    public KeyBluetoothImpl(ServiceKeyzeeImpl service, SdkKey sdkKey) {
        key = sdkKey;
        this.service = service;
    }

    @Override
    public void stateChange(KeyzeeStatusConnection stateConnection) {
        // Stored before posting so resumeConnection can repeat it.
        lastStatus = stateConnection;
        Message msg = new Message();
        msg.what = STATE_CHANGE;
        msg.obj = stateConnection;
        handler.sendMessage(msg);
    }

    @Override
    public void connection(ConnectionListener listener, KeyFunctionListener functionListener, boolean doOperationFromServer) {
        connectionListener = listener;
        this.functionListener = functionListener;
        this.doOperationFromServer = doOperationFromServer;

        // A search already in progress is left running; only the listeners and flag above are
        // replaced.
        if (finding == null) {
            finding = AbstractFindBluetooth.create(service, handler, this, key);
            if (finding != null) {
                service.setDelegatedBluetoothConnectionListener(finding);
                finding.start();
            }
        }
    }

    @Override
    public void connection(BluetoothDevice device, ConnectionListener listener, KeyFunctionListener functionListener, boolean doOperationFromServer) {
        connectionListener = listener;
        this.functionListener = functionListener;
        this.doOperationFromServer = doOperationFromServer;
        // A null device, or a connection already underway, ends the module session instead of
        // starting another.
        if (device != null && connection == null) {
            connection = AbstractConnectionBluetooth.create(service, handler, this, device, key);
            if (connection != null) {
                service.setDelegatedBluetoothConnectionListener(connection);
                connection.start();
            }
        } else {
            service.endModuleSession();
        }
    }

    @Override
    public void resumeConnection(ConnectionListener listener, KeyFunctionListener functionListener, boolean doOperationFromServer) {
        connectionListener = listener;
        this.functionListener = functionListener;
        this.doOperationFromServer = doOperationFromServer;
        // Before authentication there is no writer, so only the listeners change and the last
        // status is replayed.
        if (writer != null) {
            writer.setDoOperationFromServer(this.doOperationFromServer);

            if (connectionOver) {
                // After a completed sync, the operation for the key's current stage is run again
                // with true as the second argument.
                writer.doOperationState(key.getStage(), true);
            }
        }

        stateChange(lastStatus);
    }

    @Override
    public void onFindResult(BluetoothDevice device) {
        synchronized (mutex) {
            // A result arriving after the search was stopped or closed ends the session instead of
            // connecting.
            if (finding != null) {
                finding.stop();
                finding = null;
                if (device != null && connection == null) {
                    connection = AbstractConnectionBluetooth.create(service, handler, this, device, key);
                    if (connection != null) {
                        service.setDelegatedBluetoothConnectionListener(connection);
                        connection.start();
                    }
                } else {
                    service.endModuleSession();
                }
            }else{
                service.endModuleSession();
            }
        }
    }

    @Override
    public void onConnectedResult(DeviceHandler deviceHandler) {
        synchronized (mutex) {
            if (connection != null) {
                connection.stop();
                connection = null;
                // Authentication starts only for a handler that reports itself connected; that
                // handler is first passed to ServiceBluetoothConnection.replace.
                if (deviceHandler != null && deviceHandler.isConnected()) {
                    ServiceBluetoothConnection.replace(deviceHandler);
                    if (auth == null) {
                        auth = AbstractAuthenticateBluetooth.create(service, handler, this, deviceHandler, key, doOperationFromServer);
                        if (auth != null) {
                            service.setDelegatedBluetoothConnectionListener(auth);
                            auth.start();
                        }
                    }
                } else {
                    service.endModuleSession();
                }
            }
        }
    }

    protected void updateUI(int what, Object object) {
        KeyzeeStatusConnection state = null;

        if (connectionListener != null  && what == STATE_CHANGE) {
            state = (KeyzeeStatusConnection) object;
            // FAILED and CANCELED are final: the listener gets onConnectionFailed with 0 and the
            // session ends. Every other sub-state is reported as a change.
            switch (state.getSub() ) {
            case FAILED:
            case CANCELED:
                connectionListener.onConnectionFailed(state, 0);
                if (service != null) {
                    service.endModuleSession();
                }
                break;
            default:
                connectionListener.onConnectionChange(state);
            }
        }
    }

    @Override
    public void onAuthenticateResult(DataWriter newWriter) {
        if (auth != null) {
            auth.stop();
            auth = null;
            writer = newWriter;
            if (writer != null) {
                if (sync == null) {
                    sync = new SyncDevice(this, service, key, writer);
                    // The service is pointed at sync only after run returns.
                    sync.run();
                    service.setDelegatedBluetoothConnectionListener(sync);
                }
            } else if (service != null) {
                service.endModuleSession();
            }
        }
    }

    @Override
    public void onSyncResult(KeyzeeKey newKey, boolean logs) {
        if (sync != null) {
            sync.stop();
            sync = null;
            // No stage remains, so the service is left without a delegated listener.
            service.setDelegatedBluetoothConnectionListener(null);
            if (newKey != null) {
                connectionOver = true;
                // Keys are saved only when the sync reports logs. A save failure ends the session,
                // but connectionOver stays true.
                if ( logs ) {
                    try {
                        service.saveKeys();
                    } catch (KeyzeeException e) {
                        service.endModuleSession();
                    }
                }
            } else if (service != null) {
                service.endModuleSession();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Stops the writer and any running stage, then drops references; connectionListener and
        // lastStatus are kept.
        if (writer != null) {
            writer.close();
        }

        if (finding != null) {
            finding.stop();
        }
        if (connection != null) {
            connection.stop();
        }
        if (auth != null) {
            auth.stop();
        }
        if (sync != null) {
            sync.stop();
        }
        sync = null;
        key = null;
        auth = null;
        connection = null;
        finding = null;
        writer = null;
        functionListener = null;
        service = null;
    }

    @Override
    public void setFunctionListener(KeyFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    @Override
    public void doCommand(SdkVirtualKeyCommand iCommand) {
        // Until authentication produces a writer, this and the following forwarding methods do
        // nothing.
        if (writer != null) {
            writer.doCommand(functionListener, iCommand);
        }
    }

    @Override
    public void checking(KeyzeeKey keyzee, KeyCheckingListener listener, List<KeyzeeDamage> newDamages, boolean allowAutoReconnect) {
        if (writer != null) {
            writer.checking(listener, newDamages, allowAutoReconnect);
        }
    }

    @Override
    public void postChecking(KeyzeeKey keyzee, KeyStageListener listener, int energyLevel, int kilometers) {
        if (writer != null) {
            writer.postChecking(listener, energyLevel, kilometers);

        }

    }

    @Override
    public void getLocation(KeyLocationListener keyLocationListener) {
        if (writer != null) {
            writer.doLocation(keyLocationListener);
        }
    }

    @Override
    public SdkKey getKey() {
        return key;
    }
}
