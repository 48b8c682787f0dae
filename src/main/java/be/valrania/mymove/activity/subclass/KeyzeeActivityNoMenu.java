/*
 * Base activity for screens without the side menu, such as sign-in flows. On create it applies the
 * cached user's language, then either asks the application to load the key service or runs init
 * straight away. Unlike the menu variant, init does no SDK sign-in and calls initValue after the
 * view setup. Login helpers copy a KeyzeeUser's data into the cached AppUser, open the bookings
 * screen, or reset the cache and optionally end the SDK user session. Loading changes travel as
 * messages through MainHandler to updateUI, which shows or hides iconProgress.
 */
package be.valrania.mymove.activity.subclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import be.valrania.mymove.activity.Bookings;
import be.valrania.mymove.activity.interfaces.InterfaceKeyzeeActivity;
import be.valrania.mymove.application.InterfaceKeyzeeService;
import be.valrania.mymove.application.KeyzeeApplication;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.error.ProcessError;
import be.valrania.mymove.error.ProcessErrorImpl;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.enums.KeyzeeEnvironment;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

public abstract class KeyzeeActivityNoMenu extends FragmentActivity implements  InterfaceKeyzeeActivity,InterfaceKeyzeeService{

    static final String STATE_CURRENT_USER = "currentuser";
    protected AppCache cache;
    protected AppUser lastUser;
    protected boolean onLoading;
    protected ProgressBar iconProgress;
    protected ProcessError processError;
    protected ServiceKeyzee service;
    protected MainHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MainHandler();
        // The language is applied in onCreate, before any view is built, rather than in onResume
        // as in the menu variant.
        cache = AppCache.getInstance(this.getApplicationContext());
        lastUser = cache.getLastUser();
        if (lastUser != null) {
        	AndroidUtils.changeLanguage(this, lastUser.getLocale());
        }
        
        service =  ((KeyzeeApplication)getApplicationContext()).getService();

        // As in the menu variant, a missing service is loaded by the application with this
        // activity passed in, and init is not called here.
        if (service == null) {
         	((KeyzeeApplication)getApplicationContext()).loadService(this);
        } else {
            init();
        }
        

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void init() {

        // No authentication step here; values are initialised after the views, so view setup
        // cannot rely on initValue.
        initView();
        initWidget();
        initListener();
        initValue();
        initDynamiqueContent();

    }

    public void initWidget() {
    	 
        if(KeyzeeApplication.ENV != KeyzeeEnvironment.PRODUCTION){
     	   ViewGroup  view = (ViewGroup)findViewById(android.R.id.content) ;
     	   if(view!= null){
 	    	   View ribbonView = LayoutInflater.from(this).inflate(R.layout.test_ribbon, view, false);
 	    	   view.addView(ribbonView);
 	    	   
     	   }
        }
        // The right menu button is made invisible rather than gone, so it keeps its layout space.
        View mRightMenuButton = findViewById(R.id.menu_button_right);
        if (mRightMenuButton != null) {
        	mRightMenuButton.setVisibility(View.INVISIBLE);
        }
        
    }

    public void initListener() {
    }

    public void initValue() {
    	
    }

    public void initDynamiqueContent() {
        // Replays the current loading flag so a new view matches it.
        changeLoading(onLoading);
    }


    protected void changeLoading(boolean loading) {
        this.onLoading = loading;
        Message message = new Message();
        // This message code is 103, while the menu variant uses 101 for the same purpose.
        message.what = UI_STATE_LOADING_CHANGE;
        message.obj = onLoading;
        handler.sendMessage(message);
    }

    protected void loadingMode() {
        // iconProgress is expected to be set by a subclass; while it is null, loading shows
        // nothing.
        if (iconProgress != null) {
            iconProgress.setVisibility(View.VISIBLE);
        }

    }

    protected void loadingCompleteMode() {
        if (iconProgress != null) {
            iconProgress.setVisibility(View.INVISIBLE);
        }
    }

    protected void loginSuccess() {
        // Needs lastUser to be non-null; it is saved, its locale applied, then bookings open with
        // a full server sync and this screen finishes so back does not return to it.
        cache.saveLastUser(lastUser);
        AndroidUtils.changeLanguage(this, lastUser.getLocale());
        startActivity(Bookings.initBooking(KeyzeeActivityNoMenu.this, Bookings.SYNCRONIZE_SERVER_ALL));
        this.finish();
    }

    protected void saveUser(KeyzeeUser user) {
        lastUser.setId(user.getId());
        lastUser.setCallCenterPhone(user.getAccount().getCallCenterNumber());
        lastUser.setLocale(user.getLanguage());

        // The reset flag is only ever set to true here; a false value never clears an earlier
        // true.
        if (user.isFirstConnection()) {
            lastUser.setNeedToResetPassword(user.isFirstConnection());
        }

        cache.saveLastUser(lastUser);
    }


    protected void cleanCache(boolean stopSDKContext) {
        // lastUser becomes an empty AppUser, not null, so later calls such as saveUser can still
        // write into it.
        lastUser = new AppUser();
        if (cache != null) {
            cache.resetUser();
        }
        // When stopSDKContext is true and a service exists, its key cache is also cleared and its
        // user session ended.
        if (stopSDKContext) {
            if (service != null) {
                service.cleanKeyCache();
                service.endUserSession();
            }
        }
    }

    public ProcessError getProcessError() {
        if (processError == null) {
            processError = new ProcessErrorImpl(this);
        }
		return processError;
    }

    
    /**
     * Constants for view communication
     */
     public static final byte UI_STATE_LOADING_CHANGE = 103;

	@Override
	public ServiceKeyzee getService() {
		return service;
	}

	@Override
	public void setService(ServiceKeyzee aservice) {
		service = aservice;		
	}
   
    protected void updateUI(int msgWhat, Object msgObject) {

        switch (msgWhat) {
            case UI_STATE_LOADING_CHANGE:
                try {
                    // A null or non-Boolean obj throws; the catch logs it instead of crashing.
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
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	    // A child screen that returns result code 150 closes this activity as well.
	    if(resultCode == 150){
	    	finish();
	    }
	    
    }
    
    /**
     * Bound to the looper of the thread that creates it in onCreate, so updateUI runs there.
     */
    @SuppressLint("HandlerLeak")
    public class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            updateUI(msg.what, msg.obj);
        }
    }

    public void dismissFragments(String... tags) {
        DialogFragment dialog;
        for (String tag : tags) {
            // A missing tag is skipped; anything found is cast to DialogFragment.
            dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null)
                dialog.dismiss();
        }

    }
}
