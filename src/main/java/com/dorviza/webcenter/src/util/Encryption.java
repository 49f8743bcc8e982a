/*
 * Encrypts stored texts with AES in CBC mode and makes random letter-and-digit passwords. encrypt
 * and decrypt must be given the same key bytes, and both derive the cipher key from them the same
 * way. The output of encrypt carries its own IV, so decrypt needs nothing beyond it and the key.
 */
package com.dorviza.webcenter.src.util;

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
 * Encrypts short texts (stored passwords) with AES under a key the caller gives, and makes random
 * passwords.
 */
public class Encryption
{
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	private static SecretKeySpec key(byte[] key) throws GeneralSecurityException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
		// The SHA-256 digest of a key of any length is cut to its first 16 bytes, giving an
		// AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/**
	 * @return text encrypted under key, as Base64 (a random IV followed by the cipher text)
	 */
	public static String encrypt(String text, byte[] key) throws GeneralSecurityException
	{
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// For example, "hello" pads to one 16-byte block, so with the IV 32 bytes are written,
		// which Base64 turns into 44 characters.
		byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * @return the text that encrypt gave encrypted for key
	 */
	public static String decrypt(String encrypted, byte[] key) throws GeneralSecurityException
	{
		byte[] in = Base64.getDecoder().decode(encrypted);
		// Shorter input cannot hold the IV. Invalid Base64 fails earlier, in decode, with
		// IllegalArgumentException rather than GeneralSecurityException.
		if (in.length < 16)
		{
			throw new GeneralSecurityException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	/**
	 * @return length random letters and digits
	 */
	public static String generateRandomPassword(int length)
	{
		StringBuilder buf = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// Each character is drawn uniformly from the 62 in CHARACTERS; a length of 0 gives an
			// empty string.
			buf.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return buf.toString();
	}
}
