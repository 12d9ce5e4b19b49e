/*
 * Derives a 32-byte AES key by hashing Util.KEY with SHA-256 and encrypts bytes with it under
 * AES/ECB/PKCS5Padding.
 */
package jp.co.lanvezo.android.genovacms.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * パスワードの暗号化（AES-256、キーは Util.KEY の SHA-256）
 */
public class AES256Encryption {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] initkey() throws Exception {
		// SHA-256 always yields 32 bytes, the key length AES-256 needs, whatever the length of the
		// source string.
		return MessageDigest.getInstance("SHA-256").digest(Util.KEY.getBytes("UTF-8"));
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// PKCS5 padding always adds 1 to 16 bytes, so 10 input bytes give 16 output bytes and 16
		// give 32.
		return cipher.doFinal(data);
	}
}
