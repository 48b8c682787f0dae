/*
 * Shows the splash screen and decides where the app goes next, once two things have both finished.
 * One is a fixed 1750 ms timer. The other is a re-authentication of the last logged-in user. Each
 * finish sets its flag, processTimerOver or processAuthenticateOver, and calls processDone.
 * processDone routes only when both flags are true: it opens Login with any error, terms or secret
 * question it has collected, or calls loginSuccess. The timer fires on a background thread, so it
 * reports through the inherited handler with the RUN_USER_CONNEXION message id instead of calling
 * processDone directly.
 */
package be.valrania.mymove.activity;

import android.view.View;
import android.widget.TextView;

import be.valrania.mymove.activity.subclass.KeyzeeActivityNoMenu;
import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.listener.AuthenticateListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeTermsAndConditions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;
import be.valrania.mymove.sdk.utils.ErrorCode;
import be.valrania.mymove.utils.AndroidInternetUtils;
import be.valrania.mymove.utils.AndroidUtils;

import fr.europcar.tomycar.R;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends KeyzeeActivityNoMenu {

	/**
	 * Message id that updateUI matches to run processDone after the timer fires.
	 */
	private final static byte RUN_USER_CONNEXION = 0; 
	
	/**
	 * Minimum splash display time in milliseconds.
	 */
	private final static int SPLASH_TIMER = 1750;
	
	private TimerSplash timerSplash;
	private boolean processTimerOver;
	private boolean processAuthenticateOver;
	private State stateAuthentification;
	private KeyzeeTermsAndConditions tc;
	private String secretQuestion;
	
	// Loading indicators
	private TextView textVersion;
	private View progress;
	private View textConnection;
	
	@Override
	public void initView() {
		setContentView(R.layout.l_splash);
	}
	

	@Override
	public void initWidget() {
		textVersion = (TextView)findViewById(R.id.splash_version);
		progress = findViewById(R.id.progressBar1);
		textConnection = findViewById(R.id.view5);
	}

	
	@Override
	public void initDynamiqueContent() {
		textVersion.setText(getResources().getString(R.string.splash_version).replace("{0}", AndroidUtils.getVersion(this)));
	}
	
	@Override
	public void initValue() {
		
		cache = AppCache.getInstance(getApplicationContext());
		lastUser = cache.getLastUser();
		

		// With no logged-in user there is nothing to authenticate, so that side counts as done and
		// only the timer gates routing.
		if(lastUser == null || !lastUser.isLogged()){
			processAuthenticateOver = true;
			changeLoading(false);
		}else {
			// A logged-in user is re-authenticated with the stored login and password, and the
			// loading indicators are shown.
			authenticate();
			changeLoading(true);
		}
		
		
		
		timerSplash = new TimerSplash();
		new Timer().schedule(timerSplash, SPLASH_TIMER );
		
	}
	
	
	
	
	protected void authenticate() {
		// Authenticate only when a connection is available
		if( AndroidInternetUtils.isConnected(Splash.this)) {
			service.authenticate(lastUser.getLogin(), lastUser.getPassword(), new AuthenticateListenerImpl());
		}else{
			processAuthenticateOver = true;
		}
		changeLoading(true);
    }
	

	protected void updateUI(int what, Object datas) {
		switch (what) {
		case RUN_USER_CONNEXION:
			processDone(null);
			break;
		default:
			super.updateUI(what, datas);
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void loadingMode() {
		textVersion.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		textConnection.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void loadingCompleteMode() {
		textVersion.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		textConnection.setVisibility(View.GONE);
	}
	
	
	/**
	 * A null state keeps the stored one; e.g. onError at 800 ms stores its state but waits, then
	 * the timer's processDone(null) at 1750 ms routes to Login with that error.
	 */
	private  void processDone(State newStateAuthentification){
		if(newStateAuthentification != null){
			stateAuthentification = newStateAuthentification;
		}
		
		if(processTimerOver && processAuthenticateOver){
			// Any state other than NO_ERROR goes to Login, carrying the terms and the secret
			// question gathered by the callbacks.
			if(stateAuthentification != null && stateAuthentification.getErrorCode() != ErrorCode.NO_ERROR){
				startActivity(Login.initLogin(getApplicationContext(), stateAuthentification, tc, secretQuestion));
				finish();
			}else{
				if(lastUser != null && lastUser.isLogged()){
					if(lastUser.isNeedToResetPassword()){
						// A user who must reset the password is sent to Login with the
						// first-connection state instead of completing login.
						startActivity(Login.initLogin(getApplicationContext(),new State(ErrorCode.NO_ERROR_AND_FIRST_CONNECTION), null,null));
					}else{
						loginSuccess();
					}
					finish();
				}else{
					startActivity(Login.initLogin(getApplicationContext(),new State(ErrorCode.NO_ERROR), null,null));
					finish();
				}
				
				
			}
		}
	}
	
	@Override
	public boolean accessDeniedState(State state) {
		// Opens Login with the denial state and closes the splash; the callers clear
		// processAuthenticateOver, so the later timer call to processDone cannot route a second
		// time.
		startActivity(Login.initLogin(getApplicationContext(),state, null,null));
		finish();
		return true;
	}
	
	
	private class AuthenticateListenerImpl implements AuthenticateListener{

		public void onProcessDone() {}
		
		public void onAuthenticated(KeyzeeUser keyzeeUser,
				boolean permissionHasChange, boolean otherDeviceDetectedSince) {
			if(otherDeviceDetectedSince){
				// Another device was detected, so the flow is treated as denied instead of saving
				// the user.
				processAuthenticateOver = false;
				accessDeniedState(new State(ErrorCode.ERROR_OTHER_DEVICE_DETECTED_SINCE));
			}else{
				processAuthenticateOver = true;
				// The refreshed user is saved before routing, so loginSuccess works from
				// up-to-date data.
				saveUser(keyzeeUser);
				processDone(new State(ErrorCode.NO_ERROR));
			}
			
		}
		public void onAccesDenied(State state) {
			processAuthenticateOver = false;
			accessDeniedState(state);
		}
		
		/**
		 * The question is kept so processDone can pass it to Login along with the state.
		 */
		public void onSecretResponseRequest(State state, String secretQuestion) {
			processAuthenticateOver = true;
			Splash.this.secretQuestion = secretQuestion;
			processDone(state);
		}
		public void onNeedToAcceptTc(State state, KeyzeeTermsAndConditions tcs) {
			processAuthenticateOver = true;
			Splash.this.tc = tcs;
			processDone(state);
		}
		
		public void onError(State state) {
			processAuthenticateOver = true;
			processDone(state);
		}
	} 
	
	
	
	private class TimerSplash extends TimerTask{

		@Override
		public void run() {
			// Clearing the reference marks the timer as spent; the flag is set before sending the
			// message so processDone sees it.
			timerSplash = null;
			processTimerOver = true;
			handler.sendEmptyMessage(RUN_USER_CONNEXION);
		}
	}


}
