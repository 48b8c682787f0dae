/*
 * Holds a terms-and-conditions entry made of an id, its text and a version number. It can move
 * between Android components as a Parcelable and can also be written through Java serialization.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the values in the same
 * order that writeToParcel wrote them.
 */
package be.valrania.mymove.sdk.service.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class KeyzeeTermsAndConditions implements Serializable, Parcelable {
	private static final long serialVersionUID = -1664992603330692826L;

	@SuppressWarnings("UnusedDeclaration")
	public static final Creator<KeyzeeTermsAndConditions> CREATOR = new Creator<KeyzeeTermsAndConditions>() {
		@Override
		public KeyzeeTermsAndConditions createFromParcel(final Parcel source) {
			return new KeyzeeTermsAndConditions(source);
		}

		@Override
		public KeyzeeTermsAndConditions[] newArray(final int size) {
			return new KeyzeeTermsAndConditions[size];
		}
	};

	private Long id;
	private String termsAndConditions;
	private String versionNumber;

	/**
	 * @param id
	 * @param termsAndConditions
	 * @param versionNumber
	 */
	public KeyzeeTermsAndConditions(final Long id, final String termsAndConditions, final String versionNumber) {
		this.id = id;
		this.termsAndConditions = termsAndConditions;
		this.versionNumber = versionNumber;
	}

	/**
	 * @param id
	 * @param versionNumber
	 */
	public KeyzeeTermsAndConditions(final Long id, final String versionNumber) {
		// The text is left null here. writeString and readString carry a null string through a
		// parcel.
		this.id = id;
		this.versionNumber = versionNumber;
	}

	/**
	 * Reads the id, the text and the version in exactly the order writeToParcel writes them.
	 * Adding or reordering a field means changing both methods together.
	 */
	public KeyzeeTermsAndConditions(final Parcel source) {
		this.id = (Long) source.readValue(Long.class.getClassLoader());
		this.termsAndConditions = source.readString();
		this.versionNumber = source.readString();
	}

	public KeyzeeTermsAndConditions() {
	}


	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the termsAndConditions
	 */
	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	/**
	 * @return the versionNumber
	 */
	public String getVersionNumber() {
		return versionNumber;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue keeps a null id, as the empty constructor leaves it.
		dest.writeValue(id);
		dest.writeString(termsAndConditions);
		dest.writeString(versionNumber);
	}
}
