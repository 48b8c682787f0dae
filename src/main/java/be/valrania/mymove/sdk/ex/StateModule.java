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
	 * Read order must mirror writeToParcel: the code first, then the string.
	 */
	private StateModule(Parcel p) {
		code = (Integer) p.readValue(Integer.class.getClassLoader());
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
	 * writeValue keeps a null code, as the no-argument constructor leaves it.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeValue(code);
		p.writeString(stringFromModule);

	}

	@Override
	public String toString() {
		return "Result is " + stringFromModule + " " + code;
	}

	/**
	 * Correct when the decimal text is not four characters long and its second character is '0':
	 * 105 passes, while 115 and 1005 fail. A null code becomes "null", which is four characters
	 * long, so it fails; a one-digit code such as 0 has no second character, so it fails too.
	 */
	public boolean isCorrect() {

		boolean corr = true;

		String codeStr = String.valueOf(code);

		if ((codeStr == null) || (codeStr.length() == 4) || (codeStr.length() < 2)) {
			corr = false;
		} else if (codeStr.charAt(1) != '0') {
			corr = false;
		}

		return corr;
	}
}
