/*
 * Binds a user to a token and can also hold a raw token value, login, password and public token
 * for use as credentials. The four credential strings are transient, so Java serialization drops
 * them and a deserialized instance has them null, while user, token and device change count are
 * kept. getCredential picks the token value first, then the login. Equality and hash code depend
 * on the user alone.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import be.valrania.mymove.sdk.service.pojo.KeyzeeUser;

import java.io.Serializable;

/**
 * This class represents a {@link KeyzeeUser} associated to one token.
 */
public final class SdkUser implements Serializable {
	private static final long serialVersionUID = -839206514532629572L;

	/**
	 * getCredential prefers this over login when it is non-null.
	 */
	private transient String tokenValue;
	private transient String login;
	private transient String password;
	private transient String publicToken;
	
	private KeyzeeUser user;
	private SdkToken token;
	/**
	 * Boxed, so it is null until setDeviceChangeCount is called.
	 */
	private Long deviceChangeCount;

	/**
	 * Constructor for {@link SdkUser}.
	 * 
	 * @param user
	 *            - The user linked to the token.
	 * @param token
	 *            - The token.
	 */
	public SdkUser(KeyzeeUser user, SdkToken token){
		this.user = user;
		this.token = token;
	}

	public String getTokenValue() {
		return tokenValue;
	}

	public void setTokenValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}

	public KeyzeeUser getUser() {
		return user;
	}

	public SdkToken getToken() {
		return token;
	}

	public void setToken(SdkToken token) {
		this.token = token;
	}
	
	/**
	 * Returns tokenValue when set, else login, else null; with only a login of "a" the result is
	 * "a", and after setTokenValue("t") it becomes "t". The password is never part of the result,
	 * and the inner null check gives the same result as returning login directly.
	 */
	public String getCredential(){
		return tokenValue != null 
				? tokenValue 
				: login != null 
					? login 
					: null;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
	
	public String getPublicToken(){
		return publicToken;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPublicToken(String publicToken) {
		this.publicToken = publicToken;
	}

	public Long getDeviceChangeCount() {
		return deviceChangeCount;
	}

	public void setDeviceChangeCount(Long deviceChangeCount) {
		this.deviceChangeCount = deviceChangeCount;
	}

	/**
	 * Uses the user alone so it agrees with equals; changing the token through setToken does not
	 * move the instance within a hash set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SdkUser other = (SdkUser) obj;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}
}
