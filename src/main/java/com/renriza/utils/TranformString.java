/*
 * Computes a SHA-256 digest of a string as lowercase hexadecimal, 64 characters for the 32-byte
 * hash.
 */
package com.renriza.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TranformString {

  public static String sha256(String base) {
    StringBuffer hexString = new StringBuffer();
    try{
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // getBytes uses the platform default charset, so non-ASCII input hashes according to that
      // encoding.
      digest.update(base.getBytes());

      byte[] hash = digest.digest();

      for (int i = 0; i < hash.length; i++) {
        String hex = Integer.toHexString(0xff & hash[i]);
        // Single-digit bytes are padded, so 0x0a becomes "0a" and every byte takes two characters.
        if(hex.length() == 1) hexString.append('0');
        hexString.append(hex);
      }

    } catch(NoSuchAlgorithmException e){
      // If SHA-256 is unavailable, the stack trace is printed and an empty string is returned.
      e.printStackTrace();
    }

    return hexString.toString();
  }
}
