/*
 * All seven values are strings set once by the constructor, with no setters. Nothing here parses
 * or checks them, including start and end, so their format depends on whoever builds the object.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

/**
 * What the phone needs to find, pair with and unlock the car's box. start and end are
 * yyyyMMddHHmm.
 */
public final class SdkKeySecurity implements Serializable {
	private static final long serialVersionUID = -3372281949204376105L;

	private String broadcastId;
	private String macAdress;
	private String pairingCode;
	private String nonce;
	private String digest;
	private String start;
	private String end;

	public SdkKeySecurity(String broadcastId, String macAdress, String pairingCode, String nonce, String digest, String start, String end) {
		this.broadcastId = broadcastId;
		this.macAdress = macAdress;
		this.pairingCode = pairingCode;
		this.nonce = nonce;
		this.digest = digest;
		this.start = start;
		this.end = end;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public String getMacAdress() {
		return macAdress;
	}

	public String getPairingCode() {
		return pairingCode;
	}

	public String getNonce() {
		return nonce;
	}

	public String getDigest() {
		return digest;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
