package com.yy.encrypt;

import com.yy.log.Logger;
import com.yy.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	private static final String ALGORITHM = "AES";
	private static final String SHA1PRNG = "SHA1PRNG";
	private static final String TRANSFORM_CBC_PKCS5 = "AES/CBC/PKCS5Padding";

	private SecretKeySpec secret;
	private IvParameterSpec iv;
	private Cipher encoder;
	private Cipher decoder;

	public AES(String secret, String iv) {
		this.secret = this.getSecretKey(secret);
		this.iv = new IvParameterSpec(getUTF8Bytes(iv));
		this.init();
	}

	private void init() {
		try {
			this.encoder = Cipher.getInstance(TRANSFORM_CBC_PKCS5);
			this.encoder.init(Cipher.ENCRYPT_MODE, this.secret, this.iv);
			this.decoder = Cipher.getInstance(TRANSFORM_CBC_PKCS5);
			this.decoder.init(Cipher.DECRYPT_MODE, this.secret, this.iv);
		} catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
			Logger.printStackTrace(e);
		}
	}

	public synchronized byte[] encrypt(byte[] data) {
		if (data == null) {
			return null;
		}

		try {
			return this.encoder.doFinal(data);
		}catch (IllegalBlockSizeException | BadPaddingException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	public synchronized byte[] decrypt(byte[] data) {
		if (data == null) {
			return null;
		}

		try {
			return this.decoder.doFinal(data);
		}catch (IllegalBlockSizeException | BadPaddingException e) {
			Logger.printStackTrace(e);
			this.init();
			return null;
		}
	}

	public String encrypt(String data) {
		if (!StringUtil.isEmpty(data)) {
			return this.getBase64Encoder().encodeToString(this.encrypt(this.getUTF8Bytes(data))).replace("=", "-");
		}
		return null;
	}

	public String decrypt(String data) {
		if (!StringUtil.isEmpty(data)) {
			byte[] bytes = this.decrypt(this.getBase64Decoder().decode(data.replace("-", "=")));
			return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
		}

		return null;
	}

	private byte[] getUTF8Bytes(String input) {
		return input.getBytes(StandardCharsets.UTF_8);
	}

	private SecretKeySpec getSecretKey(String key) {
		KeyGenerator generator = null;
		try {
			generator = KeyGenerator.getInstance(ALGORITHM);
			SecureRandom secureRandom = SecureRandom.getInstance(SHA1PRNG);
			secureRandom.setSeed(key.getBytes());
			generator.init(256, secureRandom);
			SecretKey secretKey = generator.generateKey();
			return new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	private Base64.Encoder getBase64Encoder() {
		return Base64.getEncoder();
	}

	private Base64.Decoder getBase64Decoder() {
		return Base64.getDecoder();
	}
}
