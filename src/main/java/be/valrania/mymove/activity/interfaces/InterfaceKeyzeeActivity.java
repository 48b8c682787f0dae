package be.valrania.mymove.activity.interfaces;

import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.ServiceKeyzee;

/**
 * The Interface InterfaceKeyzeeActivity.
 * 
 * This interface describes the methods that a Activity have to run.
 */
public interface InterfaceKeyzeeActivity{
	
	/**
	 * Inits the view .
	 */
	public void initView();

	/**
	 * Inits the widget.
	 */
	public void initWidget();

	/**
	 * Inits data listener.
	 */
	public void initListener();

	/**
	 * Intit the default value and execute request to get datas.
	 */
	public void initValue();
	
	/**
	 * inits the content .
	 */
	public void initDynamiqueContent();
	
	/**
	 * Initializes the activity.
	 */
	public void init();
	
	/**
	 * Save the Keyzee service.
	 * @param service the Keyzee service
	 */
	public void setService(ServiceKeyzee service);
	
	/**
	 * Get the Keyzee service.
	 * @return the Keyzee service or null
	 */
	public ServiceKeyzee getService();
	
	/**
	 * Method run when the {@code State} contain information access deny
	 * for the user
	 */
	public boolean accessDeniedState(State state);


}
