/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode. Each call builds a fresh Cipher through
 * cipher(), so calls share no cipher state. Any checked failure, such as a wrong key length, bad
 * Base64 or bad padding, is rethrown wrapped in a RuntimeException.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding over UTF-8 text, ciphertext as Base64 without line breaks. */
public class CryptoHelper {

	public String encrypt(String plain, String key, String iv) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String decrypt(String cipherText, String key, String iv) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key and IV are the UTF-8 bytes of the given strings. A 16-byte key selects AES-128,
		// and other key lengths are only accepted if AES supports them. The IV must be exactly 16
		// bytes or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
