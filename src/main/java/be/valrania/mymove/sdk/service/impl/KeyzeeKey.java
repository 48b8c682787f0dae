/*
 * Wraps one reservation as a handle an app uses to drive a vehicle key. Almost every method
 * forwards to the ServiceKeyzeeImpl it holds, passing itself so the service knows which
 * reservation is meant. The key also keeps the stage and the list of virtual key commands it was
 * built with, and nothing in this class reassigns either. Command methods look a command up in
 * that list by function or by position. In the READY stage doCommand rewrites UNLOCK and LOCK
 * commands before handing them to the service, and it sends nothing unless the service reports
 * this key as connected.
 */
package be.valrania.mymove.sdk.service.impl;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.listener.CancelReservationListener;
import be.valrania.mymove.sdk.service.listener.ConnectionListener;
import be.valrania.mymove.sdk.service.listener.DisconnectionListener;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.listener.ReservationMaxExtendDateListener;
import be.valrania.mymove.sdk.service.listener.ReservationRestitutionListener;
import be.valrania.mymove.sdk.service.listener.ReservationUpdateEndDateListener;
import be.valrania.mymove.sdk.service.listener.UpdateReservationListener;
import be.valrania.mymove.sdk.service.listener.VehicleLocationListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions;
import be.valrania.mymove.sdk.service.pojo.KeyzeeReservation;
import be.valrania.mymove.sdk.service.pojo.KeyzeeVirtualKeyCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommandState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class KeyzeeKey implements Serializable {

	private static final long serialVersionUID = 264859345332686002L;
	/**
	 * Several calls pass no key to this service, such as disconnect, getDamageDefinitions and the
	 * listener setters, so they act on the service as a whole rather than on this reservation.
	 */
	private ServiceKeyzeeImpl service;
	/**
	 * Set only by the constructor, so getKeyStage and doCommand see the stage the key was created
	 * with.
	 */
	private KeyzeeKeyStage stage;
	private KeyzeeReservation reservation;
	/**
	 * May be null or hold a null command list; every lookup below treats both cases as having no
	 * commands.
	 */
	private SdkVirtualKeyCommandState commands;

	/**
	 * Package-private, so only code in this package can create a key.
	 */
	KeyzeeKey(ServiceKeyzeeImpl service, KeyzeeReservation reservation, KeyzeeKeyStage stage, SdkVirtualKeyCommandState commands) {
		this.service = service;
		this.stage = stage;
		this.reservation = reservation;
		this.commands = commands;
	}

	public KeyzeeReservation getReservation() {
		return reservation;
	}

	public String getBroadcastName() {
		return service.getBroadcastName(this);
	}

	// Reservation API

	/**
	 * Cancel the reservation
	 * 
	 * @param listener
	 */
	public void cancel(CancelReservationListener listener) {
		service.cancelReservation(this, listener);
	}

	/**
	 * 
	 * @param beginDate
	 * @param endDate
	 * @param assignationId
	 * @param alternative
	 * @param findAlternative
	 * @param listener
	 */
	public void update(DateTime beginDate, DateTime endDate, Long assignationId, boolean alternative, boolean findAlternative, UpdateReservationListener listener) {
		// The shorter overloads chain down to the full form, passing null first for extReference
		// and then for professionalUsage; only the last overload reaches the service.
		this.update(beginDate, endDate, assignationId, alternative, findAlternative, null, listener);
	}

	/**
	 * 
	 * @param beginDate
	 * @param endDate
	 * @param assignationId
	 * @param alternative
	 * @param findAlternative
	 * @param extReference
	 * @param listener
	 */
	public void update(DateTime beginDate, DateTime endDate, Long assignationId, boolean alternative, boolean findAlternative, String extReference, UpdateReservationListener listener) {
		this.update(beginDate, endDate, assignationId, alternative, findAlternative, extReference, null, listener);
	}

	/**
	 * 
	 * @param beginDate
	 * @param endDate
	 * @param assignationId
	 * @param alternative
	 * @param findAlternative
	 * @param extReference
	 * @param professionalUsage
	 * @param listener
	 */
	public void update(DateTime beginDate, DateTime endDate, Long assignationId, boolean alternative, boolean findAlternative, String extReference, Boolean professionalUsage,
			UpdateReservationListener listener) {
		service.updateReservation(this, beginDate, endDate, assignationId, alternative, findAlternative, extReference, professionalUsage, listener);
	}

	/**
	 * Retrieve the vehicle location
	 * 
	 * @param listener
	 */
	public void getLocation(VehicleLocationListener listener) {
		service.getVehicleLocation(this, listener);
	}

	// Connection API
	/**
	 * 
	 * @param listener
	 * @param stayInForeground
	 * @param doOperationFromServer
	 */
	public void connect(ConnectionListener listener, boolean stayInForeground, boolean doOperationFromServer) {
		// Passes null disconnection and function listeners; setDisconnectionListener and
		// setFunctionListener set them separately.
		service.connection(this, listener, null, null, stayInForeground, doOperationFromServer);
	}

	/**
	 * 
	 * @param listener
	 * @param disconnectionListener
	 * @param functionListener
	 * @param stayInForeground
	 * @param doOperationFromServer
	 */
	public void connect(ConnectionListener listener, DisconnectionListener disconnectionListener, KeyFunctionListener functionListener, boolean stayInForeground,
			boolean doOperationFromServer) {
		service.connection(this, listener, disconnectionListener, functionListener, stayInForeground, doOperationFromServer);
	}

	// Checking API

	/**
	 * 
	 * @param listener
	 * @param newDamages
	 * @param allowAutoReconnect
	 */
	public void checkingIn(KeyCheckingListener listener, List<KeyzeeDamage> newDamages, boolean allowAutoReconnect) {
		// Check-in and check-out share service.checking; only check-in lets the caller allow
		// auto-reconnect, and check-out passes false.
		service.checking(this, listener, newDamages, allowAutoReconnect);
	}

	/**
	 * 
	 * @param listener
	 * @param energyLevel
	 * @param odometer
	 */
	public void postCheckingIn(KeyStageListener listener, int energyLevel, int odometer) {
		// Identical to postCheckingOut: both send the same arguments to service.postChecking, and
		// nothing passed here tells the service which step this is.
		service.postChecking(this, listener, energyLevel, odometer);
	}

	/**
	 * 
	 * @param listener
	 * @param newDamages
	 */
	public void checkingOut(KeyCheckingListener listener, List<KeyzeeDamage> newDamages) {
		service.checking(this, listener, newDamages, false);
	}

	/**
	 * 
	 * @param listener
	 * @param energyLevel
	 * @param odometer
	 */
	public void postCheckingOut(KeyStageListener listener, int energyLevel, int odometer) {
		service.postChecking(this, listener, energyLevel, odometer);
	}

	/**
	 * Disconnect from the vehicle
	 */
	public void disconnect() {
		// Ends the service's module session without passing this key.
		service.endModuleSession();
	}

	public void setDisconnectionListener(DisconnectionListener listener) {
		service.setDisconnectionListener(listener);
	}

	// Stage API
	public KeyzeeKeyStage getKeyStage() {
		return stage;
	}

	public boolean isConnected() {
		// Asked of the service on each call rather than held in a field like the stage.
		return service.isConnected(this);
	}

	// Other functions

	/**
	 * @return List of known damages of the reservation
	 */
	public List<KeyzeeDamage> getDamages() {
		// Returns the list as the reservation gives it; no copy is made here.
		return reservation.getDamages();
	}

	public KeyzeeDamageDefinitions getDamageDefinitions() {
		return service.getDamageDefinitions();
	}

	public void getLocation(KeyLocationListener listener) {
		// Unlike getLocation(VehicleLocationListener), this overload passes no key to the service.
		service.getLocation(listener);
	}

	public void setFunctionListener(KeyFunctionListener listener) {
		service.setFunctionListener(listener);
	}

	// Maximum end date
	public void getMaximumUpdateEndDate(ReservationMaxExtendDateListener listener) {
		service.getReservationMaxExtendDate(this, listener);
	}

	// Update end date
	public void updateEndDate(DateTime newEndDate, ReservationUpdateEndDateListener listener) {
		service.updateEndDate(this, newEndDate, listener);
	}

	public void remoteRestitution(ReservationRestitutionListener listener) {
		service.restitution(this, listener);
	}

	/**
	 * Returns a new wrapper around the first command whose position equals the argument, or null
	 * when none matches or no commands are held.
	 */
	public KeyzeeVirtualKeyCommand getCommand(int position) {
		if (commands != null && commands.getKeyFunctions() != null) {

			for (SdkVirtualKeyCommand command : commands.getKeyFunctions()) {
				if (command.getPosition() == position) {
					return new KeyzeeVirtualKeyCommand(command);
				}
			}
		}
		return null;
	}

	public List<KeyzeeVirtualKeyCommand> getCommands() {
		// Returns an empty list rather than null when no commands are held, and builds fresh
		// wrappers on every call.
		List<KeyzeeVirtualKeyCommand> commandsResult = new ArrayList<KeyzeeVirtualKeyCommand>();
		if (commands != null && commands.getKeyFunctions() != null) {
			for (SdkVirtualKeyCommand command : commands.getKeyFunctions()) {
				commandsResult.add(new KeyzeeVirtualKeyCommand(command));
			}
		}
		return commandsResult;
	}

	public boolean commandExist(KeyzeeKeyFunction function) {
		// Compares key functions with equals; a null function gives false without searching.
		if (function != null && commands != null && commands.getKeyFunctions() != null) {
			for (SdkVirtualKeyCommand virtualCommand : commands.getKeyFunctions()) {
				if (virtualCommand.getKeyFunction().equals(function)) {
					return true;
				}
			}
		}
		return false;
	}

	public void doCommand(KeyFunctionListener listener, KeyzeeKeyFunction function) {
		// The listener is registered before any check, so it stays set even when no command is
		// sent.
		setFunctionListener(listener);
		// Nothing is sent and nothing is reported unless a function is given, commands exist and
		// the service says this key is connected.
		if (function != null && commands != null && service.isConnected(this) && commands.getKeyFunctions() != null) {
			SdkVirtualKeyCommand commandFound = null;
			// Only the first command with the requested function is used.
			for (SdkVirtualKeyCommand vCommand : commands.getKeyFunctions()) {
				if (vCommand.getKeyFunction().equals(function)) {
					commandFound = vCommand;
					break;
				}
			}
			if (commandFound != null) {
				// Outside READY the stored command is sent as it is; in READY, UNLOCK and LOCK are
				// rewritten and their command count is raised to match the added commands.
				if (stage.equals(KeyzeeKeyStage.READY)) {
					String lCommand = null;
					int lNbr = 0;
					// UNLOCK is preceded by a key power command, LOCK is followed by sleep, key power and relay power commands
					if (commandFound.getKeyFunction().equals(KeyzeeKeyFunction.UNLOCK)) {
						lCommand = "K99," + commandFound.getCommand();
						// One command is put in front, so the count rises by one. Example: a
						// stored "A\r\n" with count 1 becomes "K99,A\r\n" with count 2.
						lNbr = commandFound.getNbrCommand() + 1;
					} else if (commandFound.getKeyFunction().equals(KeyzeeKeyFunction.LOCK)) {
						// Every line end is removed from the stored text, three comma-joined
						// commands and one line end are appended, and the count rises by three.
						// Example: "A\r\n" with count 1 becomes "A,E400,K00,S00\r\n" with count 4.
						lCommand = commandFound.getCommand().replace(ModuleCommands.COMMAND_END, "") + ",E400,K00,S00" + ModuleCommands.COMMAND_END;
						lNbr = commandFound.getNbrCommand() + 3;
					} else {
						lCommand = commandFound.getCommand();
						lNbr = commandFound.getNbrCommand();
					}
					// A new command object is built, so the stored one keeps its text and count
					// for later calls.
					commandFound = new SdkVirtualKeyCommand(lCommand, lNbr, commandFound.getWaitForFeedback(), commandFound.getKeyFunction(), commandFound.getPosition());
				}
				service.doCommand(commandFound);
			}
		}
	}

	/**
	 * Same lookup and rewrite as the overload above, but the function listener that is already set
	 * is left as it is.
	 */
	public void doCommand(KeyzeeKeyFunction function) {
		if (function != null && commands != null && service.isConnected(this) && commands.getKeyFunctions() != null) {
			SdkVirtualKeyCommand commandFound = null;
			for (SdkVirtualKeyCommand vCommand : commands.getKeyFunctions()) {
				if (vCommand.getKeyFunction().equals(function)) {
					commandFound = vCommand;
					break;
				}
			}
			if (commandFound != null) {
				if (stage.equals(KeyzeeKeyStage.READY)) {
					String lCommand = null;
					int lNbr = 0;
					// UNLOCK is preceded by a key power command, LOCK is followed by sleep, key power and relay power commands
					if (commandFound.getKeyFunction().equals(KeyzeeKeyFunction.UNLOCK)) {
						lCommand = "K99," + commandFound.getCommand();
						lNbr = commandFound.getNbrCommand() + 1;
					} else if (commandFound.getKeyFunction().equals(KeyzeeKeyFunction.LOCK)) {
						lCommand = commandFound.getCommand().replace(ModuleCommands.COMMAND_END, "") + ",E400,K00,S00" + ModuleCommands.COMMAND_END;
						lNbr = commandFound.getNbrCommand() + 3;
					} else {
						lCommand = commandFound.getCommand();
						lNbr = commandFound.getNbrCommand();
					}
					commandFound = new SdkVirtualKeyCommand(lCommand, lNbr, commandFound.getWaitForFeedback(), commandFound.getKeyFunction(), commandFound.getPosition());
				}
				service.doCommand(commandFound);
			}
		}
	}
}
