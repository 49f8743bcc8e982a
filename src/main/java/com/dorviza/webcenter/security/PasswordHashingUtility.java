/*
 * Maps a stored version number to a hashing scheme and turns a user's key plus a password into a
 * lower-case hex string. Callers hash new passwords with getLatestHashVersion and check existing
 * ones with the scheme that getHashVersion returns for the stored number. Both schemes share
 * comparePassword.
 */
package com.dorviza.webcenter.security;

import com.dorviza.webcenter.src.root.User;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Salted password hashes. Each stored hash carries the number of the scheme it was made with
 * (Users.Hash_Version); the salt is the user's key.
 */
public class PasswordHashingUtility
{
  /**
   * One hashing scheme.
   */
  public static abstract class HashVersion
  {
    /**
     * Must give the same string for the same user key and password, since comparePassword rehashes
     * and compares.
     */
    public abstract String digestPassword(User user, String password);

    /**
     * True when the password hashes to the stored hash under this scheme, with the user's salt.
     */
    public boolean comparePassword(User user, String password, String hash)
    {
      // Null inputs give false rather than an exception.
      if (hash == null || password == null)
        return false;
      // Compares the UTF-8 bytes of both hex strings with MessageDigest.isEqual, so a stored hash
      // written in upper case does not match.
      return MessageDigest.isEqual(digestPassword(user, password).getBytes(StandardCharsets.UTF_8),
          hash.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** Version 1: SHA-256 over salt and password. */
  private static final HashVersion VERSION_1 = new HashVersion()
  {
    @Override
    public String digestPassword(User user, String password)
    {
      try
      {
        // The salt bytes go in before the password bytes; swapping them would change every hash.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(salt(user).getBytes(StandardCharsets.UTF_8));
        return Hex.encodeHexString(md.digest(password.getBytes(StandardCharsets.UTF_8)));
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new IllegalStateException(e);
      }
    }
  };

  /** Version 2: PBKDF2 with HMAC-SHA256, 10000 rounds. */
  private static final HashVersion VERSION_2 = new HashVersion()
  {
    @Override
    public String digestPassword(User user, String password)
    {
      try
      {
        // 256 bits of key give 32 bytes, so 64 hex characters, the same length as a SHA-256
        // result.
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt(user).getBytes(StandardCharsets.UTF_8), 10000, 256);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Hex.encodeHexString(hash);
      }
      catch (GeneralSecurityException e)
      {
        throw new IllegalStateException(e);
      }
    }
  };

  /**
   * A user without a key is hashed with an empty salt.
   */
  private static String salt(User user)
  {
    return user.getUserKey() == null ? "" : user.getUserKey();
  }

  /**
   * The scheme that new passwords are stored with (version 2).
   */
  public static HashVersion getLatestHashVersion()
  {
    return VERSION_2;
  }

  /**
   * The scheme of a stored version number; rows without a number use version 1.
   */
  public static HashVersion getHashVersion(Integer version)
  {
    // Any number but 2, including null, 0 or 3, selects version 1.
    if (version != null && version.intValue() == 2)
      return VERSION_2;
    return VERSION_1;
  }
}
