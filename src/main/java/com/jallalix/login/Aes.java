/*
 * Encrypts login text with AES: tokenencrypt turns a seed string into a 16-byte key, encrypts the
 * UTF-8 text with PKCS5 padding and returns lowercase hex, while getseeds returns a constant whose
 * two parts are separated by "|".
 */
package com.jallalix.login;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录信息加密：Login 把 "手机号:密码" 用 getseeds() 的种子加密后作为 aesstr 发给服务器。
 */
public class Aes {

	/**
	 * 密钥种子和追加在密文后面的后缀，用 "|" 隔开
	 */
	public static String getseeds() {
		return "hdiary2016|k3";
	}

	/**
	 * AES/ECB/PKCS5Padding 加密，密钥是种子 UTF-8 字节的 SHA-256 的前 16 个字节，返回小写十六进制的密文
	 */
	public static String tokenencrypt(String text, String seed) throws Exception {
		// Cutting the 32-byte SHA-256 digest to 16 bytes gives an AES-128 key. The same seed
		// always gives the same key, so with ECB the same text always gives the same output.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// The mask maps each signed byte to 0..255, so every byte prints as exactly two hex
			// digits: -1 gives "ff" and 10 gives "0a". A 5-byte text pads to one 16-byte block and
			// comes back as 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
