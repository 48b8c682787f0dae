/*
 * Parcelable error carrier passed between SDK and app. A State is built from a code and message or
 * from a module state, or rebuilt from a parcel through CREATOR.
 */
package be.valrania.mymove.sdk.ex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of an SDK call: an error code (0 when all went well) and an optional message.
 */
public class State implements Parcelable {

	private Integer					  errorCode;
	private String					  message;

	/**
	 * Android looks up this field to rebuild a State from a parcel; it goes through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
																@Override
																public State createFromParcel(Parcel p) {
																	return new State(p);
																}

																@Override
																public State[] newArray(int size) {
																	return new State[size];
																}
															};

	/**
	 * Read order must mirror writeToParcel: the int code first, then the message.
	 */
	private State(Parcel p) {
		// The int read back is boxed into the Integer field.
		errorCode = p.readInt();
		message = p.readString();
	}

	/**
	 * The message is empty, so a toast shows "Error: <code>" for an unknown code.
	 */
	public State(int pCode) {
		this(pCode, "");
	}

	/**
	 * The message is kept as given; writeString and readString carry a null message across a
	 * parcel as null.
	 */
	public State(int pCode, String pMessage) {
		errorCode = pCode;
		message = pMessage;
	}

	/**
	 * Carries a module error to the app: its code and the text the module sent.
	 */
	public State(StateModule pState) {
		this(pState.getCode(), pState.getStringFromModule());
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The code is written first, the order the Parcel constructor reads it in.
		p.writeInt(errorCode);
		p.writeString(message);
	}
}
