/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed IV and a
 * caller-supplied 16-character key. encrypt returns the ciphertext Base64-encoded twice by the
 * package's Base64 helper, and decrypt undoes exactly that: two Base64 decodes, then AES. Both
 * methods return null for a null key or a key whose length is not 16, and return an empty string
 * for empty content. decrypt turns every exception into null, while encrypt lets cipher errors
 * propagate to the caller.
 */
package com.talvetra.gamesdk.utils;

import android.annotation.SuppressLint;

import com.talvetra.gamesdk.log.MoMoLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("DefaultLocale") 
public class AesCBCUtils {

	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";// 默认的加密算法
	private static final String KEY_ALGORITHM = "AES";
	/**
	 * Sixteen ASCII characters, giving the 16-byte IV that CBC mode needs. encrypt and decrypt
	 * must use the same IV.
	 */
	private static final String IV_PARAMETER = "ZigULaoyNevFdRED";
	/**
	 * Sixteen characters long, so it passes the key length checks in encrypt and decrypt.
	 */
	public static  final String PUBLIC_KEY="YOUR_AES_KEY_16B";

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 * @param key
	 *            加密密码
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("TrulyRandom") 
	public static String encrypt(String content, String key) throws Exception {
		if (key == null) {
			MoMoLog.w("Key为空null");
			return null;
		}
		// 判断Key是否为16位
		if (key.length() != 16) {
			MoMoLog.w("Key长度不是16位");
			return null;
		}

		// Empty content returns "" before any cipher is built, and decrypt does the same, so the
		// empty string round-trips without AES.
		if(StringUtils.isEmpty(content)){
			MoMoLog.w("加密内容为空");
			return "";
		}
		MoMoLog.i("加密前内容："+content);
		// A 16-character ASCII key gives 16 bytes, so AES-128 is used.
		byte[] raw = key.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		IvParameterSpec iv = new IvParameterSpec(IV_PARAMETER.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
		byte[] encryptBytes = cipher.doFinal(content.getBytes());
		MoMoLog.i("加密后内容："+Base64.encode(Base64.encode(encryptBytes).getBytes()));
		// The cipher bytes are Base64-encoded, then the bytes of that text are encoded a second
		// time. decrypt must remove both layers, in reverse order, before AES.
		return Base64.encode(Base64.encode(encryptBytes).getBytes());
	}

	/**
	 * 解密
	 * 
	 * @param content
	 *            待解密内容
	 * @param key
	 *            解密密钥
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String content, String key) throws Exception {
		try {
			if (key == null) {
				MoMoLog.w("Key为空null");
				return null;
			}
			// 判断Key是否为16位
			if (key.length() != 16) {
				MoMoLog.w("Key长度不是16位");
				return null;
			}

			if(StringUtils.isEmpty(content)){
				MoMoLog.w("解密内容为空");
				return "";
			}
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
			Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
			IvParameterSpec iv = new IvParameterSpec(IV_PARAMETER.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
			MoMoLog.i("解密前内容："+content);
			byte[] encryptBytes = Base64.decode(Base64.decode(content.getBytes()));
			byte[] decryptBytes;
			// A padding or key mismatch makes doFinal throw, and that is turned into null instead
			// of propagating.
			try {
				decryptBytes = cipher.doFinal(encryptBytes);
			} catch (Exception e) {
				decryptBytes = null;
			}
			if (decryptBytes == null) {
				return null;
			}
			String s = new String(decryptBytes);
			MoMoLog.i("解密后内容："+s);
			return s;
		} catch (Exception e) {
			return null;
		}

	}
}
