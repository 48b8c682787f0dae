package be.valrania.mymove.sdk.service.impl;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import be.valrania.mymove.sdk.enums.KeyzeeEnvironment;
import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.KeyBluetooth;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.ServiceNetwork;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.listener.BluetoothConnectionListener;
import be.valrania.mymove.sdk.service.listener.CancelReservationListener;
import be.valrania.mymove.sdk.service.listener.ConnectionListener;
import be.valrania.mymove.sdk.service.listener.CreateReservationListener;
import be.valrania.mymove.sdk.service.listener.DisconnectionListener;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.listener.PullReservationListener;
import be.valrania.mymove.sdk.service.listener.PullReservationsListener;
import be.valrania.mymove.sdk.service.listener.PushReservationListener;
import be.valrania.mymove.sdk.service.listener.ReservationMaxExtendDateListener;
import be.valrania.mymove.sdk.service.listener.ReservationRestitutionListener;
import be.valrania.mymove.sdk.service.listener.ReservationUpdateEndDateListener;
import be.valrania.mymove.sdk.service.listener.ResetPasswordListener;
import be.valrania.mymove.sdk.service.listener.SecretQuestionListener;
import be.valrania.mymove.sdk.service.listener.UpdateReservationListener;
import be.valrania.mymove.sdk.service.listener.UserStationsListener;
import be.valrania.mymove.sdk.service.listener.UserVehiclesListener;
import be.valrania.mymove.sdk.service.listener.VehicleLocationListener;
import be.valrania.mymove.sdk.service.listener.VehiclePlanningListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeToken;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.sdk.service.pojo.internal.SdkAccount;
import be.valrania.mymove.sdk.service.pojo.internal.SdkBluetoothParameter;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkToken;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;
import be.valrania.mymove.sdk.utils.KeyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class ServiceKeyzeeImpl extends Service implements ServiceKeyzee, BluetoothConnectionListener {

    private static final int FOREGROUND_ID = 1501234;
    public KeyzeeEnvironment ENV;
    protected String apiKey;
    private CacheHandler cache;
    private boolean isInit;
    private IBinder mBinder = new KeyzeeBinder();
    private KeyBluetooth bluetooth;
    private DisconnectionListener disconnectionAppListener;
    private final KeyzeeReservationStatus[] statusToNotShow = {KeyzeeReservationStatus.FINISHED, KeyzeeReservationStatus.PAST};
    private BluetoothConnectionListener delegatedBluetoothConnectionListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class KeyzeeBinder extends Binder {

        private KeyzeeBinder() {
        }

        public ServiceKeyzee getService(String apiKey, KeyzeeEnvironment ENV) {
            ServiceKeyzeeImpl.this.apiKey = apiKey;
            ServiceKeyzeeImpl.this.ENV = ENV;
            init();
            return ServiceKeyzeeImpl.this;
        }
    }

    synchronized void init() {
        if (!isInit) {
            ServiceBluetoothConnection.init(getApplicationContext());
            ServiceBluetoothConnection.setListener(this);
            ServiceNetwork.init(getApplicationContext());
            SdkParameter.init(getApplicationContext(), apiKey, ENV);
            cache = CacheHandler.getInstance(getApplicationContext());
            initReservation();
            isInit = true;
        }
    }

    @Override
    public State authenticateSdk(String login, String password) {

        init();
        State state;
        SdkUser userConnected;
        userConnected = cache.getUser(login);
         if (userConnected == null) {
            state = new State(1);
        } else {
            userConnected.setLogin(login);
            userConnected.setPassword(password);
            initUser(userConnected, true);
            state = new State(0);
        }
        return state;
    }



    @Override
    public State authenticateSdk(String login, String password, boolean initAll) {
        init();
        SdkUser userConnected;
        State state;
        userConnected = cache.getUser(login);
         if (userConnected == null) {
            state = new State(1);
        } else {
            userConnected.setLogin(login);
            userConnected.setPassword(password);
            initUser(userConnected, initAll);
            state = new State(0);
        }
        return state;
    }


    @Override
    public State authenticateTokenSdk(String token, boolean initAll) {
        init();
        SdkUser userConnected;
        State state;
        userConnected = cache.getUser(token);
        if (userConnected == null) {
            state = new State(1);
        } else {
            userConnected.setTokenValue(token);
            initUser(userConnected, initAll);
            state = new State(0);
        }
        return state;
    }

    @Override
    public void authenticate(String login, String password,
                             AuthenticateListener listener) {
        authenticate(login, password, null, null, listener);
    }

    @Override
    public void authenticate(String login, String password,
                             KeyzeeTermsAndConditions tc, AuthenticateListener listener) {
        authenticate(login, password, null, tc.getId(), listener);
    }

    @Override
    public void authenticate(String login, String password,
                             String secretResponse, AuthenticateListener listener) {
        authenticate(login, password, secretResponse, null, listener);
    }

    @Override
    public void authenticateToken(String token, AuthenticateListener listener) {
        authenticateT(token,  null, null, listener);
    }

    @Override
    public void authenticateToken(String token, KeyzeeTermsAndConditions tc,
                                  AuthenticateListener listener) {
        authenticateT(token,  null, tc.getId(), listener);
    }

    @Override
    public void authenticateToken(
            String token,
            String secretResponse, AuthenticateListener listener) {
        authenticateT(token,  secretResponse, null, listener);
    }

    private void authenticateT(String token,
                               String secretResponse, Long userCurrentTcId, AuthenticateListener listener) {
        init();
        AsyncAuthenticate authen = new AsyncAuthenticate(this, token,
                 secretResponse, userCurrentTcId, listener);
        authen.execute();
    }

    private void authenticate(String login, String password,
                              String secretResponse, Long userCurrentTcId, AuthenticateListener listener) {
        init();
        AsyncAuthenticate authen = new AsyncAuthenticate(this, login, password,
                secretResponse, userCurrentTcId, listener);
        authen.execute();
    }

    @Override
    public void resetCredentials(String login, String password) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        SdkUser sdkUser = cache.getSdkUser();
        sdkUser.setLogin(login);
        sdkUser.setPassword(password);
    }

    @Override
    public void resetToken(String token) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        cache.getSdkUser().setTokenValue(token);
    }

    @Override
    public void getUserSecretQuestion(String login, SecretQuestionListener listener) {
        init();
        AsyncSecretQuestion secret = new AsyncSecretQuestion(this, login, listener);
        secret.execute();
    }

    @Override
    public void resetPassword(String login, String secretResponse, ResetPasswordListener listener) {
        init();
        AsyncResetPassword reset = new AsyncResetPassword(this, login, secretResponse, listener);
        reset.execute();
    }

    @Override
    public void pullReservation(PullReservationListener listener, Long id) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUpdatedKey async = new AsyncUpdatedKey(this, listener, id);
        async.execute();
    }

    @Override
    public void pullReservations(PullReservationsListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUpdatedKeys async = new AsyncUpdatedKeys(this, listener);
        async.execute();
    }

    @Override
    public void getUserVehicles(UserVehiclesListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUserVehicles vehicles = new AsyncUserVehicles(this, listener);
        vehicles.execute();
    }

    @Override
    public void getUserStations(UserStationsListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUserStations stations = new AsyncUserStations(this, listener);
        stations.execute();
    }

    @Override
    public void getVehiclePlanning(DateTime beginDate, DateTime endDate, Long idVehicule,
                                   VehiclePlanningListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncVehiclePlanning planning = new AsyncVehiclePlanning(this, beginDate, endDate, idVehicule,
                listener);
        planning.execute();
    }

    @Override
    public void createReservation(DateTime beginDate, DateTime endDate,
                                  Long vehiculeId, boolean samePeriod, boolean closestPeriod,
                                  CreateReservationListener listener) {
        createReservation(beginDate, endDate, vehiculeId, samePeriod,
                closestPeriod, null, null, listener);

    }

    @Override
    public void createReservation(DateTime beginDate, DateTime endDate,
                                  Long vehiculeId, boolean samePeriod, boolean closestPeriod,
                                  String commentaire, CreateReservationListener listener) {
        createReservation(beginDate, endDate, vehiculeId, samePeriod, closestPeriod, commentaire, null, listener);

    }

    @Override
    public void createReservation(DateTime beginDate, DateTime endDate,
                                  Long vehiculeId, boolean samePeriod, boolean closestPeriod,
                                  String commentaire, Boolean professionalUsage, CreateReservationListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncCreateReservation async = new AsyncCreateReservation(this, beginDate, endDate,
                vehiculeId, samePeriod, closestPeriod, commentaire, professionalUsage, listener);
        async.execute();
    }

    void updateReservation(KeyzeeKey key, DateTime beginDate, DateTime endDate, Long idVehicule,
                           boolean accept, boolean samePeriod, String comment, Boolean professionalUsage, UpdateReservationListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUpdateKey async = new AsyncUpdateKey(this,
                cache.getSdkKeys().get(key.getReservation().getId()), beginDate, endDate, idVehicule,
                accept, samePeriod, comment, professionalUsage, listener);
        async.execute();
    }

    void getVehicleLocation(KeyzeeKey key, VehicleLocationListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncVehicleLocation async = new AsyncVehicleLocation(this,
                cache.getSdkKeys().get(key.getReservation().getId()), listener);
        async.execute();
    }

    @Override
    public void pushReservations(PushReservationListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncPushKey.run(this, listener, new ArrayList<SdkKey>(cache.getSdkKeys().values()));
    }

    @Override
    public List<KeyzeeReservation> getReservations() {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        return (KeyUtils.extractReservationFromKey(cache.getSdkKeys(), statusToNotShow));
    }

    @Override
    public void synchronize() {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
    }

    @Override
    public void endUserSession() {
        disconnectionAppListener = null;
        delegatedBluetoothConnectionListener = null;
        if (cache != null) {
            KeyCreator.stop();
            cache.clear();
        }
    }

    @Override
    public void endModuleSession() {
        if (bluetooth != null) {
            bluetooth.close();
            bluetooth = null;
        }
        disconnectionAppListener = null;
        delegatedBluetoothConnectionListener = null;
        stopForeground(true);
    }

    @Override
    public KeyzeeUser getConnectedUser() {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        return cache.getSdkUser().getUser();
    }

    @Override
    public KeyzeeToken getToken() {
        if (!isAuthenticated() || cache.getSdkUser().getToken() == null) {
            throw new RuntimeException("Use first the authenticate method");
        }
        return new KeyzeeToken(cache.getSdkUser().getToken());
    }

    @Override
    public List<KeyzeeFaq> getFaqs() {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        return (cache.getSdkFaqs());
    }

    @Override
    public KeyzeeReservation getReservation(Long id) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        KeyzeeReservation result = null;
        Map<Long, SdkKey> sdkKeys = cache.getSdkKeys();
        if (sdkKeys.containsKey(id)) {
            result = KeyUtils.extractReservationFromKey(sdkKeys.get(id));
        }
        return result;
    }

    @Override
    public KeyzeeDamageDefinitions getDamageDefinitions() {
        return ((cache != null) ? cache.getSdkDamageDefinitions() : null);
    }

    @Override
    public KeyzeeKey useKey(Long idReservation) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        KeyzeeKey result = null;
        final Map<Long, SdkKey> cacheKeys = cache.getSdkKeys();
        if (cacheKeys == null || !cacheKeys.containsKey(idReservation)) {
            throw new RuntimeException("Access exception");
        }
        final SdkKey sdkKey = cacheKeys.get(idReservation);
        result = sdkKey.getKey();
        return (result);
    }

    @Override
    public KeyzeeKey getConnectedKey() {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        KeyzeeKey result = null;
        if (bluetooth != null) {
            SdkKey key = bluetooth.getKey();
            if (key != null) {
                result = useKey(key.getReservation().getId());
            }
        }
        return (result);
    }

    @Override
    public Bitmap getDamageImage(KeyzeeDamage keyzeeDamage, boolean thumbnail) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        Bitmap result = null;
        try {
            result = (Bitmap) new ServiceApiImpl().getDamageImage(cache.getSdkUser(), keyzeeDamage, thumbnail).getResult();
        } catch (KeyzeeException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean cleanKeyCache() {
        boolean error = false;
        try {
            if (cache != null) {

                if ((error = cache.cleanKeyCache(cache.getSdkUser()))) {
                    isInit = false;
                }

            } else {
                endUserSession();

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return (error);
    }

    @Override
    public boolean isAuthenticated() {
        return cache != null && cache.getSdkUser() != null;
    }

    void cancelReservation(KeyzeeKey key, CancelReservationListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        closeKeyConnection(key);

        AsyncCancelKey cancel = new AsyncCancelKey(this, cache.getSdkKeys().get(key.getReservation().getId()),
                listener);
        cancel.execute();
    }

    void getReservationMaxExtendDate(KeyzeeKey key, ReservationMaxExtendDateListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncReservationMaxExtendDate time = new AsyncReservationMaxExtendDate(this,
                cache.getSdkKeys().get(key.getReservation().getId()), listener);
        time.execute();
    }

    void updateEndDate(KeyzeeKey key, DateTime newEndDate, ReservationUpdateEndDateListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        AsyncUpdateEndDate update = new AsyncUpdateEndDate(this,
                cache.getSdkKeys().get(key.getReservation().getId()), newEndDate, listener);
        update.execute();
    }

    void restitution(KeyzeeKey key, ReservationRestitutionListener listener) {
        if (!isAuthenticated()) {
            throw new RuntimeException("Use first the authenticate method");
        }
        init();
        closeKeyConnection(key);
        AsyncRestitutionKey update = new AsyncRestitutionKey(this,
                cache.getSdkKeys().get(key.getReservation().getId()), listener);
        update.execute();

    }

    private boolean closeKeyConnection(KeyzeeKey key) {
        boolean result = false;
        KeyzeeKey connectedKey = getConnectedKey();
        if (connectedKey != null
                && connectedKey.getReservation().getId().longValue() == key.getReservation().getId().longValue()) {
            endModuleSession();
            result = true;
        }
        return (result);
    }


    private void initReservation() {
        if (cache.getSdkKeys() == null && cache.getSdkUser() != null) {
            KeyCreator.init(this, cache);
            Map<Long, SdkKey> keys = cache.getSdkKeys(cache.getSdkUser());
            if (keys == null) {
                keys = new HashMap<Long, SdkKey>();
            } else {
                // Keys stored without a BluetoothParameter get a default one
                for (Map.Entry<Long, SdkKey> entry : keys.entrySet()) {
                    SdkKey value = entry.getValue();
                    SdkVirtualKey virtualKey = value.getVirtualKey();
                    if (virtualKey.getBluetoothParameter() == null) {
                        entry.setValue(new SdkKey(new SdkVirtualKey(virtualKey.getSecurities(), virtualKey.getUpdates(), virtualKey.getCommands(), new SdkBluetoothParameter(false)), value.getReservation()));
                    }
                }
            }
            cache.setSdkKeys(keys);
        }
    }

    void connection(KeyzeeKey keyzeeKey, ConnectionListener listener,
                    DisconnectionListener disconnectionListener, KeyFunctionListener keyFunctionListener, boolean stayInForeground, boolean doOperationFromServer) {
        final Long keyId = keyzeeKey.getReservation().getId();
        final Map<Long, SdkKey> cacheKeys = cache.getSdkKeys();
        if (cacheKeys == null || !cacheKeys.containsKey(keyId)) {
            throw new RuntimeException("Access exception");
        }
        final SdkKey cacheKey = cacheKeys.get(keyId);
        if (bluetooth != null) {
            SdkKey keyOnprogress = bluetooth.getKey();
            boolean areEquals = cacheKey.getVirtualKey().getSecurities().getMacAdress().equals(keyOnprogress.getVirtualKey().getSecurities().getMacAdress());
            if (areEquals) {
                bluetooth.resumeConnection(listener, keyFunctionListener, doOperationFromServer);
            } else {
                endModuleSession();
                bluetooth = new KeyBluetoothImpl(this, cacheKey);
                bluetooth.connection(listener, keyFunctionListener, doOperationFromServer);
                disconnectionAppListener = disconnectionListener;
                startForeground(FOREGROUND_ID, new Notification());
            }
        } else {
            bluetooth = new KeyBluetoothImpl(this, cacheKey);
            bluetooth.connection(listener, keyFunctionListener, doOperationFromServer);
            disconnectionAppListener = disconnectionListener;
            startForeground(FOREGROUND_ID, new Notification());
        }
    }

    void setDisconnectionListener(DisconnectionListener listener) {
        disconnectionAppListener = listener;
    }

    void setFunctionListener(KeyFunctionListener listener) {
        if (bluetooth == null) {
            throw new RuntimeException("Access exception");
        }
        bluetooth.setFunctionListener(listener);
    }

    void checking(KeyzeeKey keyzeeKey, KeyCheckingListener listener,
                  List<KeyzeeDamage> newDamages, boolean allowAutoReconnect) {
        if (!isConnected(keyzeeKey)) {
            throw new RuntimeException("Access exception");
        }
        bluetooth.checking(keyzeeKey, listener, newDamages, allowAutoReconnect);
    }

    void postChecking(KeyzeeKey keyzeeKey, KeyStageListener listener,
                      int energyLevel, int kms) {
        if (!isConnected(keyzeeKey)) {
            throw new RuntimeException("Access exception");
        }
        bluetooth.postChecking(keyzeeKey, listener, energyLevel, kms);
    }

    void doCommand(SdkVirtualKeyCommand sdkVirtualKeyCommand) {
        if (bluetooth == null) {
            throw new RuntimeException("Access exception");
        }
        bluetooth.doCommand(sdkVirtualKeyCommand);
    }

    boolean isConnected(KeyzeeKey keyzeeKey) {
        if (bluetooth != null) {
            final Long id = bluetooth.getKey().getReservation().getId();
            return keyzeeKey.getReservation().getId().equals(id);
        } else {
            return bluetooth != null;
        }
    }

    void getLocation(KeyLocationListener listener) {
        if (bluetooth == null) {
            throw new RuntimeException("Access exception");
        }
        bluetooth.getLocation(listener);
    }

    synchronized void initUser(SdkUser user, boolean initAll) {
        SdkUser userIncache = cache.getUser(user.getCredential());
        if (userIncache != null) {
            user.setDeviceChangeCount(userIncache.getDeviceChangeCount());
        }
        cache.setSdkUser(user);
        Long userAccountId = user.getUser().getAccount().getId();
        SdkAccount sdkAccount = cache.getSdkAccount(userAccountId);
        if (sdkAccount == null) {
            sdkAccount = new SdkAccount(userAccountId);
            cache.setSdkAccount(sdkAccount);
            saveAccount();
        } else {
            cache.setSdkAccount(sdkAccount);
        }
        if (initAll) {
            cache.setSdkDamageDefinitions(cache.getSdkDamageDefinitions(user, sdkAccount));
            cache.setSdkFaqs(cache.getSdkFaqs(user, sdkAccount));
        }
        initReservation();
    }

    void refreshToken(SdkToken token) {
        cache.getSdkUser().setToken(token);
    }

    void saveKeys() throws KeyzeeException {
        cache.saveSdkKeys(cache.getSdkUser(), cache.getSdkKeys());
    }

    void saveUser() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    cache.saveSdkUser(cache.getSdkUser());
                } catch (KeyzeeException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void saveAccount() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    cache.saveSdkAccount(cache.getSdkAccount());
                } catch (KeyzeeException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    boolean removeReservation(Long idKey) throws KeyzeeException {
        boolean result = false;

        Map<Long, SdkKey> sdkKeys = cache.getSdkKeys();
        if (sdkKeys.containsKey(idKey)) {
            sdkKeys.remove(idKey);
            saveKeys();
            result = true;
        }
        return (result);
    }

    String getBroadcastName(KeyzeeKey key) {
        final Map<Long, SdkKey> sdkKeys = cache.getSdkKeys();
        final Long id = key.getReservation().getId();
        if (!sdkKeys.containsKey(id)) {
            throw new RuntimeException("Access exception");
        }
        final SdkKey sdkKey = sdkKeys.get(id);
        return sdkKey.getVirtualKey().getSecurities().getBroadcastId();
    }

    void throwEx(int codeErreur) throws KeyzeeException {
        throwEx(new State(codeErreur));
    }

    void throwEx(int codeErreur, String message) throws KeyzeeException {
        throwEx(new State(codeErreur, message));
    }

    void throwEx(State state) throws KeyzeeException {
        throw new KeyzeeException(state);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        if (delegatedBluetoothConnectionListener != null) {
            delegatedBluetoothConnectionListener.onDeviceConnected(device);
        } else {
            if (bluetooth == null && isInit && cache.getSdkKeys() != null) {
                Collection<SdkKey> values = cache.getSdkKeys().values();
                SdkKey keyConnected = null;
                search:
                for (SdkKey sdkKey : values) {
                    boolean areEquals = device.getAddress().equals(sdkKey.getVirtualKey().getSecurities().getMacAdress());
                    if (areEquals) {
                        switch (sdkKey.getStatus()) {
                            case CREATED:
                            case READY:
                                keyConnected = sdkKey;
                                break;
                            case LATE:
                            case IN_USE:
                                keyConnected = sdkKey;
                                // stop iterating
                                break search;
                        }
                    }
                }
                if (keyConnected != null) {
                    bluetooth = new KeyBluetoothImpl(this, keyConnected);
                    bluetooth.connection(device, null, null, false);
                    startForeground(FOREGROUND_ID, new Notification());
                }
            }
        }
    }

    @Override
    public void onDeviceDisconnected(DeviceHandler connection) {
        if (delegatedBluetoothConnectionListener != null) {
            delegatedBluetoothConnectionListener.onDeviceDisconnected(connection);
        } else {
            if (bluetooth != null) {
                SdkKey keyConnected = bluetooth.getKey();
                boolean areEquals = connection.getAddress().equals(keyConnected.getVirtualKey().getSecurities().getMacAdress());
                if (areEquals) {
                    if (disconnectionAppListener != null) {
                        disconnectionAppListener.onDisconnection(KeyUtils.extractReservationFromKey(keyConnected));
                    }
                    endModuleSession();
                }
            }
        }
    }

    @Override
    public void onAdapterOn() {
        if (delegatedBluetoothConnectionListener != null) {
            delegatedBluetoothConnectionListener.onAdapterOn();
        }
    }

    @Override
    public void onAdapterOff() {
        if (delegatedBluetoothConnectionListener != null) {
            delegatedBluetoothConnectionListener.onAdapterOff();
        } else {
            if (disconnectionAppListener != null) {
                disconnectionAppListener.onDisconnection(null);
            }
            endModuleSession();
        }
    }

    protected void setDelegatedBluetoothConnectionListener(BluetoothConnectionListener delegatedListener) {
        this.delegatedBluetoothConnectionListener = delegatedListener;
    }

}
