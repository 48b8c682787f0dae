package be.valrania.mymove.application;

import be.valrania.mymove.sdk.service.ServiceKeyzee;

/**
 * Interface to implement for activity binded on the KeyzeeService
 * 
 */
public interface InterfaceKeyzeeService {

	/**
	 * Set the service
	 * 
	 * @param service
	 *            the keyzee service
	 */
	public void setService(ServiceKeyzee service);

	/**
	 * Init the activity
	 */
	public void init();
}
