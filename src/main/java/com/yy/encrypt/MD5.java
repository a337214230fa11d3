/*
 * Computes MD5 over the data followed by the secret bytes and renders it as lowercase hex;
 * encrypt16 takes a middle slice of that text. Both return null for null input or when the MD5
 * algorithm is unavailable.
 */
package com.yy.encrypt;

import com.yy.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加盐的 MD5，盐为 secret，结果为小写十六进制
 */
public class MD5 {
	private byte[] secret;

	public MD5(String secret) {
		// A null secret becomes empty, giving the plain MD5 of the data.
		this.secret = secret == null ? new byte[0] : secret.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return 32 位结果
	 */
	public String encrypt(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			digest.update(secret);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking to 0-255 and %02x give two digits per byte, so the 16-byte digest
				// becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	public String encrypt(String data) {
		return data == null ? null : encrypt(data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return 16 位结果，为 32 位结果的第 9 至 24 位
	 */
	public String encrypt16(byte[] data) {
		String result = encrypt(data);
		// substring(8, 24) keeps characters 8 to 23, 16 in all.
		return result == null ? null : result.substring(8, 24);
	}

	public String encrypt16(String data) {
		String result = encrypt(data);
		return result == null ? null : result.substring(8, 24);
	}
}
