package com.torbedex.rcplayer.utils;

import android.util.Base64;

import com.torbedex.rcplayer.AppConfig;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the Samba profile passwords, as Base64 text for the profile database. The key and IV
 * are the UTF-8 bytes of AppConfig.AES_KEY and AES_IV, cut or zero-padded to 16 bytes.
 */
public class EncryptUtils {

	public static String encrypt(String plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String stored) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(AppConfig.AES_KEY.getBytes("UTF-8"), 16), "AES"),
				new IvParameterSpec(Arrays.copyOf(AppConfig.AES_IV.getBytes("UTF-8"), 16)));
		return cipher;
	}
}
