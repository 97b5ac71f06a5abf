/*
 * Produces a Base64 string by encrypting UTF-8 text with password-based DES derived from a
 * built-in password, salt and iteration count, so the same input always yields the same output.
 */
package com.valtario.common.util.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * 请求头 auth 的签名：PBEWithMD5AndDES，固定口令和盐，迭代 100 次，结果为 Base64 文本（不换行）。
 */
public class PBECoder {
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final char[] PASSWORD = "eidpws.auth".toCharArray();
	private static final byte[] SALT = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
	private static final int ITERATIONS = 100;

	/**
	 * Key derivation and cipher setup are repeated on every call; a null data throws
	 * NullPointerException, and crypto failures propagate as checked exceptions.
	 */
	public static String encrypt(String data) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(PASSWORD));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATIONS));
		return Base64.encodeToString(cipher.doFinal(data.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
	}
}
