/*
 * The key starts from a server reservation and virtual key, and collects what happens at the car
 * in a SdkReservationInformation made from the reservation's id. A check writes one transaction
 * through doChecking, which moves the stage to a NEED_POST_* value. The matching doPostChecking
 * then writes the info transaction and moves the stage on. Both record each written file as the
 * clean base of the next write in the same direction. Damages from the server, the box and new
 * checks all go into one list keyed by uuid.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.enums.KeyzeeDamageStage;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.enums.KeyzeeReservationStatus;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;
import be.valrania.mymove.sdk.service.impl.KeyCreator;
import be.valrania.mymove.sdk.service.impl.KeyzeeKey;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * This class represents one key on the phone: the reservation and the virtual key from the
 * server, plus what the phone learned from the car's box (the key's stage, the check-in and
 * check-out transactions and the damages).
 */
public final class SdkKey implements Serializable {
	private static final long serialVersionUID = -4920184722851639014L;

	private SdkVirtualKey virtualKey;
	private SdkReservation reservation;
	/**
	 * Null until the box tells otherwise; getStage then derives the stage from the reservation.
	 */
	private KeyzeeKeyStage stage;
	private SdkReservationInformation information;

	public SdkKey(SdkVirtualKey virtualKey, SdkReservation reservation) {
		this.virtualKey = virtualKey;
		this.reservation = reservation;
		// The reservation must not be null here. setReservation later does not replace
		// information, so it keeps the first reservation's id.
		this.information = new SdkReservationInformation(reservation.getId());
	}

	public SdkVirtualKey getVirtualKey() {
		return virtualKey;
	}

	public void setVirtualKey(SdkVirtualKey virtualKey) {
		this.virtualKey = virtualKey;
	}

	public SdkReservation getReservation() {
		return reservation;
	}

	public void setReservation(SdkReservation reservation) {
		this.reservation = reservation;
	}

	public SdkReservationInformation getInformation() {
		return information;
	}

	public KeyzeeReservationStatus getStatus() {
		// Delegates to the reservation, so it throws if a null reservation was set.
		return reservation.getStatus();
	}

	/**
	 * Never null. A stage that was set wins. Otherwise it follows the reservation's real dates:
	 * with a real end, GRACE_PERIOD until gracePeriodDuration minutes after it, then OVER; with
	 * only a real start, READY; with neither, NONE.
	 */
	public KeyzeeKeyStage getStage() {
		if (stage != null) return stage;

		SdkReservationData realData = reservation.getRealData();
		// Example: a real end at 10:00 with a grace of 15 minutes gives GRACE_PERIOD at 10:10 and
		// OVER at 10:20; at exactly 10:15 isBeforeNow is false, so it is still GRACE_PERIOD.
		if (realData.getEndDate() != null) {
			return realData.getEndDate().plusMinutes(reservation.getGracePeriodDuration()).isBeforeNow()
					? KeyzeeKeyStage.OVER
					: KeyzeeKeyStage.GRACE_PERIOD;
		}
		return realData.getStartDate() != null ? KeyzeeKeyStage.READY : KeyzeeKeyStage.NONE;
	}

	/**
	 * Null clears the stage, so getStage derives it again from the reservation.
	 */
	public void setStage(KeyzeeKeyStage stage) {
		this.stage = stage;
	}

	/**
	 * The key the app uses; null while the key service is stopped or without commands.
	 */
	public KeyzeeKey getKey() {
		return KeyCreator.create(this);
	}

	/**
	 * Takes in the damages the server sent with the given key: a damage this key already has
	 * (same uuid) is replaced by the server's one, any other is added.
	 */
	public void mergeDamage(SdkKey serverKey) {
		SdkVirtualKey serverVirtualKey = serverKey.getVirtualKey();
		// A missing link anywhere in the chain leaves the damages unchanged.
		if (serverVirtualKey == null || serverVirtualKey.getUpdates() == null || serverVirtualKey.getUpdates().getDamages() == null
				|| serverVirtualKey.getUpdates().getDamages().getDamages() == null) {
			return;
		}
		List<SdkDamage> damages = information.getDamages();
		for (SdkDamage serverDamage : serverVirtualKey.getUpdates().getDamages().getDamages()) {
			// The lookup runs again for each server damage, so if the server list holds one uuid
			// twice, the later entry replaces the earlier one.
			int index = indexOfDamage(serverDamage.getUuid());
			if (index < 0) {
				damages.add(serverDamage);
			} else {
				damages.set(index, serverDamage);
			}
		}
	}

	/**
	 * Adds a damage read back from the car's box, unless this key already knows its uuid.
	 */
	public void mergeDamage(String transactionUuid, KeyzeeDamage moduleDamage) {
		addDamage(transactionUuid, moduleDamage, KeyzeeDamageStage.MODULE);
	}

	/**
	 * Records a check-in or check-out written to the box: the transaction (to be pushed to the
	 * server), the box's date as the reservation's real start or end, and the new damages. The key
	 * then waits for its post-check: NEED_POST_CHECKING_IN or NEED_POST_CHECKING_OUT.
	 */
	public void doChecking(String newFile, long transactionId, DateTime moduleDate, List<KeyzeeDamage> newDamages, boolean isCheckingIn) {
		// Each direction has its own transaction object, so a check-out never overwrites the
		// check-in record.
		SdkTransaction transaction = isCheckingIn ? information.getCheckingIn() : information.getCheckingOut();
		record(transaction, newFile, transactionId);

		if (isCheckingIn) {
			// The check-out builds on the state file that the box now holds.
			information.getCheckingOut().setFileClean(newFile);
			reservation.getRealData().setStartDate(moduleDate);
		} else {
			reservation.getRealData().setEndDate(moduleDate);
		}

		if (newDamages != null) {
			for (KeyzeeDamage damage : newDamages) {
				// New damages carry the transaction id as their transactionUuid, written in
				// decimal: id 42 gives "42".
				addDamage(String.valueOf(transactionId), damage, KeyzeeDamageStage.NEW);
			}
		}
		// Set after the dates, so a post-check is needed before getStage falls back to the dates.
		stage = isCheckingIn ? KeyzeeKeyStage.NEED_POST_CHECKING_IN : KeyzeeKeyStage.NEED_POST_CHECKING_OUT;
	}

	/**
	 * Records a post-check-in or post-check-out (the info file) written to the box. After a
	 * post-check-in the key is READY. After a post-check-out the stage is cleared, so it follows
	 * the real end date: GRACE_PERIOD, then OVER.
	 */
	public void doPostChecking(String newFile, long transactionId, boolean isCheckingIn) {
		SdkTransaction transaction = isCheckingIn ? information.getInfoIn() : information.getInfoOut();
		record(transaction, newFile, transactionId);
		if (isCheckingIn) {
			// The post-check-out builds on the info file that the box now holds.
			information.getInfoOut().setFileClean(newFile);
		}
		// Null clears the stage, so getStage falls back to the real end date set by doChecking.
		stage = isCheckingIn ? KeyzeeKeyStage.READY : null;
	}

	/**
	 * The file written is also the clean base of the next write, and is yet to be pushed.
	 */
	private static void record(SdkTransaction transaction, String newFile, long transactionId) {
		transaction.setTransactionId(transactionId);
		transaction.setFileWrite(newFile);
		transaction.setFileClean(newFile);
		// Marked unsynchronised, so the write stays pending until something sets synch again.
		transaction.setSynch(false);
	}

	private void addDamage(String transactionUuid, KeyzeeDamage damage, KeyzeeDamageStage damageStage) {
		// A damage whose uuid is already known is kept as it is and not updated. Every damage
		// added here gets the CREATED operation.
		if (indexOfDamage(damage.getUuid()) < 0) {
			information.getDamages().add(new SdkDamage(damage.getVersion(), damage.getUuid(), transactionUuid, SdkDamageOperation.CREATED,
					damageStage, damage.getAreaId(), damage.getZoneId(), damage.getPartId(), damage.getSeverityId()));
		}
	}

	private int indexOfDamage(String uuid) {
		List<SdkDamage> damages = information.getDamages();
		for (int i = 0; i < damages.size(); i++) {
			// Entries without a uuid never match, and a null uuid argument never matches either,
			// since equals(null) is false.
			if (damages.get(i).getUuid() != null && damages.get(i).getUuid().equals(uuid)) {
				return i;
			}
		}
		return -1;
	}
}
