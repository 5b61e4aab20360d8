/*
 * Encrypts or decrypts a whole byte array in one step with AES in CBC mode. Both directions go
 * through doFinal, which creates a new Cipher on each call, so calls share no cipher state.
 */
package com.syrilio.android.client.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密。key 为 16、24 或 32 字节，iv 为 16 字节；
 * 空的 key 抛出 IllegalArgumentException，长度不对的 key 或 iv 抛出 GeneralSecurityException。
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Decrypting needs the same key and iv that were used to encrypt.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
