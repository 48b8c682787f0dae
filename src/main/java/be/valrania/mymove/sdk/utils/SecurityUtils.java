package be.valrania.mymove.sdk.utils;

import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

	private final static String REGULAR_EXPRESSIONS_FILE_NAME = "[^A-Za-z0-9()\\[\\]]";
	private final static String CARACTERES_SUBSTITUTION_FILE_NAME = "M";
	
	/**
	 * The flags are Base64.DEFAULT, so the output is line-wrapped and ends with a newline. A
	 * 64-byte SHA-512 digest encodes to 88 characters plus those line breaks.
	 */
	private static String toBase64(byte[] pData) throws IOException {
		return Base64.encodeToString(pData, 0, pData.length, Base64.DEFAULT);
    }
    
	/**
	 * compute the SHA-512 hash as a string usable in a file name:
	 * every character outside [A-Za-z0-9()[]] is replaced by M
	 * @param String string
	 * @return
	 */
	public static String computeFileNameSHA512(String string) {
		try {
			// The substitution also turns Base64 '+', '/', '=' and line breaks into M, so two
			// different digests can give the same file name.
			return computeSHA512(string).replaceAll(REGULAR_EXPRESSIONS_FILE_NAME, CARACTERES_SUBSTITUTION_FILE_NAME);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * compute SHA512, this is used for securing messages
	 * @param String string
	 * @return String encryptedString
	 */
	public static String computeSHA512(String string) {
		try {
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			// Characters outside ASCII are encoded as '?' before hashing.
			sha512.update(string.getBytes("ASCII"));
			byte[] data = sha512.digest();
			return toBase64(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * compute MD5 as a lowercase hex string
	 * @param String password
	 * @return String hash, or null when MD5 is not available
	 */
	public static String computeMD5Hash(String password) {
		String MD5Hash = null;
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Pads each byte to two digits, so 0x0a gives "0a". The 16-byte digest always
				// yields 32 characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			MD5Hash = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return MD5Hash;
	}
}
