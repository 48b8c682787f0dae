/*
 * Serializable holder of the connected user's account id alone, fixed at construction; the boxed
 * id may be null.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * The company account of the connected user, kept in its own file.
 */
public class SdkAccount implements Serializable {
	private static final long serialVersionUID = -1840372203374950418L;

	private Long id;

	public SdkAccount(Long accountId) {
		this.id = accountId;
	}

	public Long getId() {
		return id;
	}
}
