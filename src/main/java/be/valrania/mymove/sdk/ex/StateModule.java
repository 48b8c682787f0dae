package be.valrania.mymove.sdk.ex;

import android.os.Parcel;
import android.os.Parcelable;

public class StateModule implements Parcelable {

	private Integer					  code;
	private String					  stringFromModule;

	public static final Parcelable.Creator<StateModule> CREATOR = new Parcelable.Creator<StateModule>() {
																	@Override
																	public StateModule createFromParcel(Parcel p) {
																		return new StateModule(p);
																	}

																	@Override
																	public StateModule[] newArray(int size) {
																		return new StateModule[size];
																	}
																};

	/**
	 * Read order must mirror writeToParcel: the int code first, then the string.
	 */
	private StateModule(Parcel p) {
		code = p.readInt();
		stringFromModule = p.readString();
	}

	public StateModule() {

	}

	/**
	 * The message is derived from the code, e.g. 42 gives "Error 42".
	 */
	public StateModule(Integer pCode) {
		code = pCode;
		stringFromModule = "Error " + code;

	}

	public StateModule(Integer pCode, String pMessage) {
		code = pCode;
		stringFromModule = pMessage;

	}

	public Integer getCode() {
		return code;
	}

	public void setCode(int errorCode) {
		code = errorCode;
	}

	public String getStringFromModule() {
		return stringFromModule;
	}

	public void setStringFromModule(String stringFromModule) {
		this.stringFromModule = stringFromModule;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeInt unboxes code, so code must be set before parceling; the no-argument constructor
	 * leaves it null.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(code);
		p.writeString(stringFromModule);

	}

	@Override
	public String toString() {
		return "Result is " + stringFromModule + " " + code;
	}

	/**
	 * Correct when the decimal text is not four characters long and its second character is '0':
	 * 105 passes, while 115 and 1005 fail. A null code becomes "null", which is four characters
	 * long, so it fails.
	 */
	public boolean isCorrect() {

		boolean corr = true;

		String codeStr = String.valueOf(code);

		if ((codeStr == null) || (codeStr.length() == 4)) {
			corr = false;
		} else if (codeStr.charAt(1) != '0') {
			corr = false;
		}

		return corr;
	}
}
