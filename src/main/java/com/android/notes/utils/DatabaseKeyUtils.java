package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProtection;
import android.text.TextUtils;
import android.util.Base64;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.notesbill.NotesBillQueryUtils;
import com.android.notes.vcd.DataReporter;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DatabaseKeyUtils {
    /**
     * Passphrase decrypted from the string resource. getCachedKey fills it lazily, and every
     * loadKeyFromResources call overwrites it, even with an empty result.
     */
    private static String cachedKey = "";
    /**
     * Key unwrapped from the keystore-protected preference value. Only restoreKeyFromKeystore sets
     * it, so that method must run before getDatabaseKey can return it.
     */
    private static String oldKey = "";

    /**
     * While a migration is pending, the file is still encrypted with the old key, so that key is
     * returned; otherwise the resource key is returned.
     */
    public static String getDatabaseKey() {
        String loadKey = null;
        if (isNeedRestore()) {
            NoteLog.debug("SqlcipherKeyUtils", "NEED RESTORE DB");
            loadKey = getOldKey();
        } else {
            loadKey = getCachedKey();
        }
        return loadKey;
    }

    /**
     * Link errors while loading the SQLCipher native libraries are only logged. A failed load
     * therefore shows up when the database is opened, where restoreDatabaseIfNeeded catches the
     * same two error types.
     */
    public static void initDatabase(Context context) {
        NoteLog.debug("SqlcipherKeyUtils", "<initDatabase>");
        try {
            SQLiteDatabase.loadLibs(context);
        } catch (UnsatisfiedLinkError e) {
            NoteLog.info("SqlcipherKeyUtils", "SQLiteDatabase.loadLibs UnsatisfiedLinkError:" + e.getMessage());
        } catch (NoClassDefFoundError e) {
            NoteLog.info("SqlcipherKeyUtils", "SQLiteDatabase.loadLibs NoClassDefFoundError:" + e.getMessage());
        }
    }

    // Re-encrypts the bill database from the old keystore-derived key to the resource key.
    public static void restoreDatabaseIfNeeded() {
        NoteLog.debug("SqlcipherKeyUtils", "checkSqlcipherEnable");
        if (!isNeedRestore()) {
            NoteLog.debug("SqlcipherKeyUtils", "isNeedRestore is false, need not restore db.");
            return;
        }
        BillDbHelper billDbHelper = BillDbHelper.getInstance(NotesApplication.getInstance());
        try {
            // Because isNeedRestore was just true, getDatabaseKey returns oldKey here; the rekey
            // then re-encrypts the open file in place with the resource key.
            SQLiteDatabase writableDatabase = billDbHelper.getWritableDatabase(getDatabaseKey());
            writableDatabase.rawExecSQL(String.format("PRAGMA rekey = \"%s\";", loadKeyFromResources()));
            NoteLog.debug("SqlcipherKeyUtils", "change key successfull!");
            // Removing the preference entries ends the pending state, so later getDatabaseKey
            // calls return the resource key.
            clearUserData(false);
            return;
        } catch (SQLiteException e) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "checkSqlcipherEnable error! SQLiteException!", e);
            // This message means the key did not match. Opening with the resource key tests
            // whether the file was already rekeyed: if it opens, only the stale entries are
            // cleared; if it fails with the same message, the database file is deleted too.
            if (e.getMessage().contains("file is encrypted or is not a database")) {
                try {
                    billDbHelper.getWritableDatabase(getCachedKey());
                    NoteLog.debug("SqlcipherKeyUtils", "This user has been installed 5.0.0.0 and 5.0.0.1, clear old key");
                    clearUserData(false);
                } catch (Exception ex) {
                    NoteLog.errorWithTrace("SqlcipherKeyUtils", "---checkSqlcipherEnable Exception !---", ex);
                    if (ex.getMessage().contains("file is encrypted or is not a database")) {
                        NoteLog.debug("SqlcipherKeyUtils", "can't decrypt bill db, clear!");
                        clearUserData(true);
                    }
                }
            }
            // The error event is sent on every SQLiteException path, including when the fallback
            // open succeeds.
            reportKeyError();
            return;
        } catch (UnsatisfiedLinkError e) {
            NoteLog.error("SqlcipherKeyUtils", "checkSqlcipherEnable getWritableDatabase UnsatisfiedLinkError:" + e.getMessage());
            reportKeyError();
            return;
        } catch (NoClassDefFoundError e) {
            NoteLog.error("SqlcipherKeyUtils", "checkSqlcipherEnable getWritableDatabase NoClassDefFoundError:" + e.getMessage());
            reportKeyError();
            return;
        }
    }

    private static void setOldKey(String oldKey2) {
        oldKey = oldKey2;
    }

    public static String getCachedKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = loadKeyFromResources();
        }
        return cachedKey;
    }

    /**
     * Synchronized on the class, so concurrent calls run one after another and do not interleave
     * their keystore and preference writes.
     */
    public static synchronized void restoreKeyFromKeystore() {
        if (!isNeedRestore()) {
            NoteLog.debug("SqlcipherKeyUtils", "isNeedRestore is false, need not restore db.");
            return;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key secretKey = keyStore.getKey("sqlcipher", null);
            SharedPreferences sharedPreferences = NotesUtils.getPreferences(NotesApplication.getInstance().getApplicationContext(), "com.android.notes_preferences");
            String wrappedKeyBytes = sharedPreferences.getString("sqlcipher_key", "");
            String iv = sharedPreferences.getString("cipher_iv", "");
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");

            // isKeyNull is true when the keystore holds an entry under "sqlcipher"; isKeyDecrypted
            // is true when both the wrapped key and the IV are stored.
            boolean isKeyNull = secretKey != null;
            boolean isKeyDecrypted = !TextUtils.isEmpty(wrappedKeyBytes) && !TextUtils.isEmpty(iv);
            NoteLog.billDebug("SqlcipherKeyUtils", "Sqlcipher startKey : " + isKeyNull + "  " + isKeyDecrypted);

            // The wrapped key and IV exist but the keystore entry is gone, so the value cannot be
            // unwrapped; the entries are dropped and oldKey stays unset.
            if (!isKeyNull && isKeyDecrypted) {
                NoteLog.billDebug("SqlcipherKeyUtils","Sqlcipher startKey : clearUserData");
                clearUserData(false);
                return;
            } else if (!isKeyDecrypted) {
                // No stored key yet: create one in the keystore and persist its encrypted form with the IV.
                NoteLog.billDebug("SqlcipherKeyUtils","Sqlcipher startKey : null");
                KeyGenerator instance2 = KeyGenerator.getInstance("AES");
                instance2.init(256);
                SecretKey generateKey = instance2.generateKey();

                // Purpose 3 is encrypt plus decrypt (1 | 2), and the entry is limited to GCM
                // without padding, matching the cipher used here.
                keyStore.setEntry("sqlcipher", new KeyStore.SecretKeyEntry(generateKey),
                        new KeyProtection.Builder(3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                Base64.encodeToString(generateKey.getEncoded(), 8);
                // Mode 1 is encrypt. The provider picks a fresh IV, which is read back and stored
                // so the value can be decrypted later.
                instance.init(1, generateKey);
                String encodeToString2 = Base64.encodeToString(instance.getParameters().getParameterSpec(GCMParameterSpec.class).getIV(), 8);
                // Base64 flag 8 is URL_SAFE, which still ends the text with a line break.
                wrappedKeyBytes = Base64.encodeToString(instance.doFinal(generateKey.getEncoded()), 8);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("sqlcipher_key", wrappedKeyBytes);
                edit.putString("cipher_iv", encodeToString2);
                edit.commit();
                // Mode 2 is decrypt with the same IV, so the doFinal after the branch turns the
                // value just stored back into the raw key.
                instance.init(2, generateKey, instance.getParameters());

            } else {
                // For an existing entry, decrypt with the stored IV and a 128-bit GCM tag length.
                instance.init(2, (SecretKey) secretKey, new GCMParameterSpec(128, Base64.decode(iv, 8)));
            }
            // The unwrapped key becomes Base64 text; a 256-bit key is 32 bytes, which gives 44
            // characters plus the line break stripped next.
            String oldKey = Base64.encodeToString(instance.doFinal(Base64.decode(wrappedKeyBytes, 8)), 8);
            // Drop the trailing line break that Base64 appends.
            setOldKey(oldKey.substring(0, oldKey.length() - 1));
        } catch (Exception e) {
            // Any failure clears the stored entries, which ends the pending state, so the database
            // is then opened with the resource key.
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "startKeystore error", e);
            clearUserData(false);
            reportKeyError();
        }
    }

    /**
     * Deletes the bill database file through a shell rm only when asked. The two preference
     * entries are always removed, and commit writes that removal synchronously.
     */
    public static void clearUserData(boolean isNeedClearDB) {
        NoteLog.debug("SqlcipherKeyUtils", "clearUserData, is need clear db:" + isNeedClearDB);
        if (isNeedClearDB) {
            String notesBillDB = NotesApplication.getInstance().getDatabasePath("notesbill.db").getAbsolutePath();
            NoteLog.billDebug("SqlcipherKeyUtils", "notesBillDB is " + notesBillDB);
            NotesBillQueryUtils.execShellCommand("rm -rf " + notesBillDB);
        }
        SharedPreferences.Editor edit = NotesUtils.getPreferences(NotesApplication.getInstance().getApplicationContext(), "com.android.notes_preferences").edit();
        edit.remove("sqlcipher_key");
        edit.remove("cipher_iv");
        edit.commit();
    }

    /**
     * Base64-decodes the input with default flags, decrypts it through CipherUtils under the key
     * from getAesKey, and turns the bytes into text with the platform default charset. A missing
     * key or any of the five caught crypto exceptions yields an empty string.
     */
    public static String decryptKey(String keyWord) {
        Key aesKey = getAesKey();
        if (aesKey == null) {
            NoteLog.error("SqlcipherKeyUtils","getAesKey in getPw Erro!!!");
            return "";
        }
        byte[] keyBs = Base64.decode(keyWord, 0);
        try {
            byte[] decrypt = CipherUtils.decrypt(keyBs, aesKey, "AES");
            return new String(decrypt);
        } catch (NoSuchPaddingException e) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "---getPw NoSuchPaddingException !---", e);
            return "";
        } catch (NoSuchAlgorithmException e2) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "---getPw NoSuchAlgorithmException !---", e2);
            return "";
        } catch (InvalidKeyException e3) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "---getPw InvalidKeyException !---", e3);
            return "";
        } catch (BadPaddingException e4) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "---getPw BadPaddingException !---", e4);
            return "";
        } catch (IllegalBlockSizeException e5) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "---getPw IllegalBlockSizeException !---", e5);
            return "";
        }
    }

    /**
     * Builds the key by Base64-decoding the string from SkStringDecoder and passing the bytes to
     * CipherUtils.createKey; decryptKey treats a null result as failure.
     */
    public static Key getAesKey() {
        return CipherUtils.createKey(decodeBase64(SkStringDecoder.getDecodedSk()));
    }

    private static byte[] decodeBase64(String data) {
        return Base64.decode(data, 0);
    }

    public static String loadKeyFromResources() {
        String decryptKey = decryptKey(NotesApplication.getInstance().getResources().getString(R.string.vivo_screat_key));
        // An empty or null result is reported but still cached and returned; because getCachedKey
        // tests for emptiness, its next call tries the resource again.
        if (decryptKey == null || "".equals(decryptKey)) {
            reportKeyError();

        }
        cachedKey = decryptKey;
        return decryptKey;
    }

    public static String getOldKey() {
        return oldKey;
    }

    public static boolean isNeedRestore() {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(NotesApplication.getInstance().getApplicationContext(), "com.android.notes_preferences");
        String cacheKey = "";
        try {
            cacheKey = sharedPreferences.getString("sqlcipher_key", "");
        } catch (Exception e) {
            NoteLog.errorWithTrace("SqlcipherKeyUtils", "isNeedRestore FAILED!!", e);
        }

        return !TextUtils.isEmpty(cacheKey);
    }

    /**
     * Sends one immediate event with errortype "4". Reporting failures are only logged, so callers
     * on error paths carry on.
     */
    public static void reportKeyError() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("errortype", "4");
            DataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(),
                    "00006|040", Long.toString(System.currentTimeMillis()), "0", hashMap);
        } catch (Exception e) {
            NoteLog.error("SqlcipherKeyUtils", e.getMessage());
        }
    }
}
