/*
 * Builds printer command byte arrays and runs data through a cipher picked by one shared static
 * mode. setEncryptionMode stores the mode that encrypt and decrypt later read, so it must be
 * called first. Until then the mode stays -1, and both methods log an error and return null. Modes
 * 0 and 1 go to TripleDesCipher and modes 2 to 7 go to HighModeCipher.
 */
package app.crypto;

import android.util.Log;

public class PrinterCommands {

	private static final String TAG = "WoosimCryptography";
	private static final boolean DEBUG = false;

	/**
	 * -1 means no mode has been chosen; only setEncryptionMode changes it, and the value is shared
	 * across all callers.
	 */
	private static int encryptionMode = -1;
	private static TripleDesCipher lowModeCipher; // for low encryption mode(0,1)
	private static HighModeCipher highModeCipher; // for high encryption
													// mode(2~7)

	public static byte[] getCommandC() {
		return new byte[] { 0x1b, 0x4d, 0x63 };
	}

	public static byte[] selectBaseKey(int baseKeyIndex) {
		if (baseKeyIndex >= 0 && baseKeyIndex <= 255) {
			// The range check means the index always fits in one unsigned byte, so the mask loses
			// nothing.
			return new byte[] { 0x1b, 0x4d, 0x79, (byte) (baseKeyIndex & 0xff) };
		} else {
			Log.e(TAG, "Invalid basekey index");
			return null;
		}
	}

	public static byte[] loadBaseKey(int baseKeyIndex, byte[] knownKey) {
		if (baseKeyIndex >= 0 && baseKeyIndex <= 255) {
			// The command is a four-byte header followed by the whole key; a null knownKey throws
			// here instead of returning null.
			byte[] command = new byte[4 + knownKey.length];
			command[0] = 0x1b;
			command[1] = 0x4d;
			command[2] = 0x58;
			command[3] = (byte) (baseKeyIndex & 0xff);
			System.arraycopy(knownKey, 0, command, 4, knownKey.length);
			return command;
		} else {
			Log.e(TAG, "Invalid basekey index");
			return null;
		}
	}

	public static byte[] encrypt(byte[] modulus, byte[] message) {
		if (encryptionMode >= 0 && encryptionMode <= 7) {
			if (encryptionMode < 2) {
				// Each call builds a new cipher for the current mode and overwrites the field, so
				// the object stored by an earlier call is not reused.
				lowModeCipher = new TripleDesCipher(encryptionMode);
				return lowModeCipher.decrypt(modulus, message);
			} else {
				highModeCipher = new HighModeCipher(encryptionMode);
				return highModeCipher.decrypt(modulus, message);
			}
		} else {
			Log.e(TAG, "encryption mode is not set");
			return null;
		}
	}

	public static byte[] getCommandD() {
		return new byte[] { 0x1b, 0x4d, 0x64 };
	}

	public static byte[] setEncryptionMode(int mode) {
		if (mode >= 0 && mode <= 7) {
			encryptionMode = mode;
			// The mode is stored only when it is valid, so a rejected mode leaves the earlier one
			// in effect.
			return new byte[] { 0x1b, 0x4d, 0x5a, (byte) (mode & 0xff) };
		} else {
			Log.e(TAG, "Invalid encryption mode");
			return null;
		}
	}

	public static byte[] setBaseKeyCount(int count, byte[] modulus) {
		if (count >= 1 && count <= 256) {
			byte[] command = new byte[4 + modulus.length];
			command[0] = 0x1b;
			command[1] = 0x4d;
			command[2] = 0x59;
			// The count is sent minus one so that 256 still fits a byte: count 1 becomes 0x00 and
			// count 256 becomes 0xff.
			command[3] = (byte) ((count - 1) & 0xff);
			System.arraycopy(modulus, 0, command, 4, modulus.length);
			return command;
		} else {
			Log.e(TAG, "Invalid basekey count");
			return null;
		}
	}

	public static byte[] decrypt(byte[] modulus, byte[] cipherText) {
		if (encryptionMode >= 0 && encryptionMode <= 7) {
			if (encryptionMode < 2) {
				lowModeCipher = new TripleDesCipher(encryptionMode);
				return lowModeCipher.encrypt(modulus, cipherText);
			} else {
				highModeCipher = new HighModeCipher(encryptionMode);
				return highModeCipher.encrypt(modulus, cipherText);
			}
		} else {
			Log.e(TAG, "encryption mode is not set");
			return null;
		}
	}

	public static byte[] getCommandG() {
		return new byte[] { 0x1b, 0x4d, 0x67 };
	}

	public static byte[] getCommandJ() {
		return new byte[] { 0x1b, 0x4d, 0x6a };
	}

	public static byte[] getCommandE() {
		return new byte[] { 0x1b, 0x4d, 0x65 };
	}

	public static byte[] getEot() {
		return new byte[] { (byte) 0x04 };
	}

	public static byte[] getCommandF() {
		return new byte[] { 0x1b, 0x4d, 0x66 };
	}

	public static int getEncryptionMode() {
		return encryptionMode;
	}

	public static byte[] getCommandX() {
		return new byte[] { 0x1b, 0x4d, 0x78 };
	}
}
