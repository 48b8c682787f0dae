/*
 * Gathers, for one reservation id, four transaction records and a list of damages. The constructor
 * fills every slot with an empty SdkTransaction and an empty ArrayList, so the getters return
 * non-null values until a setter replaces them. The setters accept any value, including null.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents transactions and damages
 * from the key synchronization.
 */
public class SdkReservationInformation implements Serializable {
	private static final long serialVersionUID = -6983592065116629572L;
	
	private Long reservationId;
	
	private SdkTransaction checkingIn;
	private SdkTransaction checkingOut;
	private SdkTransaction infoIn;
	private SdkTransaction infoOut;
	/**
	 * Mutable list returned by reference from getDamages, so callers can add damages in place.
	 */
	private List<SdkDamage> damages;
	
	/**
	 * Constructor for {@link SdkReservationInformation}.
	 * 
	 * @param reservationId - The id of the reservation associated.
	 */
	public SdkReservationInformation(Long reservationId) {
		this.reservationId = reservationId;
		
		this.checkingIn 	= new SdkTransaction();
		this.checkingOut 	= new SdkTransaction();
		this.infoIn 		= new SdkTransaction();
		this.infoOut 		= new SdkTransaction();
		
		// Each instance gets a fresh ArrayList, so two information objects do not share a damages
		// list unless setDamages hands them the same one.
		this.damages 		= new ArrayList<>();
	}

	public Long getReservationId() {
		return reservationId;
	}

	public void setReservationId(Long reservationId) {
		this.reservationId = reservationId;
	}

	public SdkTransaction getCheckingIn() {
		return checkingIn;
	}

	public void setCheckingIn(SdkTransaction checkingIn) {
		this.checkingIn = checkingIn;
	}

	public SdkTransaction getInfoIn() {
		return infoIn;
	}

	public void setInfoIn(SdkTransaction infoIn) {
		this.infoIn = infoIn;
	}

	public SdkTransaction getCheckingOut() {
		return checkingOut;
	}

	public void setCheckingOut(SdkTransaction checkingOut) {
		this.checkingOut = checkingOut;
	}

	public SdkTransaction getInfoOut() {
		return infoOut;
	}

	public void setInfoOut(SdkTransaction infoOut) {
		this.infoOut = infoOut;
	}

	public List<SdkDamage> getDamages() {
		return damages;
	}

	public void setDamages(List<SdkDamage> damages) {
		this.damages = damages;
	}
}
