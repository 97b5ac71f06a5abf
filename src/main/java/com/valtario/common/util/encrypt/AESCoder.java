/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under a built-in key and
 * IV, carrying ciphertext as Base64 without line breaks. Each call builds a fresh Cipher, so the
 * static methods share no mutable state. A null or empty input returns an empty string in both
 * directions.
 */
package com.valtario.common.util.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的登录信息、价格和离线数据的 AES 加解密（AES/CBC/PKCS5Padding，固定密钥和向量，结果为 Base64 文本）。
 * 相同明文得到相同密文，空串原样返回。
 */
public class AESCoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "vT3#easySales!k9".getBytes(UTF8);
	private static final byte[] IV = "0102030405060708".getBytes(UTF8);

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String encrypt(String data) {
		if (data == null || data.length() == 0)
			return "";
		try {
			// Text is encoded as UTF-8 before encryption, and any failure is rethrown unchecked as
			// IllegalStateException.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("AES encrypt failed", e);
		}
	}

	/**
	 * 不是本类加密的文本时抛出 IllegalArgumentException
	 */
	public static String decrypt(String data) {
		if (data == null || data.length() == 0)
			return "";
		try {
			// Malformed Base64, a wrong block length or bad padding all end in
			// IllegalArgumentException carrying the original cause; the plaintext is decoded as
			// UTF-8.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			throw new IllegalArgumentException("AES decrypt failed", e);
		}
	}
}
