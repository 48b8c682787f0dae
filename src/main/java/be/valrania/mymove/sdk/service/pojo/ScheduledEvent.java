/*
 * Immutable, serializable booking slot holding the begin and end times, the reservation id, and
 * the holder's id and contact details. All of them are fixed by the constructor and only read
 * back. The ids are primitive longs and never null, while the dates and strings may be null.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One booking in a vehicle's planning, with the user who holds it.
 */
public final class ScheduledEvent implements Serializable {

	/**
	 * The fixed id keeps stored events readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1529437311980655263L;

	/**
	 * Joda DateTime values carry their own time zone and are serializable, as this class needs.
	 */
	private DateTime beginDate;
	private DateTime endDate;
	private long reservationId;
	private long userId;
	/**
	 * The holder's contact fields are copied as given; any of them may be null.
	 */
	private String userLogin;
	private String userSalutation;
	private String userFirstName;
	private String userLastName;
	private String userPhone;
	private String userMobile;
	private String userEmail;

	public ScheduledEvent(DateTime beginDate, DateTime endDate, long reservationId, long userId, String userLogin, String userSalutation,
			String userFirstName, String userLastName, String userPhone, String userMobile, String userEmail) {
		// Dates are stored as given, with no ordering check between begin and end.
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.reservationId = reservationId;
		this.userId = userId;
		this.userLogin = userLogin;
		this.userSalutation = userSalutation;
		this.userFirstName = userFirstName;
		this.userLastName = userLastName;
		this.userPhone = userPhone;
		this.userMobile = userMobile;
		this.userEmail = userEmail;
	}

	/**
	 * @return the beginDate
	 */
	public DateTime getBeginDate() {
		return beginDate;
	}

	/**
	 * @return the endDate
	 */
	public DateTime getEndDate() {
		return endDate;
	}

	/**
	 * @return the reservationId
	 */
	public long getReservationId() {
		return reservationId;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the userLogin
	 */
	public String getUserLogin() {
		return userLogin;
	}

	/**
	 * @return the userSalutation
	 */
	public String getUserSalutation() {
		return userSalutation;
	}

	/**
	 * @return the userFirstName
	 */
	public String getUserFirstName() {
		return userFirstName;
	}

	/**
	 * @return the userLastName
	 */
	public String getUserLastName() {
		return userLastName;
	}

	/**
	 * @return the userPhone
	 */
	public String getUserPhone() {
		return userPhone;
	}

	/**
	 * @return the userMobile
	 */
	public String getUserMobile() {
		return userMobile;
	}

	/**
	 * @return the userEmail
	 */
	public String getUserEmail() {
		return userEmail;
	}

}
