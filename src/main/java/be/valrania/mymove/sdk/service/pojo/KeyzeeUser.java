/*
 * Holds a user's profile: identity, account, accepted terms and conditions, language, contact and
 * login details, role and time zone. Every field is set through one constructor and only read
 * afterwards, since no setters exist. The class does not override equals or hashCode, so two
 * instances holding the same data are still different objects for sets and maps.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.enums.KeyzeeRole;

import java.io.Serializable;
import java.util.Locale;

public final class KeyzeeUser implements Serializable {

	private static final long serialVersionUID = -7731213907336714977L;

	private Long id;
	/**
	 * The account and terms objects are stored by reference as passed in, not copied.
	 */
	private KeyzeeAccount account;
	private KeyzeeTermsAndConditions termsAndConditions;
	private Locale language;

	private String email;
	private String firstname;
	private String lastname;
	private String login;
	private String mobilePhoneNumber;
	private String phoneNumber;
	private KeyzeeRole role;
	private String salutation;
	private String secretQuestion;
	/**
	 * The time zone and UTC label are kept as raw strings; nothing here parses or checks them.
	 */
	private String timeZone;
	private String utclabel;
	private String tankCardConfidential;

	/**
	 * Transient, so Java serialization skips it, and a deserialized user always reports false here
	 * whatever the constructor received.
	 */
	private transient boolean firstConnection;

	/**
	 * The parameters map one to one, in order, onto the fields. Many neighbouring parameters are
	 * plain Strings, so swapping two of them, such as firstname and lastname or the mobile and
	 * fixed phone numbers, still compiles and silently stores the wrong value.
	 */
	public KeyzeeUser(
			final Long id,
			final KeyzeeAccount account,
			final KeyzeeTermsAndConditions termsAndConditions,
			final Locale language,
			final String email,
			final String firstname,
			final String lastname,
			final String login,
			final String mobilePhoneNumber,
			final String phoneNumber,
			final KeyzeeRole role,
			final String salutation,
			final String secretQuestion,
			final String timeZone,
			final String utclabel,
			final String tankCardConfidential,
			final boolean firstConnection) {
		this.id = id;
		this.account = account;
		this.termsAndConditions = termsAndConditions;
		this.language = language;
		this.email = email;
		this.firstname = firstname;
		this.lastname = lastname;
		this.login = login;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.phoneNumber = phoneNumber;
		this.role = role;
		this.salutation = salutation;
		this.secretQuestion = secretQuestion;
		this.timeZone = timeZone;
		this.utclabel = utclabel;
		this.tankCardConfidential = tankCardConfidential;
		this.firstConnection = firstConnection;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the tankCardConfidential
	 */
	public String getTankCardConfidential() {
		return tankCardConfidential;
	}

	public Locale getLanguage(){
		return language;
	}

	public KeyzeeAccount getAccount() {
		return account;
	}

	public KeyzeeTermsAndConditions getTermsAndConditions() {
		return termsAndConditions;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return the mobilePhoneNumber
	 */
	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @return the role
	 */
	public KeyzeeRole getRole() {
		return role;
	}

	/**
	 * @return the salutation
	 */
	public String getSalutation() {
		return salutation;
	}

	/**
	 * @return the secretQuestion
	 */
	public String getSecretQuestion() {
		return secretQuestion;
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @return the utclabel
	 */
	public String getUtclabel() {
		return utclabel;
	}

	/**
	 * @return true on the user's first connection
	 */
	public boolean isFirstConnection() {
		return firstConnection;
	}
}
