package com.hp.sdn.app.sentinel.lic;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-layer AES-128/CBC wrapping of an activation key, keyed by a hash derived from the install
 * id. encrypt and decrypt must stay mirror images: encrypt applies the first key half, then the
 * second; decrypt undoes the second, then the first.
 */
public class TPKeyDecryptor {

	private static final Logger LOG = LoggerFactory.getLogger(TPKeyDecryptor.class);
	private static final String characterEncoding = "UTF-8";
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	/**
	 * Sixteen entries, one per uppercase hex digit, so every last character of a printHexBinary
	 * digest finds a salt.
	 */
	private static final HashMap <String, String> SALT = new HashMap<String, String> ();
	static {
		SALT.put("0", "SALT_0_PLACEHOLDER");
		SALT.put("1", "SALT_1_PLACEHOLDER");
		SALT.put("2", "SALT_2_PLACEHOLDER");
		SALT.put("3", "SALT_3_PLACEHOLDER");
		SALT.put("4", "SALT_4_PLACEHOLDER");
		SALT.put("5", "SALT_5_PLACEHOLDER");
		SALT.put("6", "SALT_6_PLACEHOLDER");
		SALT.put("7", "SALT_7_PLACEHOLDER");
		SALT.put("8", "SALT_8_PLACEHOLDER");
		SALT.put("9", "SALT_9_PLACEHOLDER");
		SALT.put("A", "SALT_A_PLACEHOLDER");
		SALT.put("B", "SALT_B_PLACEHOLDER");
		SALT.put("C", "SALT_C_PLACEHOLDER");
		SALT.put("D", "SALT_D_PLACEHOLDER");
		SALT.put("E", "SALT_E_PLACEHOLDER");
		SALT.put("F", "SALT_F_PLACEHOLDER");
	}

	/**
	 * Decryption steps:
	 * 1. encKey=getEncryptionKey(instId)
	 * 2. part1 = first half of enc key, part2 = second half of enc key
	 * 3. tmp=aes128Decrypt(encTPKey, part2)
	 * 4. decryptedTPKey=aes128Decrypt(tmp, part1)
	 * Returns null if decryption fails.
	 */
	public static String decrypt(String encryptedTPKey, String installId) {
		String tmpStr, decryptedTPKey=null;
		String encKey, encKeyPart1, encKeyPart2;
		
		try {
			// A failure here returns null before any key halves are taken.
			encKey = getEncryptionKey(installId);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			LOG.debug("Controller install id encryption failed.");
			LOG.warn("RepDV activation key decryption failed.");
			return decryptedTPKey;
		}

		// The key is 64 hex characters, so each half is 32 characters; getKeyBytes keeps only the
		// first 16 bytes of each half.
		encKeyPart1 = encKey.substring(0, encKey.length()/2);
		encKeyPart2 = encKey.substring(encKey.length()/2, encKey.length());
		
		try {
			// The second half is removed first because encrypt applied it last.
			tmpStr = aes128Decrypt(encryptedTPKey, encKeyPart2);
			decryptedTPKey = aes128Decrypt(tmpStr, encKeyPart1);
		} catch (GeneralSecurityException | IOException e) {
			LOG.warn("RepDV activation key decryption failed.");
		}

		return decryptedTPKey;
	}

	/**
	 * Given encrypted text and a key, this function decrypts and returns
	 * the plain text.
	 */
	public static String aes128Decrypt(String encryptedText, String key) 
	throws KeyException, GeneralSecurityException, GeneralSecurityException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException {

		// The input must be Base64 as produced by aes128Encrypt. The same 16 key bytes serve as
		// both key and IV here and in aes128Encrypt, so both sides must keep that pairing.
		byte cipheredBytes[] = new Base64().decode(encryptedText);
		byte [] keyBytes = getKeyBytes(key);

		return new String(aes128Decrypt(cipheredBytes, keyBytes, keyBytes), characterEncoding);
	}

	/** 
	 * Given a cipher, a key and an initial vector value, this function apply 128 bits AES decryption
	 * @param byte_cipher_text
	 * @param byte_key_bytes
	 * @param byte_initial_vector
	 * @return Decrypted Text
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws javax.crypto.NoSuchPaddingException
	 * @throws java.security.InvalidKeyException
	 * @throws java.security.InvalidAlgorithmParameterException
	 * @throws javax.crypto.IllegalBlockSizeException
	 * @throws javax.crypto.BadPaddingException
	 */

	public static byte[] aes128Decrypt(byte[] byte_cipher_text , byte[] byte_key_bytes , byte[] byte_initial_vector) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
	IllegalBlockSizeException, BadPaddingException, InvalidKeyException {

		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpecy = new SecretKeySpec( byte_key_bytes, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(byte_initial_vector);

		cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);

		byte[] decryptedText = cipher.doFinal(byte_cipher_text);
		return decryptedText;
	}

	/**
	 * Given a string key, this function returns a bytes array.
	 * If the key's length is less than 16 bytes, it is padded with zeros.
	 * If the key's length is greater than 16 bytes, the key is truncated
	 * at 16 bytes. If the key length is 16, the same bytes are returned
	 */
	private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
		// Example: a 32-character hex half gives 32 UTF-8 bytes, of which bytes 0 to 15 are
		// copied; a 5-byte key leaves bytes 5 to 15 as zero.
		byte[] keyBytes= new byte[16];
		byte[] parameterKeyBytes= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}

	/**
	 * Given an installId, a SHA-256 digest is generated for the controller install id
	 * (X). A salt (Y), chosen by the last hex character of X, is appended to it.
	 * A SHA-256 hash is applied to the resulting string X+Y.
	 * The method returns the re-hashed string as upper-case hex.
	 * NOTE: The intermediate result is discarded.
	 */
	private static String getEncryptionKey(String installId) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String x = sha256(installId);
		// printHexBinary emits uppercase hex, which matches the SALT keys. A lowercase digest
		// would find no salt, and y would be null.
		String y = SALT.get(x.substring(x.length()-1));
		String xy = x + y;
		// The returned key is itself 64 uppercase hex characters, which is what the halving in
		// encrypt and decrypt relies on.
		String key = sha256(xy);
		return key;
	}

	private static String sha256(String base) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(base.getBytes(characterEncoding));
		String hashString = DatatypeConverter.printHexBinary(hash);
		return hashString;
	} 

	public static String encrypt(String tpKey, String installId) {
		String tmpStr, encryptedTPKey=null;
		String encKey, encKeyPart1, encKeyPart2;
		
		try {
			encKey = getEncryptionKey(installId);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			LOG.debug("Controller install id encryption failed.");
			LOG.warn("RepDV activation key encryption failed.");
			return encryptedTPKey;
		}

		encKeyPart1 = encKey.substring(0, encKey.length()/2);
		encKeyPart2 = encKey.substring(encKey.length()/2, encKey.length());

		try {
			// Inner layer with the first half, outer layer with the second; decrypt reverses this
			// order.
			tmpStr = aes128Encrypt(tpKey, encKeyPart1);
			encryptedTPKey = aes128Encrypt(tmpStr, encKeyPart2);
		} catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			// Failures yield a null result, never an exception.
			LOG.warn("RepDV activation key encryption failed.");
		}

		return encryptedTPKey;
	}

	public static String aes128Encrypt(String plainText, String key) 
	throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		byte[] plainTextbytes = plainText.getBytes(characterEncoding);

		byte [] keyBytes = getKeyBytes(key);

		// Base64 output lets the first layer be fed back in as the second layer's plain text, and
		// lets decrypt take the final string.
		return new Base64().encodeToString(
				aes128Encrypt(plainTextbytes,keyBytes , keyBytes));
	}

	/**
	 * Given a plainText, a key and an initial vector value,
	 * this function apply 128 bits AES encryption
	 */
	public static byte[] aes128Encrypt(byte[] plainText, byte[] key, byte[] initialVector) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, 
	InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {

		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);

		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

		byte[] encryptedText = cipher.doFinal(plainText);
		return encryptedText;
	}
}
