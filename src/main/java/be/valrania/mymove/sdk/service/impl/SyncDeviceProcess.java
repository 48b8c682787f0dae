/*
 * Reads the module's state and info files through DataWriter, filters their lines by the key's
 * reservation and last uploaded transaction, and stores the raw and filtered text in the key's
 * reservation information. synchronisation runs stateProcess before infoProcess. The order matters
 * because stateProcess may set the stage that decides where infoProcess stores its text. readFile
 * prefers the temp file and falls back by error code. The clean methods also call the writer's
 * checking methods and merge damages into the key.
 */
package be.valrania.mymove.sdk.service.impl;

import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.enums.internal.SdkDamageOperation;
import be.valrania.mymove.sdk.ex.ModuleException;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.pojo.internal.SdkDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationInformation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyUpdates;
import be.valrania.mymove.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

final class SyncDeviceProcess  {

	private static final String TAG = "SyncDevice";
	/**
	 * Marker that readFile returns when neither file could be read. Callers treat any text
	 * containing it as no file.
	 */
	private static final String EMPTY = "EMPTY";
	private SdkKey key;
	private DataWriter writter;

	public SyncDeviceProcess(DataWriter writter, SdkKey key) {
		this.writter = writter;
		this.key = key;
	}

	public void synchronisation() throws ModuleException {
		stateProcess();
		infoProcess();
	}

	private void stateProcess() throws ModuleException {
		Log.d(TAG, "Begin sync state");
		String resultState = readFile(DataWriter.TEMP_STATE_FILE, DataWriter.STATE_FILE);
		SdkReservationInformation information = key.getInformation();
		String cleanState = null;
		// With no state file, the key is forced to NEED_CHECKING_IN and no state text is stored.
		if (resultState == null || resultState.contains(EMPTY)) {
			Log.d(TAG, "No file present");
			key.setStage(KeyzeeKeyStage.NEED_CHECKING_IN);
		} else {
			// Cleaning runs before the stage switch, so its doChecking and mergeDamage side
			// effects happen for every stage, including those whose text is not stored.
			cleanState = cleanState(resultState);
			KeyzeeKeyStage stage = key.getStage();
			// NONE and NEED_CHECKING_IN become NEED_CHECKING_IN and fill the check-in slot, READY
			// fills the check-out slot, and other stages store nothing.
			switch (stage) {
			case NONE:
			case NEED_CHECKING_IN:
				key.setStage(KeyzeeKeyStage.NEED_CHECKING_IN);
				information.getCheckingIn().setFileRead(resultState);
				information.getCheckingIn().setFileClean(cleanState);
				break;
			case READY:
				information.getCheckingOut().setFileRead(resultState);
				information.getCheckingOut().setFileClean(cleanState);
				break;
			default:
				break;
			}
		}
	}

	private void infoProcess() throws ModuleException {
		Log.d(TAG, "Begin info state");
		SdkReservationInformation information = key.getInformation();
		String resultInfo = readFile(DataWriter.TEMP_INFO_FILE, DataWriter.INFO_FILE);
		if (resultInfo == null || resultInfo.contains(EMPTY)) {
			Log.d(TAG, "No file present");
			// With no info file, infoIn is replaced by a fresh SdkTransaction.
			information.setInfoIn(new SdkTransaction());
		} else {
			String cleanInfo = cleanInfo(resultInfo);
			KeyzeeKeyStage stage = key.getStage();
			// Uses the stage after stateProcess. For example, a NONE key with a state file is now
			// NEED_CHECKING_IN, so its info goes to infoIn.
			switch (stage) {
			case NEED_CHECKING_IN:
			case NEED_POST_CHECKING_IN:
				information.getInfoIn().setFileRead(resultInfo);
				information.getInfoIn().setFileClean(cleanInfo);
				break;
			case READY:
			case NEED_POST_CHECKING_OUT:
				information.getInfoOut().setFileRead(resultInfo);
				information.getInfoOut().setFileClean(cleanInfo);
				break;
			default:
				break;
			}
		}
	}

	// Reads the temp file; on failure falls back to the right file depending on the module error code
	private String readFile(String tempFile, String rightFile) throws ModuleException {
		String result = null;
		try {
			// Pending writer operations finish first. If the temp file reads, the right file is
			// removed.
			writter.waithAllOperationEnding();
			result = writter.readFile(tempFile);
			writter.removeFile(rightFile);
		} catch(ModuleException readError) {
			// For codes 4250 and 4300, the right file is read and moved to the temp path. If that
			// step fails with 4250, 4251 or 4300, EMPTY is returned. Any other code removes the
			// temp file and is rethrown. A 4251 on the temp read removes the temp file and returns
			// null. Any other code removes the right file and is rethrown.
			switch(readError.getState().getCode()) {
				case 4250:
				case 4300:
					try {
						result = writter.readFile(rightFile);
						writter.moveFile(rightFile, tempFile);
					} catch (ModuleException tempError) {
						switch(tempError.getState().getCode()) {
							case 4251:
								result = EMPTY;
								break;
							case 4250:
							case 4300:
								result = EMPTY;
								break;
							default:
								writter.removeFile(tempFile);
								throw tempError;
						}
					}
					break;
				case 4251:
					writter.removeFile(tempFile);
					break;
				default:
					writter.removeFile(rightFile);
					throw readError;
			}
		}
		return result;
	}
	
	private String cleanState(String fileRead) throws ModuleException {
		// Text without "|&|" is rejected with code 4251, as in cleanInfo.
		if (fileRead != null && fileRead.length() != 0 && fileRead.contains("|&|")) {
			StringBuilder fileClean = new StringBuilder();
			long currentResevationId = key.getReservation().getId();
			SdkVirtualKeyUpdates updates = key.getVirtualKey().getUpdates();
			// TRANSACTION PART
			String[] stateSplit = fileRead.split("&#&"); // DIFFERENT STATE OF THE FILE
			String[] stateTransactionLine = stateSplit[0].split("\r\n");
			if(stateTransactionLine != null && stateTransactionLine.length != 0) {
				// Without a last uploaded transaction, no transaction line is kept or checked.
				if(updates.getTransactions() != null && updates.getTransactions().getLastUploadedTransaction() != null) {
					long lastUploadedTransaction = Long.valueOf(updates.getTransactions().getLastUploadedTransaction());
					for (String transaction : stateTransactionLine) {
						transaction = Utils.replace(transaction, "|&|", "");
						if(!transaction.equals("")) {
							String[] split = transaction.split(";");
							//Split number
	                        String transactionString = split[0];
	                        // A number such as "3-42" keeps only the part after the dash, giving
	                        // 42.
	                        if(transactionString.contains("-")) {
	                        	String[] split2 = transactionString.split("-");
	                        	transactionString = split2[1];
	                        }
							long transactionId   = Long.valueOf(transactionString);
							long reservationId = Long.valueOf(split[1]);
							if (transactionId > lastUploadedTransaction || reservationId == currentResevationId) {
								fileClean.append(transaction);
								fileClean.append("\r\n");
							}
							// Current-reservation lines go to doChecking with the whole raw file,
							// the date from field 10 and the check-in flag from field 13.
							if (reservationId == currentResevationId) {
								boolean isCheckIn = Boolean.valueOf(split[13]);
								writter.doChecking(fileRead, transactionId, DataWriter.dateForModuleFormat.parseDateTime(split[10]), null, isCheckIn, false);
							}
						}
					}
				}
			}
			// The section separator is written even when no transaction line was kept.
			fileClean.append("&#&");
			// DAMAGES PART
			String[] stateDamageLine = stateSplit[1].split("\r\n");
			// At NONE, REACTIVATE damages from the updates are appended unless their uuid already
			// appears in the output so far. TO_REMOVE uuids drop module lines whose field 0
			// matches, but those lines are still merged into the key.
			if (key.getStage().equals(KeyzeeKeyStage.NONE)) {
				List<String> damageToRemove = new ArrayList<String>();
				if (updates.getDamages() != null && updates.getDamages().getDamages() != null) {
					for (SdkDamage sdkDamage : updates.getDamages().getDamages()) {
						if (sdkDamage.getOperation().equals(SdkDamageOperation.REACTIVATE)) {
							if (!Utils.contains(fileClean.toString(), sdkDamage.getUuid())) {
								fileClean.append(DataWriter.formatDamage(sdkDamage));
								fileClean.append("\r\n");
							}
						} else if (sdkDamage.getOperation().equals(SdkDamageOperation.TO_REMOVE)) {
							damageToRemove.add(sdkDamage.getUuid());
						}
					}
				}
				if(stateDamageLine != null && stateDamageLine.length != 0) {
					for (String damageLine : stateDamageLine) {
						damageLine = Utils.replace(damageLine, "|&|", "");
						if(!damageLine.equals("")) {
							String[] split = damageLine.split(";");
							key.mergeDamage(split[1], writter.createDamageFromModule(split));
							if (!damageToRemove.contains(split[0])) {
								fileClean.append(damageLine);
								fileClean.append("\r\n");
							}
						}
					}
				}
			} else {
				// At any other stage, every module damage line is kept and merged by field 1.
				if(stateDamageLine != null && stateDamageLine.length != 0) {
					for (String damageLine : stateDamageLine) {
						damageLine = Utils.replace(damageLine, "|&|", "");
						if(!damageLine.equals("")) {
							String[] split = damageLine.split(";");
							fileClean.append(damageLine);
							fileClean.append("\r\n");
							key.mergeDamage(split[1], writter.createDamageFromModule(split));
						}
					}
				}
			}
			// The closing marker lets the cleaned text pass the same "|&|" check later.
			fileClean.append("|&|");
			return fileClean.toString();
		}
		//ERROR WITH MODULE PROCESS
		throw new ModuleException(new StateModule(4251, fileRead));
	}
	
	private String cleanInfo(String fileRead) throws ModuleException {
		// Info lines hold the reservation id in field 0, the check-in flag in field 1 and the
		// transaction number in field 2.
		if (fileRead != null && fileRead.length() != 0 && fileRead.contains("|&|")) {
			StringBuilder fileClean = new StringBuilder();
			long currentResevationId = key.getReservation().getId();
			SdkVirtualKeyUpdates updates = key.getVirtualKey().getUpdates(); 
			// TRANSACTION PART
			String[] stateInfoLine = fileRead.split("\r\n");
			// As in cleanState, without a last uploaded transaction no info line is kept or checked.
			if(stateInfoLine != null && stateInfoLine.length != 0 && updates.getTransactions() != null && updates.getTransactions().getLastUploadedTransaction() != null) {
				long lastUploadedTransaction = Long.valueOf(updates.getTransactions().getLastUploadedTransaction());			
				for (String info : stateInfoLine) {
					info = Utils.replace(info, "|&|", "");
					if(!info.equals("")) {
						String[] split = info.split(";");
						//Split number
                        String transactionString = split[2];
                        if(transactionString.contains("-")) {
                        	String[] split2 = transactionString.split("-");
                        	transactionString = split2[1];
                        }
						long transactionId   = Long.valueOf(transactionString);
						long reservationId = Long.valueOf(split[0]);				
						// Uses the same keep rule as cleanState: newer than the last uploaded
						// transaction, or belonging to the current reservation.
						if (transactionId > lastUploadedTransaction || reservationId == currentResevationId)  {
							fileClean.append(info);
							fileClean.append("\r\n");
						}
					}
				}
			}				
			fileClean.append("|&|");
			// This second pass runs over the kept lines only. The trailing "|&|" becomes an empty
			// line, which is skipped.
			stateInfoLine = fileClean.toString().split("\r\n");
			if(stateInfoLine != null && stateInfoLine.length != 0) {
				for (String info : stateInfoLine)  {
					info = Utils.replace(info, "|&|", "");
					if(!info.equals("")) {
						String[] split = info.split(";");
						long reservationId = Long.valueOf(split[0]);
						if (reservationId == currentResevationId) {
							boolean isCheckIn = Boolean.valueOf(split[1]);
							//Split number
							String transactionString = split[2];
							if(transactionString.contains("-")) {
								String[] split2 = transactionString.split("-");
								transactionString = split2[1];
							}
							long transactionId  = Long.valueOf(transactionString);
							KeyzeeKeyStage oldStage = key.getStage();
							// Each current-reservation line calls doPostChecking with the whole
							// cleaned text.
							writter.doPostChecking(fileClean.toString(), transactionId, isCheckIn);
							// A check-in line never moves a key out of NEED_POST_CHECKING_OUT,
							// because the stage it had before the call is put back.
							if (isCheckIn && oldStage.equals(KeyzeeKeyStage.NEED_POST_CHECKING_OUT)) {
								key.setStage(KeyzeeKeyStage.NEED_POST_CHECKING_OUT);
							}
						}
					}
				}
			}
			return fileClean.toString();
		}
		//ERROR WITH MODULE PROCESS
		throw new ModuleException(new StateModule(4251, fileRead));
	}
	
}
