/*
 * Drives a module over a text command link through the DeviceHandler: it authenticates, reads
 * time, position and distance, reads, writes, moves and removes files, and sends configured
 * commands. Public operations are wrapped in AsyncTask subclasses queued in asyncPool. doPool
 * starts the head task only when none is running, and each finished task removes itself and starts
 * the next, so module exchanges run one at a time in queue order. The checking tasks append a
 * transaction line and damage lines to the state file, and the post-checking tasks append an info
 * line to the info file; both then update the key and persist the cached keys. Subclasses parse
 * every reply through the abstract checkResult methods, which throw ModuleException on a reply
 * they reject.
 */
package be.valrania.mymove.sdk.service.impl;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.util.Log;

import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.ex.ModuleException;
import be.valrania.mymove.sdk.ex.StateModule;
import be.valrania.mymove.sdk.service.bluetooth.handler.DeviceHandler;
import be.valrania.mymove.sdk.service.listener.KeyCheckingListener;
import be.valrania.mymove.sdk.service.listener.KeyFunctionListener;
import be.valrania.mymove.sdk.service.listener.KeyLocationListener;
import be.valrania.mymove.sdk.service.listener.KeyStageListener;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeGeoPoint;
import be.valrania.mymove.sdk.service.pojo.internal.SdkCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkDamage;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKey;
import be.valrania.mymove.sdk.service.pojo.internal.SdkKeySecurity;
import be.valrania.mymove.sdk.service.pojo.internal.SdkReservationInformation;
import be.valrania.mymove.sdk.service.pojo.internal.SdkTransaction;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommand;
import be.valrania.mymove.sdk.service.pojo.internal.SdkVirtualKeyCommandState;
import be.valrania.mymove.sdk.utils.LogUtils;
import be.valrania.mymove.sdk.utils.TypeOfDevice;
import be.valrania.mymove.sdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class DataWriter {

	/**
	 * Upper bound in milliseconds for waithAllOperationEnding, which polls in 50 ms steps, so it
	 * checks the queue at most 300 times.
	 */
	protected static final int WAIT_ALL_OPERATION_ENDING_MAX_TIME = 15000;

	/**
	 * Byte count from which writeFile pauses 150 ms after each 64-byte chunk; smaller contents are
	 * streamed back to back.
	 */
	private static final int MAX_SIZE_FILE_TO_WRITE_WITHOUT_SLEEP = 250;
	
	/**
	 * Index of the damage section when state content is split on FILE_SEPARATOR_STATE.
	 */
	protected static final int FILE_STATE_DAMAGE_PART = 1;

	/**
	 * Index of the transaction-line section in the same split.
	 */
	protected static final int FILE_STATE_TRANSACTION_PART = 0;

	private static final String TAG = "DataWriter";

	protected static final String FILE_SEPARATOR = ";";
	
	/**
	 * createFile writes this twice, so state content reads: transaction lines, separator, damage
	 * lines, separator, end marker.
	 */
	protected static final String FILE_SEPARATOR_STATE = "&#&";
	
	/**
	 * Closing marker of state and info content; the checking tasks write only content that
	 * contains it, and strip it from old content before appending new lines.
	 */
	protected static final String FILE_END_CARACTERE = "|&|";
	
	protected static final String FILE_SEPARATOR_LINE = "\r\n";

	protected static final String GEO_SEPARATOR = " ";

	/**
	 * Joins vehicle id to transaction id, and longitude to latitude, inside a transaction line.
	 */
	protected static final String SEPARATOR = "-";

	protected static final String GEO_POINT_SEPARATOR = ",";
	
	/**
	 * {ADDRESS} is filled once with the local Bluetooth adapter address, colons removed; the
	 * check-in task queues the result.
	 */
	private static final String AUTO_RECO_CMD = "JS{ADDRESS}\r\n";
	
	private static final String CLEAR_AUTO_RECO_CMD = "JX\r\n";
	/**
	 * Evaluated when the class is loaded, so the adapter address is read once and reused for every
	 * later check-in.
	 */
	private static final SdkCommand AUTO_RECO = new SdkCommand(AUTO_RECO_CMD.replace("{ADDRESS}", BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", "")), 1, false);
	private static final SdkCommand CLEAR_AUTO_RECO = new SdkCommand(CLEAR_AUTO_RECO_CMD, 1, false);

	protected static final int GEO_NBR_PARAMETER = 6;

	protected static final int DIVIDE_GEO_POINT = 100000;

	/**
	 * Pattern with two spaces between time and date; the next formatter differs only by having a
	 * single space. Both work in UTC.
	 */
	protected static final DateTimeFormatter dateModuleFormat = DateTimeFormat.forPattern("HH:mm:ss  dd/MM/yyyy").withZoneUTC();

	protected static final DateTimeFormatter dateModuleFormatTen = DateTimeFormat.forPattern("HH:mm:ss dd/MM/yyyy").withZoneUTC();

	/**
	 * Prints the transaction timestamp in UTC, with dashes between date and time, for
	 * formatTransaction.
	 */
	protected static final DateTimeFormatter dateForModuleFormat = DateTimeFormat.forPattern("yyyy-MM-dd-HH:mm:ss").withZoneUTC();

	/**
	 * Module file names carry the environment prefix from baseFile, e.g. "T_state.txt" under TEST
	 * and "state.txt" under PRODUCTION.
	 */
	protected static final String STATE_FILE = baseFile() + "state.txt";

	protected static final String INFO_FILE = baseFile() + "info.txt";

	/**
	 * Backup name: a check-out moves the state file here before rewriting it, and the task removes
	 * it after a successful write.
	 */
	protected static final String TEMP_STATE_FILE = baseFile() + "tstate.txt";

	protected static final String TEMP_INFO_FILE = baseFile() + "tinfo.txt";

	protected String mbFirmware;

	protected String cbFirmware;
	
	protected SdkKey key;

	/**
	 * Taken at construction with a null argument; close sets it to null.
	 */
	protected CacheHandler cache = CacheHandler.getInstance(null);

	/**
	 * Every command and reply passes through this handler; close disconnects it and sets it to
	 * null.
	 */
	protected DeviceHandler logger;

	/**
	 * Called only from static initializers, so SdkParameter.ENV is read once, when the class
	 * loads; PRODUCTION and any value without a case give an empty prefix.
	 */
	private static String baseFile() {
		String toReturn;
		switch (SdkParameter.ENV) {
		case TEST:
			toReturn = "T_";
			break;
		case DEV:
			toReturn = "D_";
			break;
		case QA:
			toReturn = "QA_";
			break;
		case SANDBOX:
			toReturn = "SAND_";
			break;
		case PRODUCTION:
		default:
			toReturn = "";
			break;
		}
		return toReturn;
	}

	/**
	 * FIFO of tasks whose head is the running or next task; each task removes itself when it ends
	 * or is cancelled.
	 */
	protected List<AsyncPool> asyncPool;

	/**
	 * Set in a task's onPreExecute and cleared when it ends or is cancelled; while set, doPool
	 * starts nothing.
	 */
	protected boolean flagOperationInProgress;

	/**
	 * When false, doOperationState runs only the commands tied to the NONE stage.
	 */
	protected boolean doOperationFromServer;

	public DataWriter(SdkKey key, DeviceHandler logger, String mbFirmware, String cbFirmware, boolean doCommandOnModule) {
		this.key = key;
		this.logger = logger;
		this.mbFirmware = mbFirmware;
		this.cbFirmware = cbFirmware;
		doOperationFromServer = doCommandOnModule;
		// Synchronized: the checking tasks also queue commands from their worker thread.
		asyncPool = Collections.synchronizedList(new ArrayList<AsyncPool>());
	}

	/**
	 * Whether this becomes a check-in or a check-out is decided by the key stage when the task
	 * runs, not when it is queued.
	 */
	public void checking(KeyCheckingListener checkListener, List<KeyzeeDamage> newDamages, boolean allowAutoReconnect) {
		asyncPool.add(new AsyncChecking(checkListener, newDamages, allowAutoReconnect));
		doPool();
	}

	/**
	 * energyLevel and kilometers go unchanged into the info line written by the task.
	 */
	public void postChecking(KeyStageListener stageListener, int energyLevel, int kilometers) {
		asyncPool.add(new AsyncPostChecking(stageListener, energyLevel, kilometers));
		doPool();
	}

	/**
	 * Runs on the checking task's worker thread after the state file is written. The AUTO_RECO
	 * command is queued without calling doPool, so it starts only when the checking task ends and
	 * its end() calls doPool.
	 */
	public void doChecking(String newFile, long idTransaction, DateTime datefromModule, List<KeyzeeDamage> newDamage, boolean isCheckingIn, boolean allowAutoReconnect) {
		key.doChecking(newFile, idTransaction, datefromModule, newDamage, isCheckingIn);
		if (isCheckingIn && allowAutoReconnect) {
			asyncPool.add(new AsyncCommand(AUTO_RECO));
		}
	}

	/**
	 * After a check-out the CLEAR_AUTO_RECO command is queued the same way and starts when the
	 * post-checking task ends.
	 */
	public void doPostChecking(String newFile, long idTransaction, boolean isCheckingIn) {
		key.doPostChecking(newFile, idTransaction, isCheckingIn);
		if (!isCheckingIn) {
			asyncPool.add(new AsyncCommand(CLEAR_AUTO_RECO));
		}

	}

	/**
	 * Cancels every queued task while holding the list lock, which iterating a synchronized list
	 * requires. With asyncPool null, later doCommand, doLocation and doPool calls do nothing, and
	 * cancelled tasks skip removing themselves.
	 */
	public void close() {
		if (logger != null) {
			logger.disconnect();
		}
		if (asyncPool != null) {
			synchronized (asyncPool) {
				for (AsyncPool pool : asyncPool) {
					pool.cancel(true);
				}
			}
		}
		asyncPool = null;
		cache = null;
		logger = null;
		key = null;
	}

	/**
	 * Gives false after close, since logger is then null.
	 */
	public boolean isConnected() {
		return logger == null ? false : logger.isConnected();
	}

	/**
	 * Starts only the head task. AsyncTask.execute runs onPreExecute on the calling thread before
	 * returning, so the flag is set and a second doPool right after cannot execute the same task
	 * again; call it on the main thread, as execute requires.
	 */
	public void doPool() {
		if (!flagOperationInProgress && asyncPool != null && !asyncPool.isEmpty()) {
			asyncPool.get(0).execute();
		}
	}

	/**
	 * Each parser gets the raw reply of the command whose letters end its name, and throws
	 * ModuleException when it rejects that reply.
	 */
	public abstract KeyzeeGeoPoint checkResultG(String result) throws ModuleException;

	public abstract double checkResultGd(String result) throws ModuleException;

	public abstract DateTime checkResultD(String result) throws ModuleException;

	public abstract void checkResultXz(String result) throws ModuleException;

	public abstract void checkResultXa(String result) throws ModuleException;

	/**
	 * The returned value is the number of bytes readFile reads next; zero or less makes readFile
	 * throw 4251.
	 */
	public abstract int checkResultOj(String result) throws ModuleException;

	public abstract void checkResultOb(String result) throws ModuleException;

	public abstract void checkResultOr(String result) throws ModuleException;

	public abstract void checkResultOv(String result) throws ModuleException;

	public abstract void checkResultCo(String result) throws ModuleException;

	public abstract void checkResultJS(String result) throws ModuleException;

	public abstract void checkResultJX(String result) throws ModuleException;

	/**
	 * Checks each reply line read by the command tasks.
	 */
	public abstract void checkResultCommand(String result) throws ModuleException;

	/**
	 * Two steps, in this order: Xz with expiry 999 formatted by the handler plus start, end and
	 * nonce from the key security, then Xa with the digest. If checkResultXz throws, the digest is
	 * never sent.
	 */
	public void authenticate() throws ModuleException {
		Log.d(TAG, "Authenticate process");
		logger.clean();
		SdkKeySecurity security = key.getVirtualKey().getSecurities();
		String askToSend = "Xz{EXPIRY}:{START_TIMESTAMP}{END_TIMESTAMP}{NONCE}\r\n";
		askToSend = Utils.replace(askToSend, "{EXPIRY}", logger.getStringFormatCommand("999"));
		askToSend = Utils.replace(askToSend, "{START_TIMESTAMP}", security.getStart());
		askToSend = Utils.replace(askToSend, "{END_TIMESTAMP}", security.getEnd());
		askToSend = Utils.replace(askToSend, "{NONCE}", security.getNonce());
		String xz = logger.doCommandAndRead(askToSend);
		Log.d(TAG, "First authenticate step result: " + xz);
		checkResultXz(xz);

		askToSend = "Xa{DIGEST}\r\n";
		askToSend = Utils.replace(askToSend, "{DIGEST}", security.getDigest());
		String xa = logger.doCommandAndRead(askToSend);
		Log.d(TAG, "Second authenticate step result: " + xa);
		checkResultXa(xa);
	}

	/**
	 * Does nothing when the stage is unchanged; otherwise the old stage's ending command is queued
	 * before the new stage's begin command, so they run in that order.
	 */
	public void doOperationState(KeyzeeKeyStage oldStage, KeyzeeKeyStage newStage) {
		if (oldStage != newStage) {
			doOperationState(oldStage, false);
			doOperationState(newStage, true);
		}
	}

	/**
	 * A stage with no command state, or a missing begin or ending command, is skipped silently;
	 * commands go through doCommand with no listener, so their results reach no caller.
	 */
	public void doOperationState(KeyzeeKeyStage stage, boolean beginning) {
		if (stage == KeyzeeKeyStage.NONE || doOperationFromServer) {
			SdkVirtualKeyCommandState state = key.getVirtualKey().getCommand(stage);
			if (state != null) {
				SdkVirtualKeyCommand cmd = null;
				if (beginning) {
					cmd = state.getBegin();
				} else {
					cmd = state.getEnding();
				}
				if (cmd != null) {
					doCommand(null, cmd);
				}
			}
		}
	}

	public KeyzeeGeoPoint readPosition() throws ModuleException {
		Log.d(TAG, "Reading position.");
		String toSend = "G\r\n";
		String read = logger.doCommandAndRead(toSend);
		Log.d(TAG, "Position result: " + read);
		return checkResultG(read);
	}

	/**
	 * The reply is read before the handler is cleaned, and the parsed value is boxed on return.
	 */
	public Double readDistance() throws ModuleException {
		Log.d(TAG, "Reading distance.");
		String toSend = "GD\r\n";
		String read = logger.doCommandAndRead(toSend);
		logger.clean();
		double result = checkResultGd(read);
		Log.d(TAG, "Distance result: " + result);
		return result;
	}

	/**
	 * Any failure, including a ModuleException from the parser, is rethrown as state 3300 carrying
	 * the raw reply, which is null if the send itself threw.
	 */
	public DateTime readTime() throws ModuleException {
		String read = null;
		try {
			String toSend = "D\r\n";
			read = logger.doCommandAndRead(toSend);
			Log.d(TAG, "Time result : " + read);
			return checkResultD(read);
		} catch (Exception e) {
			Log.d(TAG, "Date from module incorrect " + read);
			throw new ModuleException(new StateModule(3300, read));
		}
	}

	/**
	 * Does nothing after close; a non-null listener gets onFunctionDone or onError on the main
	 * thread once the task ends.
	 */
	public void doCommand(KeyFunctionListener functionListener, SdkVirtualKeyCommand function) {
		if (asyncPool != null) {
			asyncPool.add(new AsyncCommandOperation(functionListener, function));
			doPool();
		}

	}

	public void doLocation(KeyLocationListener locationListener) {
		if (asyncPool != null) {
			asyncPool.add(new AsyncLocationOperation(locationListener));
			doPool();
		}
	}

	/**
	 * Two phases: the OJ reply gives a byte count, then exactly that many bytes are read as the
	 * content, e.g. a count of 120 leads to readString(120). A count of zero or less throws 4251
	 * and an IOException while reading throws 4300; both carry the first reply.
	 */
	public String readFile(String fileName) throws ModuleException {
		Log.d(TAG, "Reading: " + fileName);
		String toSend = "OJ{FILE_NAME}\r\n";
		toSend = Utils.replace(toSend, "{FILE_NAME}", fileName);
		String read = logger.doCommandAndRead(toSend);
		int resulPart;
		Log.d(TAG, "Reading first step result: " + read);
		int nbrByteToRead = checkResultOj(read);
		if (nbrByteToRead > 0) {
			try {
				String content = logger.readString(nbrByteToRead);
				Log.d(TAG, fileName + " result : " + read);
				return content;
			} catch (IOException e) {
				Log.d(TAG, fileName + " reading operation exception: " + e);
				resulPart = 4300;
			}
		} else {
			Log.d(TAG, fileName + " empty result: " + read);
			resulPart = 4251;
		}
		throw new ModuleException(new StateModule(resulPart, read));
	}

	/**
	 * Content for which check is true is refused with 4300. Otherwise OB is sent with the size
	 * formatted by the handler and the file name, one answer character must contain '#', the bytes
	 * are streamed in 64-character pieces, and the final line goes to checkResultOb.
	 */
	public void writeFile(String filename, String toWrite) throws Exception {
		Log.d(TAG, "Write: " + filename + " content " + toWrite);
		if (!check(toWrite)) {
			logger.clean();
			byte[] state = toWrite.getBytes();
			// The size sent is a byte count, and it matches what is streamed because each byte
			// becomes exactly one char below. For example, 300 bytes go out as five pieces (0-63,
			// 64-127, 128-191, 192-255, 256-299), each followed by a 150 ms pause since 300 is at
			// least 250.
			int nbrByteFile = state.length;
			String prepare = "OB{FILE_SIZE_ON_6_DIGITS}{FILE_NAME}\r\n";
			prepare = Utils.replace(prepare, "{FILE_SIZE_ON_6_DIGITS}", logger.getStringFormatCommand(String.valueOf(nbrByteFile)));
			prepare = Utils.replace(prepare, "{FILE_NAME}", filename);
			logger.doCommand(prepare);
			// Only one character is read here, so the module's answer to OB must fit in it.
			String canToWrite = String.valueOf((char) logger.readOne());
			if (contains(canToWrite, "#")) {
				int maxToSend = 64;
				for (int cnt = 0; cnt < nbrByteFile; cnt += maxToSend) {
					String toSendTmp = "";
					for (int cnt2 = cnt; cnt2 < (cnt + maxToSend) && cnt2 < nbrByteFile; cnt2++) {
						toSendTmp += (char) state[cnt2];
					}
					logger.doCommand(toSendTmp);

					// large files get a pause between chunks
					if (nbrByteFile >= MAX_SIZE_FILE_TO_WRITE_WITHOUT_SLEEP) {
						Thread.sleep(150);
					}
				}
			} else {
				throw new ModuleException(new StateModule(4300, toWrite));
			}
			String end = logger.readLine();
			Log.d(TAG, "Write: " + filename + " result: " + end);
			checkResultOb(end);
		} else {
			throw new ModuleException(new StateModule(4300, toWrite));
		}
	}

	public void removeFile(String fileName) throws ModuleException {
		Log.d(TAG, "Remove file: " + fileName);
		String toSend = "OR{FILE_NAME}\r\n";
		toSend = Utils.replace(toSend, "{FILE_NAME}", fileName);
		String read = logger.doCommandAndRead(toSend);
		Log.d(TAG, "Remove file result: " + read);
		checkResultOr(read);
	}

	/**
	 * Names are separated by one space; if checkResultOv throws, the checking tasks fall back to
	 * removing the file.
	 */
	public void moveFile(String fileName, String tmpFile) throws ModuleException {
		Log.d(TAG, "Move file: " + fileName + " to: " + tmpFile);
		String toSend = "OV{FILE_NAME} {NEW_FILE_NAME}\r\n";
		toSend = Utils.replace(toSend, "{FILE_NAME}", fileName);
		toSend = Utils.replace(toSend, "{NEW_FILE_NAME}", tmpFile);
		String read = logger.doCommandAndRead(toSend);
		Log.d(TAG, "Move file result: " + read);
		checkResultOv(read);
	}

	/**
	 * Run right after a check-in writes the state file; stopCalculation is its check-out
	 * counterpart and sends only CO.
	 */
	public void initCalculation() throws ModuleException {
		Log.d(TAG, "Init calculation.");
		String toSend = "CO,CI\r\n";
		String read = logger.doCommandAndRead(toSend, 2);
		Log.d(TAG, "Calculation result: " + read);
		checkResultCo(read);
	}

	public void stopCalculation() throws ModuleException {
		Log.d(TAG, "Stop calculation.");
		String toSend = "CO\r\n";
		String read = logger.doCommandAndRead(toSend);
		Log.d(TAG, "Stop calculation result: " + read);
		checkResultCo(read);
	}

	/**
	 * Blocks the calling thread, polling every 50 ms until the queue is empty. After 15000 ms the
	 * thrown exception is caught below, so the method just returns. Tasks remove themselves in
	 * onPostExecute on the main thread, so calling this on the main thread can only end by the
	 * timeout.
	 */
	public void waithAllOperationEnding() {
		try {
			int timeallReadyWaith = 0;

			do {
				timeallReadyWaith += 50;
				if (timeallReadyWaith > WAIT_ALL_OPERATION_ENDING_MAX_TIME) {
					throw new RuntimeException("Time pass for waithing operation.");
				}
				Thread.sleep(50);
			} while (asyncPool != null && !asyncPool.isEmpty());

		} catch (Exception e) {
		}
	}

	/**
	 * Must run after createDamage, which gives each damage its uuid; the image is stored under
	 * that uuid and its path recorded for upload, while damages without an image are skipped.
	 */
	protected void saveDamage(SdkTransaction moveIn, List<KeyzeeDamage> newDamages) {
		for (KeyzeeDamage damage : newDamages) {
			if (damage.getImage() != null) {
				String pathBitmap = cache.writeBitmap(damage.getUuid(), damage.getImage());
				Log.d(TAG, "Damage " + damage.getUuid() + " save on path: " + pathBitmap);
				moveIn.getImageToUpload().add(pathBitmap);
			}
		}
	}

	protected boolean contains(String toSearchOn, String toSearch) {
		return Utils.contains(toSearchOn, toSearch);
	}

	protected boolean contains(String toSearchOn, int toSearch) {
		return Utils.contains(toSearchOn, String.valueOf(toSearch));
	}

	/**
	 * In this class a true result marks a value as absent: writeFile refuses it and the checking
	 * task builds a fresh file.
	 */
	protected boolean check(String string) {
		return Utils.check(string);
	}

	/**
	 * Fields in order: vehicle-transaction, reservation id, user id twice, terms id, vehicle id,
	 * app version, both firmwares, device type, UTC time, distance, a constant 0.0, check-in flag,
	 * longitude-latitude, each followed by ';'. For vehicle 12 and transaction 1500 the line
	 * starts "12-1500;".
	 */
	private String formatTransaction(long transactionId, DateTime dt, KeyzeeGeoPoint geoP, Double dist, boolean isCheckingIn) {
		StringBuilder builder = new StringBuilder();
		SdkUser user = cache.getSdkUser();
		Long idVehicle = key.getReservation().getVehicle().getId();

		builder.append(idVehicle);
		builder.append(SEPARATOR);
		builder.append(transactionId);
		builder.append(FILE_SEPARATOR);
		builder.append(key.getReservation().getId());
		builder.append(FILE_SEPARATOR);
		builder.append(user.getUser().getId());
		builder.append(FILE_SEPARATOR);
		builder.append(user.getUser().getId());
		builder.append(FILE_SEPARATOR);
		builder.append(user.getUser().getTermsAndConditions().getId());
		builder.append(FILE_SEPARATOR);
		builder.append(idVehicle);
		builder.append(FILE_SEPARATOR);
		builder.append(SdkParameter.getAppVersion());
		builder.append(FILE_SEPARATOR);
		builder.append(mbFirmware);
		builder.append(FILE_SEPARATOR);
		builder.append(cbFirmware);
		builder.append(FILE_SEPARATOR);
		builder.append(TypeOfDevice.ANDROID);
		builder.append(FILE_SEPARATOR);
		builder.append(dateForModuleFormat.print(dt));
		builder.append(FILE_SEPARATOR);
		builder.append(dist);
		builder.append(FILE_SEPARATOR);
		builder.append(0.0);
		builder.append(FILE_SEPARATOR);
		builder.append(isCheckingIn);
		builder.append(FILE_SEPARATOR);
		builder.append(geoP.getLongitude());
		builder.append(SEPARATOR);
		builder.append(geoP.getLatitude());
		builder.append(FILE_SEPARATOR);
		return builder.toString();
	}

	/**
	 * Reads a damage from one split line in formatDamage order: index 0 uuid, 2 to 6 area, zone,
	 * part, severity and version, while index 1 is skipped. It needs at least seven entries, and
	 * Long.valueOf throws NumberFormatException on a non-numeric field.
	 */
	protected KeyzeeDamage createDamageFromModule(String[] splitMoveInDamages) {
		KeyzeeDamage damage = new KeyzeeDamage();
		damage.setUuid(splitMoveInDamages[0]);
		damage.setAreaId(Long.valueOf(splitMoveInDamages[2]));
		damage.setZoneId(Long.valueOf(splitMoveInDamages[3]));
		damage.setPartId(Long.valueOf(splitMoveInDamages[4]));
		damage.setSeverityId(Long.valueOf(splitMoveInDamages[5]));
		damage.setVersion(Long.valueOf(splitMoveInDamages[6]));
		return damage;
	}

	/**
	 * Same field order as the private form, but keeps the damage's own uuid and transaction uuid.
	 */
	public static String formatDamage(SdkDamage damage) throws ModuleException {
		StringBuilder builder = new StringBuilder();
		builder.append(damage.getUuid());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getTransactionUuid());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getAreaId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getZoneId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getPartId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getSeverityId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getVersion());
		builder.append(FILE_SEPARATOR);
		return builder.toString();
	}

	/**
	 * Writes a new random UUID back into the damage, so saveDamage and the listener later see the
	 * same uuid as the file.
	 */
	private String formatDamage(long transactionId, KeyzeeDamage damage) {
		StringBuilder builder = new StringBuilder();
		String uuid = UUID.randomUUID().toString();
		damage.setUuid(uuid);
		builder.append(uuid);
		builder.append(FILE_SEPARATOR);
		builder.append(transactionId);
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getAreaId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getZoneId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getPartId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getSeverityId());
		builder.append(FILE_SEPARATOR);
		builder.append(damage.getVersion());
		builder.append(FILE_SEPARATOR);
		return builder.toString();
	}

	/**
	 * Lines are joined by CRLF with none after the last; an empty list gives an empty string, and
	 * two damages give "line1\r\nline2".
	 */
	private String createDamage(long transactionId, List<KeyzeeDamage> newDamages) {
		StringBuilder builder = new StringBuilder();
		for (int cnt = 0; cnt < newDamages.size(); cnt++) {
			KeyzeeDamage keyzeeDamage = newDamages.get(cnt);
			builder.append(formatDamage(transactionId, keyzeeDamage));
			if(cnt != (newDamages.size() - 1)) {
				builder.append(FILE_SEPARATOR_LINE);
			}
		}

		return builder.toString();
	}

	/**
	 * Base of every queued task: onPreExecute marks the queue busy and onPostExecute removes the
	 * task and starts the next. Overrides must call super, or the queue stops advancing.
	 */
	protected abstract class AsyncPool extends AsyncTask<Void, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			flagOperationInProgress = true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (asyncPool != null) {
				asyncPool.remove(this);
			}
			flagOperationInProgress = false;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			end();
		}

		private void end() {
			if (asyncPool != null) {
				asyncPool.remove(this);
			}
			flagOperationInProgress = false;
			doPool();
		}
	}

	/**
	 * Reads the position on a worker thread and reports to the listener on the main thread; errors
	 * outside the parser become state 1350 with the exception message.
	 */
	protected class AsyncLocationOperation extends AsyncPool {

		private static final String TAG = "AsyncLocationOperation";
		private KeyLocationListener listener;
		private KeyzeeGeoPoint geoPoint;
		private StateModule stateModule;

		public AsyncLocationOperation(KeyLocationListener locationListener) {
			super();
			listener = locationListener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d(TAG, "Begin location operation");

				geoPoint = readPosition();

				Log.d(TAG, "Location operation ok");
			} catch (ModuleException e) {
				stateModule = e.getState();
			} catch (Exception e) {
				stateModule = new StateModule(1350, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Dropping the listener means a cancelled task reports nothing.
			super.onCancelled();
			listener = null;
			geoPoint = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (listener != null) {
				if (stateModule == null) {
					listener.onLocationDone(geoPoint);
				} else {
					listener.onError(stateModule);
				}
			}
			listener = null;
			geoPoint = null;
		}

	}

	/**
	 * Sends a fixed command and reads getNbrCommand reply lines only when the send succeeded and
	 * feedback is requested. Every exception is swallowed and there is no listener, so the queue
	 * always moves on.
	 */
	protected class AsyncCommand extends AsyncPool {

		private static final String TAG = "AsyncCommand";
		private SdkCommand command;

		public AsyncCommand(SdkCommand command) {
			super();
			this.command = command;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d(TAG, "Begin command operation");

				if (command != null) {
					boolean doCommand = logger.doCommand(command.getCommand());
					if (doCommand && command.getWaitForFeedback()) {
						for (int cnt = 0; cnt < command.getNbrCommand(); cnt++) {
							String read = logger.readLine();
							checkResultCommand(read);
						}
					}
				}
				Log.d(TAG, "command operation ok");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Reply lines are read getNbrCommand times and each is checked. A send returning false gives
	 * 1350, a null command 1351, other exceptions 1350 with their message, and parser failures
	 * keep their own state.
	 */
	protected class AsyncCommandOperation extends AsyncPool {

		private static final String TAG = "AsyncCommandOperation";
		private KeyFunctionListener listener;
		private SdkVirtualKeyCommand function;
		private StateModule stateModule;

		public AsyncCommandOperation(KeyFunctionListener functionListener, SdkVirtualKeyCommand function) {
			super();
			listener = functionListener;
			this.function = function;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d(TAG, "Begin command operation");

				if (function != null) {
					boolean doCommand = logger.doCommand(function.getCommand());
					if (doCommand) {
						for (int cnt = 0; cnt < function.getNbrCommand(); cnt++) {
							String read = logger.readLine();
							checkResultCommand(read);
						}
					} else {
						stateModule = new StateModule(1350);
					}
				} else {
					stateModule = new StateModule(1351);
				}
				Log.d(TAG, "command operation ok");
			} catch (ModuleException e) {
				stateModule = e.getState();
			} catch (Exception e) {
				stateModule = new StateModule(1350, e.getMessage());
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			listener = null;
			function = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Nothing is reported when the listener is null, as for stage commands queued by
			// doOperationState.
			if (listener != null && function != null) {
				if (stateModule == null) {
					listener.onFunctionDone(function.getKeyFunction());
				} else {
					listener.onError(function.getKeyFunction(), stateModule);
				}
			}
			listener = null;
			function = null;
		}

	}

	/**
	 * READY leads to a check-out and NEED_CHECKING_IN to a check-in; any other stage sets
	 * invalidStage and touches neither module nor key.
	 */
	protected class AsyncChecking extends AsyncPool {

		private static final String TAG = "AsyncCheckIn";
		private KeyCheckingListener listener;
		private List<KeyzeeDamage> newDamages;
		private boolean invalidStage;
		private StateModule state = null;
		private boolean allowAutoReconnect;

		public AsyncChecking(KeyCheckingListener checkListener, List<KeyzeeDamage> newDamages, boolean allowAutoReconnect) {
			super();
			listener = checkListener;
			this.newDamages = newDamages;
			this.allowAutoReconnect = allowAutoReconnect;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d(TAG, "Begin checking operation");
				KeyzeeKeyStage oldStage = key.getStage();
				Boolean isCheckingIn;
				switch (oldStage) {
				case READY:
					isCheckingIn = false;
					break;
				case NEED_CHECKING_IN:
					isCheckingIn = true;
					break;
				default:

					invalidStage = true;
					isCheckingIn = null;
					break;
				}
				if (isCheckingIn != null) {

					SdkReservationInformation info = key.getInformation();
					SdkTransaction transactionCheck;
					if (isCheckingIn) {
						transactionCheck = info.getCheckingIn();
					} else {
						transactionCheck = info.getCheckingOut();
					}
					// The module time's milliseconds become the transaction id, so the same id
					// appears in the transaction line and in every damage line. A check-in records
					// distance 0 without reading it.
					DateTime dt = readTime();
					KeyzeeGeoPoint geoPoint = readPosition();
					double distanceFromModule;
					if (isCheckingIn) {
						distanceFromModule = 0;
					} else {
						distanceFromModule = readDistance();
					}
					long transactionId = dt.getMillis();
					String newTransactionLine = formatTransaction(transactionId, dt, geoPoint, distanceFromModule, isCheckingIn);
					Log.d(TAG, "New transaction line: " + newTransactionLine);
					String newDamageline = createDamage(transactionId, newDamages);
					Log.d(TAG, "New Damage line: " + newDamageline);
					String fileToSave = null;
					String currentFileFromModule = transactionCheck.getFileClean();
					// Content treated as absent starts a new file; otherwise it must split into at
					// least two sections, or fileToSave stays null.
					if (check(currentFileFromModule)) {
						fileToSave = createFile(null, newTransactionLine, null, newDamageline);
					} else {
						String[] currentSplit = currentFileFromModule.split(FILE_SEPARATOR_STATE);
						if (currentSplit != null && currentSplit.length >= 2) {
							fileToSave = createFile(currentSplit[FILE_STATE_TRANSACTION_PART], newTransactionLine, currentSplit[FILE_STATE_DAMAGE_PART], newDamageline);
						}
					}

					// Only content carrying the end marker is written; otherwise the error is 1352
					// with that content.
					if (contains(fileToSave, FILE_END_CARACTERE)) {
						// A check-out first keeps the old state file under the temporary name; if
						// the move throws, the old file is removed instead.
						if (!isCheckingIn) {
							try {
								moveFile(STATE_FILE, TEMP_STATE_FILE);
							} catch (Exception e) {
								removeFile(STATE_FILE);
							}
						}
						// After the write: calculation is started or stopped, images are stored,
						// the backup is removed and the key updated, then stage commands run from
						// old to new stage and the cache is saved. Any throw skips the remaining
						// steps and becomes the reported state.
						writeFile(STATE_FILE, fileToSave);
						if (isCheckingIn) {
							initCalculation();
						} else {
							stopCalculation();
						}
						saveDamage(transactionCheck, newDamages);
						removeFile(TEMP_STATE_FILE);
						doChecking(fileToSave, transactionId, dt, newDamages, isCheckingIn, allowAutoReconnect);
						doOperationState(oldStage, key.getStage());
						cache.getSdkKeys().put(key.getReservation().getId(), key);
						cache.saveSdkKeys();
						Log.d(TAG, "state key saved");
					} else {
						state = new StateModule(1352, fileToSave);
					}
				}

			} catch (ModuleException e) {
				state = e.getState();
			} catch (Exception e) {
				state = new StateModule(1350, e.getMessage());
				LogUtils.addException(e);
			}
			return null;
		}

		/**
		 * Example: old transactions "T1;\r\n", new line "T2;", old damages "D1;" and new "D2;"
		 * give "T1;\r\nT2;\r\n&#&D1;\r\nD2;\r\n&#&|&|". Stripping the marker from old parts keeps
		 * only one marker, at the very end.
		 */
		private String createFile(String oldTransaction, String newTransactionLine, String oldDamage, String newDamage) {
			StringBuilder builder = new StringBuilder();
			if (oldTransaction != null) {
				String trans = Utils.replace(oldTransaction, FILE_END_CARACTERE, "");
				if (!check(trans)) {
					builder.append(trans);
					if (!builder.toString().endsWith(FILE_SEPARATOR_LINE)) {

						builder.append(FILE_SEPARATOR_LINE);
					}
				}
			}
			if (newTransactionLine != null) {

				builder.append(newTransactionLine);
				builder.append(FILE_SEPARATOR_LINE);
			}
			builder.append(FILE_SEPARATOR_STATE);
			if (!check(oldDamage)) {
				String damagePart = Utils.replace(oldDamage, FILE_END_CARACTERE, "");
				if (!damagePart.endsWith(FILE_SEPARATOR_LINE)) {
					damagePart += FILE_SEPARATOR_LINE;
				}
				if (!check(damagePart)) {
					builder.append(damagePart);
				}
			}
			if (!check(newDamage)) {
				builder.append(newDamage);
				builder.append(FILE_SEPARATOR_LINE);
			}
			builder.append(FILE_SEPARATOR_STATE);
			builder.append(FILE_END_CARACTERE);
			return builder.toString();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			listener = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (listener != null) {
				if (invalidStage) {
					// An invalid stage takes precedence over any error state; on success the
					// listener gets the damages with their new uuids.
					listener.onInvalidStageChange(key.getKey());
				} else {
					if (state != null) {
						Log.d(TAG, "Error module " + state);
						listener.onError(state);
					} else {
						listener.onChecking(key.getKey(), newDamages);
					}
				}
			}
			listener = null;
		}

	}

	/**
	 * NEED_POST_CHECKING_IN and NEED_POST_CHECKING_OUT are the only accepted stages; the
	 * transaction id comes from the matching checking transaction, which links the info line to
	 * it.
	 */
	protected class AsyncPostChecking extends AsyncPool {

		private static final String TAG = "AsyncPostCheckIn";
		private KeyStageListener listener;
		private int energyLevel;
		private int kilometers;
		private boolean invalidStage;
		private StateModule state = null;

		public AsyncPostChecking(KeyStageListener stageListener, int energyLevel, int kilometers) {
			super();
			listener = stageListener;
			this.energyLevel = energyLevel;
			this.kilometers = kilometers;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.d(TAG, "Begin post checking operation");
				KeyzeeKeyStage oldStage = key.getStage();
				Boolean isCheckingIn;
				switch (oldStage) {
				case NEED_POST_CHECKING_IN:
					isCheckingIn = true;
					break;
				case NEED_POST_CHECKING_OUT:
					isCheckingIn = false;
					break;
				default:
					invalidStage = true;
					isCheckingIn = null;
				}
				if (isCheckingIn != null) {
					SdkReservationInformation info = key.getInformation();
					SdkTransaction postCheckTrans;
					if (isCheckingIn) {
						postCheckTrans = info.getInfoIn();
					} else {
						postCheckTrans = info.getInfoOut();
					}
					SdkTransaction check;
					if (isCheckingIn) {
						check = info.getCheckingIn();
					} else {
						check = info.getCheckingOut();
					}
					long transactionId = check.getTransactionId();
					String newInfoLine = createInfo(key.getInformation().getReservationId(), isCheckingIn, transactionId, energyLevel, kilometers);
					Log.d(TAG, "New info " + newInfoLine);
					String fileClean = postCheckTrans.getFileClean();
					fileClean = createFile(fileClean, newInfoLine);
					if (fileClean != null && fileClean.contains(FILE_END_CARACTERE)) {
						// Same backup, write and cleanup order as the state file, but with no
						// calculation step and no stage commands.
						if (!isCheckingIn) {
							try {
								moveFile(INFO_FILE, TEMP_INFO_FILE);
							} catch (Exception e) {
								removeFile(INFO_FILE);
							}
						}
						writeFile(INFO_FILE, fileClean);
						removeFile(TEMP_INFO_FILE);
						doPostChecking(fileClean, transactionId, isCheckingIn);
						cache.getSdkKeys().put(key.getReservation().getId(), key);
						cache.saveSdkKeys();
					} else {
						state = new StateModule(1352, fileClean);
					}
				} else {
					invalidStage = true;
				}
			} catch (ModuleException e) {
				state = e.getState();
			} catch (Exception e) {
				state = new StateModule(1350, e.getMessage());
				LogUtils.addException(e);
			}
			return null;
		}

		/**
		 * Old "I1;|&|" and new "I2;" give "I1;\r\nI2;|&|"; the new line gets no CRLF until the
		 * next call strips the marker and adds one. With null old content the result is "I2;|&|".
		 */
		private String createFile(String oldPostCheck, String currentInfo) {
			StringBuilder builder = new StringBuilder();
			if (oldPostCheck != null) {
				String trans = Utils.replace(oldPostCheck, FILE_END_CARACTERE, "");
				builder.append(trans);
				if (!builder.toString().endsWith(FILE_SEPARATOR_LINE)) {
					builder.append(FILE_SEPARATOR_LINE);
				}
			}
			if (currentInfo != null) {
				builder.append(currentInfo);
			}
			builder.append(FILE_END_CARACTERE);
			return builder.toString();
		}

		/**
		 * Example: reservation 7, check-in, transaction 1500, energy 80, kilometers 12300 give
		 * "7;true;1500;80;12300;".
		 */
		private String createInfo(long idReservation, boolean isCheckingIn, long transacId, int energyLevel, int kilometers) {
			StringBuilder builder = new StringBuilder();
			builder.append(idReservation);
			builder.append(FILE_SEPARATOR);
			builder.append(isCheckingIn);
			builder.append(FILE_SEPARATOR);
			builder.append(transacId);
			builder.append(FILE_SEPARATOR);
			builder.append(energyLevel);
			builder.append(FILE_SEPARATOR);
			builder.append(kilometers);
			builder.append(FILE_SEPARATOR);
			return builder.toString();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			listener = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Same reporting order as the checking task: invalid stage, then error, then
			// onStageChange.
			if (listener != null) {
				if (invalidStage) {
					listener.onInvalidStageChange(key.getKey());
				} else {
					if (state != null) {
						Log.d(TAG, "Error module " + state);
						listener.onError(state);
					} else {
						listener.onStageChange(key.getKey());
					}
				}
			}
			listener = null;
		}

	}

	/**
	 * Affects only the doOperationState calls made afterwards, deciding whether commands for
	 * stages other than NONE run.
	 */
	protected void setDoOperationFromServer(boolean doOperationFromServer) {
		this.doOperationFromServer = doOperationFromServer;
	}

}
