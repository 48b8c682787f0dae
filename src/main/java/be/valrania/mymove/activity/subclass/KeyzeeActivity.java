/*
 * Base activity for the menu screens that use the key service. On create it takes the service from
 * the application object. If the service is missing, it hands this activity to the application's
 * loadService; otherwise it runs init at once. init loads the cached user, signs the SDK in with
 * that user's login and password when the service is not yet authenticated, then builds the view,
 * widgets, listeners and dynamic content. Loading changes are posted to a MainHandler, which calls
 * updateUI; updateUI dispatches to the loadingMode and loadingCompleteMode hooks. Key-function
 * callbacks play sounds and send errors to a lazily built ProcessError. The call-center flow turns
 * cached stations with a phone number into a picker dialog that dials the chosen one.
 */
package be.valrania.mymove.activity.subclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.valrania.mymove.activity.Login;
import be.valrania.mymove.activity.MenuActivity;
import be.valrania.mymove.activity.interfaces.InterfaceKeyzeeActivity;
import be.valrania.mymove.adapter.StationAdapter;
import be.valrania.mymove.application.InterfaceKeyzeeService;
import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.error.ProcessError;
import be.valrania.mymove.error.ProcessErrorImpl;
import be.valrania.mymove.listener.OnStationDialogDismissed;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.pojo.AppUserStations;
import be.valrania.mymove.sdk.enums.KeyzeeEnvironment;
import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyzeeListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeStation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.utils.AndroidUtils;
import be.valrania.mymove.widget.DialogStation;

import fr.europcar.tomycar.R;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyzeeActivity extends MenuActivity implements KeyFunctionListener, InterfaceKeyzeeActivity, InterfaceKeyzeeService {

    protected final Handler mSyncServicePollingHandler = new Handler();
    static final String STATE_CURRENT_USER = "currentuser";
    public static final int KEY_ACTIVITY_RESULT = 403;
    public static final int CAMERA_ACTIVITY_RESULT = 404;
    public static final int ADD_DAMAGE_ACTIVITY_RESULT = 405;
    public static final int RESULT_KEY_CHECKIN_CANCELED = 4010;
    public static final int RESULT_KEY_ERROR = 4011;
    public static final int RESULT_KEY_BACK = 4012;
    /**
     * These two are aliases, not new codes: lose-connection equals RESULT_KEY_ERROR (4011) and
     * disconnection equals RESULT_KEY_BACK (4012), so a receiver sees identical values.
     */
    public static final int RESULT_KEY_LOSE_CONNECTION = RESULT_KEY_ERROR;
    public static final int RESULT_KEY_DISCONNECTION = RESULT_KEY_BACK;
    public static final int RESULT_RESERVATION_RESTITUTION = 4003;
    public static final int RESULT_RESERVATION_SYNC = 4004;
    public static final int RESULT_RESERVATION_EXTENTED = 4005;
    public static final int RESULT_RESERVATION_INVALID_STATE = 4006;
    protected static final String DIALOG_STATION = "DialogStation";
    protected AppCache cache;
    protected AppUser lastUser;
    /**
     * Created in onCreate; sendMessage and changeLoading need it, so they must not run before
     * onCreate.
     */
    protected MainHandler handler;
    protected ProcessError processError;
    protected ServiceKeyzee service;
    protected KeyzeeUser keyzeeUser;
    /**
     * Last loading flag set through changeLoading; initDynamiqueContent replays it so a freshly
     * built view shows the current state.
     */
    protected boolean onLoading;
    private View mRightMenuButton;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        handler = new MainHandler();
        service =  ((KeyzeeApplication)getApplicationContext()).getService();
        // A null service means the application has not loaded it yet, so init is not called here.
        if (service == null) {
            	((KeyzeeApplication)getApplicationContext()).loadService(this);
            }else {
                init();
            }
       
            // The layout may have no right menu button, hence the null check before wiring it to
            // animateRightMenu.
            mRightMenuButton = findViewById(R.id.menu_button_right);
            if (mRightMenuButton != null){
            	mRightMenuButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						animateRightMenu();
						
					}
				});
            }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the language follows the cached user's locale, which may
        // have changed while the screen was hidden.
        cache = AppCache.getInstance(this.getApplicationContext());
        lastUser = cache.getLastUser();
        if (lastUser != null) {
            AndroidUtils.changeLanguage(this, lastUser.getLocale());
        }
    }

    /**
     * authenticate sdk and check if login password are correct, if not finish the activity
     */
    @Override
    public void init() {
        // With no service the whole init sequence is skipped.
        if (service != null) {
            // Must come before authentication, which reads lastUser.
            initValue();
            
           
            // Sign-in is attempted only when the service reports it is not already authenticated.
            if (!service.isAuthenticated()) {
            	// Without a cached user there is nothing to sign in with: refused like an unknown user.
            	State state = lastUser == null ? new State(ErrorCode.ACCESS_DENIED) : service.authenticateSdk(lastUser.getLogin(), lastUser.getPassword());
            	
            	// finish only schedules the close; the view setup below still runs in this same
            	// call.
            	if(state.getErrorCode() != ErrorCode.NO_ERROR){
            		 finish();
            	}
            	
            	
            }
            initView();
            initWidget();
            initListener();            
            initDynamiqueContent();
            
        }

    }

    @Override
    public void initWidget() {
    	 
       // The test ribbon is added in every environment except production.
       if(KeyzeeApplication.ENV != KeyzeeEnvironment.PRODUCTION){
    	   ViewGroup  view = (ViewGroup)findViewById(android.R.id.content) ;
    	   if(view!= null){
	    	   // Inflated without attaching, then added as the last child of the content frame, so
	    	   // it is drawn over the screen's own layout.
	    	   View ribbonView = LayoutInflater.from(this).inflate(R.layout.test_ribbon, view, false);
	    	   view.addView(ribbonView);
    	   }
       }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initValue() {
        cache = AppCache.getInstance(this.getApplicationContext());
        lastUser = cache.getLastUser();
    }

   

    @Override
    public void initDynamiqueContent() {
        // Replays the stored flag through the handler rather than assuming a default state.
        changeLoading(onLoading);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start, including doCall and doStartActivity, goes through startActivityForResult
        // with request code 0, so results come back to onActivityResult with code 0.
        super.startActivityForResult(intent, 0);
    }
    

    @Override
    public void onFunctionDone(KeyzeeKeyFunction fonction) {
        // UNLOCK and LOCK play the same sound; every other function plays the start sound.
        switch (fonction) {
            case UNLOCK:
                playSound(this, R.raw.control_unlock_car_door);
                break;
            case LOCK:
                playSound(this, R.raw.control_unlock_car_door);
                break;
            default:
                playSound(this, R.raw.control_start_car);
                break;

        }
        
        
    }

    /**
     * @param state gives information on how to process this error.
     */
    @Override
    public void onError(KeyzeeKeyFunction fonction, StateModule state) {
        // Only the state's code is handed on, not the StateModule itself.
        getProcessError().processError(state.getCode());
    }

    /**
     * Open Call contact
     */
    public void doCall(String argPhone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; trim
        // acts on the whole URI text, so "tel:" + " 123 " becomes "tel: 123".
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(("tel:" + argPhone).trim())));
    }

    public void doCallCenter() {
        // Collects only stations that have a usable phone number.
        List<KeyzeeStation> callCenterStation = new ArrayList<KeyzeeStation>();


        // A null result, such as when no stations are cached for the user, leaves the list empty
        // and leads to the toast below.
        AppUserStations userStations = cache.getUserStations(lastUser);
        if (userStations != null) {
            List<KeyzeeStation> stationList = userStations.getUserStation()
                    .getStations();
            for (KeyzeeStation keyzeeStation : stationList) {
                // Null numbers and numbers that are blank after trimming, e.g. "  ", are skipped.
                if (keyzeeStation.getPhoneNumber() == null
                        || keyzeeStation.getPhoneNumber().trim()
                        .equals("")) {
                    continue;
                }
                callCenterStation.add(keyzeeStation);

            }

        }
        if (callCenterStation.isEmpty()) {
            AndroidUtils.toastBottom(getApplicationContext(),
                    R.string.error_no_station).show();
        } else {
            // Any picker already shown under this tag is dismissed first, so only one is on
            // screen.
            dismissFragments(DIALOG_STATION);
            DialogStation dialogStation = new DialogStation(new OnStationDialogDismissed() {

                @Override
                public void onDismiss() {

                }

                @Override
                public void onValidate(KeyzeeStation chosenStation) {
                    // The picker is closed before the dialer is opened with the chosen station's
                    // number.
                    dismissFragments(DIALOG_STATION);
                    doCall(chosenStation.getPhoneNumber());

                }
            }, new StationAdapter(getApplicationContext(), callCenterStation));
            if (dialogStation != null) {
                dialogStation.show(getSupportFragmentManager(), DIALOG_STATION);
            }

        }
    }

    /**
     * Listener for SDK processes: completion clears the loading state, and both access denial and
     * errors pass the full State to ProcessError.
     */
    protected class KeyzeeListenerImpl implements KeyzeeListener {

        @Override
        public void onProcessDone() {
            changeLoading(false);
        }

        @Override
        public void onAccesDenied(State state) {

            getProcessError().processError(state);
        }

        @Override
        public void onError(State state) {
            getProcessError().processError(state);
        }
    }


    /**
     * The flag is stored at once, but the UI change happens later, when the handler delivers the
     * message.
     */
    protected void changeLoading(boolean loading) {
        this.onLoading = loading;
        sendMessage(UI_STATE_LOADING_CHANGE, onLoading);
    }

    protected void sendMessage(int what) {
        sendMessage(what, null);
    }

    protected void sendMessage(int what, Object argObject) {
        // A fresh Message per call; the one-argument overload sends a null obj.
        Message msg = new Message();
        msg.what = what;
        msg.obj = argObject;
        handler.sendMessage(msg);
    }

    /**
     * Empty hook run on the handler when loading starts; subclasses override it.
     */
    protected void loadingMode() {

    }

    /**
     * Empty hook run on the handler when loading ends.
     */
    protected void loadingCompleteMode() {

    }


    @Override
    public void onBackPressed() {
    	// When the right menu is open, back only closes it.
    	if (mRightMenuOpen) {
            animateRightMenu();
        } else {

        	// canGoback defaults to true; subclasses returning false get the exit confirmation
        	// instead.
        	if (canGoback()) {
        		finish();
        	} else {
        		cannotGoBack();
        	}
        }
    	
    }
    
    protected void cannotGoBack(){
    	
    	 // Not cancelable, so only the buttons close it: OK finishes the activity and Cancel just
    	 // closes the dialog.
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(R.string.warning_message_exit_app).setCancelable(false)
                 .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         finish();
                     }
                 })
                 .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                     }
                 });
         AlertDialog alert = builder.create();
         alert.show();
    }

    public void doStartActivity(Intent intent) {
        this.startActivity(intent);
    }

    /**
     * Blocks the calling thread for the given milliseconds; any exception, including interruption,
     * is printed and swallowed.
     */
    protected void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public KeyzeeUser getKeyzeeUser() {
        // Returns null unless a service exists and reports itself authenticated.
        return (this.service != null && this.service.isAuthenticated()) ? this.service.getKeyzeeUser() : null;
    }

    public ProcessError getProcessError() {
        // Built on first use and reused for the life of this activity.
        if (processError == null) {
            processError = new ProcessErrorImpl(this);
        }
        return processError;
    }

    /**
     * Play sound of application
     */
    public static void playSound(Context argContext, int id) {
        // Each call creates its own player, and the completion listener releases that instance
        // once playback ends.
        final MediaPlayer mediaPlayer = MediaPlayer.create(argContext, id);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
    }
    public void closeBluetooth() {
        if (service != null) {
            service.endModuleSession();
        }
    }




    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to that
     * thread's looper and runs updateUI there.
     */
    public class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            updateUI(msg.what, msg.obj);
        }
    }

    protected void log(Exception argException) {
        argException.printStackTrace();
    }

    /**
     * Logger
     *
     * @param message
     */
    protected void log(String message) {
        // Appending "" turns a null message into the text "null".
        Log.e(this.getClass().getSimpleName(), message + "");
    }

    /**
     * Constants for view communication
     */
    public static final byte UI_STATE_LOADING_CHANGE = 101;


    protected void updateUI(int msgWhat, Object msgObject) {

        switch (msgWhat) {
            case UI_STATE_LOADING_CHANGE:
                try {
                    // A null or non-Boolean obj throws here; the catch below logs it instead of
                    // crashing.
                    boolean isLoading = (Boolean) msgObject;
                    if (isLoading) {
                        loadingMode();
                    } else {
                        loadingCompleteMode();
                    }
                } catch (Exception e) {
                    Log.e("(FATAL) app crash", "error occured while updating UI : " + e.getMessage());
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }
  
    protected boolean canGoback(){

    	return true;
    }

    protected boolean canRefresh(){
    	return false;

    }

    protected boolean check(String s) {

        // Returns true when the string is missing: null or "" give true, while " " gives false.
        return ((s == null || s.length() == 0));
    }

	@Override
	public ServiceKeyzee getService() {
		return service;
	}

	@Override
	public void setService(ServiceKeyzee aservice) {
		service = aservice;
	}
	
	/**
	 * Asks for confirmation; OK logs out with a null state, and Cancel only closes the dialog.
	 */
	public void PopUplogout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_account_disconnect_confirm);
        builder.setCancelable(false);
        
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout(null);
            }
        });            
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

    public void logout(State state) {
        // Cache is set in onResume or initValue; the guard covers a logout before either has run.
        if(cache != null) {
            cache.resetUser();
        }
        // The login screen opens before this activity finishes, carrying the given state.
        startActivity(Login.initLogin(getApplicationContext(),state,null,null));
        finish();

    }

    @Override
    public boolean accessDeniedState(State state) {
        startActivity(Login.initLogin(getApplicationContext(),state,null,null));
        finish();
        return true;
    }


    /**
     * Each tag is looked up separately; tags with no fragment are skipped, and a fragment found is
     * assumed to be a DialogFragment.
     */
    public void dismissFragments(String... tags) {
        DialogFragment dialog;
        for (String tag : tags) {
            dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null)
                dialog.dismiss();
        }

    }


}
