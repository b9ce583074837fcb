/*
 * Encrypts text with an RSA public key read from the app's "publicKey" asset, and decrypts text
 * with a Base64 private key passed in. Both use one shared PKCS#1-padded cipher. Plain bytes are
 * split into 100-byte chunks, each chunk is encrypted into a fixed 128-byte slot, and the joined
 * slots are Base64-encoded. decrypt reverses this by cutting the decoded bytes into 128-byte
 * slots. Each call re-initialises the cipher for its own mode, so encrypt and decrypt calls may
 * alternate.
 */
package com.drarotro.android.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class RSAEncryptor {

	private static final String TAG = "RSAEncryptor";

	private static final String UTF8_CODE = "UTF-8";

	private PublicKey publicKey;

	private PrivateKey privateKey;

	private Cipher rsaCipher;

	/**
	 * Plaintext bytes per cipher call; PKCS#1 padding takes 11 bytes, so a 100-byte chunk needs a
	 * key modulus of at least 111 bytes.
	 */
	private static final int BLOCK_SIZE = 100;

	/**
	 * Room reserved for each encrypted chunk in encrypt and read back per chunk in decrypt; both
	 * methods rely on the cipher producing exactly this many bytes per chunk.
	 */
	private static final int OUTPUT_BLOCK_SIZE = 128;

	/**
	 * Keys load in order: if opening or decoding the public key fails, the private key is never
	 * decoded, and any failed key leaves its field null so the matching method returns null.
	 */
	public RSAEncryptor(Context context, String base64_key) {
		try {
			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			// 使用公钥加密
			InputStream input = context.getAssets().open("publicKey");
			publicKey = decodePublicKey(FormatUtil.inputStreamToString(input));

			// 使用私钥解密
			privateKey = decodePrivateKey(base64_key);
		} catch (IOException ie) {
			Log.e(TAG, ie.getMessage());
		} catch (NoSuchAlgorithmException ae) {
			Log.e(TAG, ae.getMessage());
		} catch (InvalidKeySpecException ik) {
			Log.e(TAG, ik.getMessage());
		} catch (NoSuchPaddingException pe) {
			Log.e(TAG, pe.getMessage());
		}
	}

	public String encrypt(String text) {
		String result = null;
		if (text == null) {
			return result;
		}
		result = "";
		try {
			if (publicKey != null) {
				rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
				byte[] text_bytes = text.getBytes(UTF8_CODE);
				// Example: 250 bytes gives block_count 2 and left_size 50, so output_size is 3 *
				// 128 = 384.
				int block_count = text_bytes.length / BLOCK_SIZE;
				int left_size = text_bytes.length % BLOCK_SIZE;
				int output_size = OUTPUT_BLOCK_SIZE;
				if (left_size == 0) {
					output_size = block_count * OUTPUT_BLOCK_SIZE;
				} else {
					output_size = (block_count + 1) * OUTPUT_BLOCK_SIZE;
				}
				byte[] output_bytes = new byte[output_size];
				// Full chunk i is read from offset i*100 and written at offset i*128.
				for (int i = 0; i < block_count; i++) {
					rsaCipher.doFinal(text_bytes, i * BLOCK_SIZE,
							BLOCK_SIZE, output_bytes, i * OUTPUT_BLOCK_SIZE);
				}
				// The shorter tail chunk fills the last slot.
				if(left_size != 0){
					rsaCipher.doFinal(text_bytes, block_count * BLOCK_SIZE,
							left_size, output_bytes, block_count * OUTPUT_BLOCK_SIZE);
				}
				result = Base64.encodeBytes(output_bytes);
			} else {
				result = null;
			}
		} catch (InvalidKeyException ie) {
			Log.e(TAG, ie.getMessage());
		} catch (IllegalBlockSizeException ie) {
			Log.e(TAG, ie.getMessage());
		} catch (BadPaddingException be) {
			Log.e(TAG, be.getMessage());
		} catch (UnsupportedEncodingException ue) {
			Log.e(TAG, ue.getMessage());
		} catch (ShortBufferException se) {
			Log.e(TAG, se.getMessage());
		}
		// After a caught exception the result is the empty string, which tells failure apart from
		// a null input or a missing key.
		return result;
	}

	public String decrypt(String text) {
		String result = null;
		if (text == null) {
			return result;
		}
		result = "";
		try {
			if (privateKey != null) {
				byte[] base64_bytes = Base64.decode(text);
				rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
				// Any bytes past the last whole 128-byte slot are ignored.
				int block_count = base64_bytes.length / OUTPUT_BLOCK_SIZE;
				ByteArrayOutputStream baos = new ByteArrayOutputStream(base64_bytes.length);
				for (int i = 0; i < block_count; i++) {
					byte[] bytes = rsaCipher.doFinal(base64_bytes, i
							* OUTPUT_BLOCK_SIZE, OUTPUT_BLOCK_SIZE);
					baos.write(bytes);
				}
				// Chunks are joined before UTF-8 decoding, so a multi-byte character split at a
				// 100-byte boundary in encrypt comes back intact.
				result = new String(baos.toByteArray(), UTF8_CODE);
			} else {
				result = null;
			}
		} catch (InvalidKeyException ie) {
			Log.e(TAG, ie.getMessage());
		} catch (IllegalBlockSizeException ie) {
			Log.e(TAG, ie.getMessage());
		} catch (BadPaddingException be) {
			Log.e(TAG, be.getMessage());
		} catch (UnsupportedEncodingException ue) {
			Log.e(TAG, ue.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * @param key
	 *            为base64编码的密钥
	 */
	private PublicKey decodePublicKey(String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			IOException {
		byte[] keyBytes = Base64.decode(key);
		// The public key text is expected to be Base64 of an X.509 SubjectPublicKeyInfo structure.
		KeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

	private PrivateKey decodePrivateKey(String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			IOException {
		byte[] keyBytes = Base64.decode(key);
		// The private key text is expected to be Base64 of a PKCS#8 structure.
		KeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		return privateKey;
	}
}
