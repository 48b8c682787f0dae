/*
 * Pairs one vehicle with the scheduled events found for a query window, which is given by a begin
 * date and an end date, all set once in the constructor.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Vehicle planning pojo
 */
public final class KeyzeeVehiclePlanning implements Serializable {

	private static final long serialVersionUID = 6714537258702221881L;

	private DateTime beginQueryDate;
	private DateTime endQueryDate;

	private KeyzeeVehicle vehicle;

	private List<ScheduledEvent> scheduledEvents;

	/**
	 * The events list is stored as passed in rather than copied, so changes the caller makes to it
	 * afterwards show through getScheduledEvents.
	 */
	public KeyzeeVehiclePlanning(final DateTime beginQueryDate, final DateTime endQueryDate, final KeyzeeVehicle vehicle, final List<ScheduledEvent> scheduledEvents) {
		this.beginQueryDate = beginQueryDate;
		this.endQueryDate = endQueryDate;
		this.vehicle = vehicle;
		this.scheduledEvents = scheduledEvents;
	}

	/**
	 * @return the beginQueryDate
	 */
	public DateTime getBeginQueryDate() {
		return beginQueryDate;
	}

	/**
	 * @return the endQueryDate
	 */
	public DateTime getEndQueryDate() {
		return endQueryDate;
	}

	/**
	 * @return the vehicle
	 */
	public KeyzeeVehicle getVehicle() {
		return vehicle;
	}

	/**
	 * @return the scheduledEvents
	 */
	public List<ScheduledEvent> getScheduledEvents() {
		return scheduledEvents;
	}

}
