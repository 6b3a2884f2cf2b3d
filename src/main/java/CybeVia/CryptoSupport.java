/*
 * Encrypts text with AES-128 in CBC mode and returns Base64 of a fresh random IV followed by the
 * cipher text. The key is the first 16 bytes of the SHA-256 of a key string. encode and decode add
 * and strip a caller-given prefix token around that result, while encodePw and decodePw use the
 * class's fixed key. Encryption failures surface as IllegalStateException, while decoding failures
 * fall back to the input or to null.
 */
package CybeVia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the program messages (key: the sender's nick) and of the password stored in
 * config.xml (key: a fixed key of the program). AES/CBC with a random IV in front of the
 * cipher text; the AES key is the first 16 bytes of the SHA-256 of the key text. The result is
 * Base64 in one line, so it fits into an IRC line.
 */
public class CryptoSupport {

	private static final String PASSWORD_KEY = "s3Lobby-config-Passwort";
	/**
	 * The IV length matches the AES block size of 16 bytes, so the first block of the decoded data
	 * is always the IV.
	 */
	private static final int IV_LENGTH = 16;
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return token + encrypted msg
	 */
	public static String encode(String msg, String key, String token) {
		try {
			return token + encrypt(msg, key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverses encode. Text that can't be decoded is returned unchanged.
	 */
	public static String decode(String text, String key, String token) {
		try {
			// The first token.length() characters are dropped without checking that they match the
			// token. Any failure, such as illegal Base64, data that is too short or bad padding,
			// returns the input unchanged, so plain text passes through.
			return decrypt(text.substring(token.length()), key);
		} catch (Exception e) {
			return text;
		}
	}

	public static String encodePw(String password) {
		try {
			return encrypt(password, PASSWORD_KEY);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the password, or null if the text can't be decoded
	 */
	public static String decodePw(String text) {
		try {
			return decrypt(text, PASSWORD_KEY);
		} catch (Exception e) {
			return null;
		}
	}

	private static String encrypt(String msg, String key) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		// A new Cipher is created per call because Cipher instances are not thread-safe and these
		// methods are static. Every Java platform must provide AES/CBC/PKCS5Padding, which is why
		// encode treats a GeneralSecurityException as an illegal state.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
		// Example: a 5-byte message pads to one 16-byte block, which gives 32 bytes with the IV
		// and 44 Base64 characters.
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(result);
	}

	private static String decrypt(String text, String key) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(text);
		// Data of up to 16 bytes holds at most the IV and no cipher block, so it is rejected
		// before the cipher runs.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("zu kurz");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// Truncating the 32-byte hash to 16 bytes selects AES-128.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
