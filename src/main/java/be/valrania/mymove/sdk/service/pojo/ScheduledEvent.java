package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One booking in a vehicle's planning, with the user who holds it.
 */
public final class ScheduledEvent implements Serializable {

	private static final long serialVersionUID = -1529437311980655263L;

	private DateTime beginDate;
	private DateTime endDate;
	private long reservationId;
	private long userId;
	private String userLogin;
	private String userSalutation;
	private String userFirstName;
	private String userLastName;
	private String userPhone;
	private String userMobile;
	private String userEmail;

	public ScheduledEvent(DateTime beginDate, DateTime endDate, long reservationId, long userId, String userLogin, String userSalutation,
			String userFirstName, String userLastName, String userPhone, String userMobile, String userEmail) {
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
}
