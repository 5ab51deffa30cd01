/*
 * Wraps the app-private "homenet" SharedPreferences file, storing some values as plain text and
 * others encrypted through RsaCryptor. Sensitive entries (user id, password, certify code, visitor
 * key material) are written with putEncryptedString and read back with getDecrypted; tokens, the
 * UUID and flags are stored plain. Writes use apply, so the value is in memory at once and reaches
 * disk later, and the putters that check their result read back that in-memory value. Some state
 * changes are also reported to Analytics as "EV_change_status".
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public class HomeNetPrefs {
    private SharedPreferences prefs;
    private Context context;
    private RsaCryptor cryptor;


    public HomeNetPrefs(Context context) {
        this.context = context;
        // Mode 0 is MODE_PRIVATE. The shared RsaCryptor instance has init called on every
        // construction.
        this.prefs = context.getSharedPreferences("homenet", 0);
        this.cryptor = RsaCryptor.getInstance();
        cryptor.init(context);

    }

    /**
     * Returns null for empty input or an empty encoding; otherwise the trimmed password encoded by
     * CodecUtil, so " abc " and "abc" store the same value.
     */
    private String encodePassword(String pw) {
        if (TextUtils.isEmpty(pw)) {
            return null;
        }
        pw = pw.trim();
        String encoded = CodecUtil.encode(pw);
        if (!TextUtils.isEmpty(encoded)) {
            return encoded;
        }
        return null;
    }

    private void saveCheck(String enc) {
        if (!TextUtils.isEmpty(enc)) {
            putString("check", enc);
        }
    }

    /**
     * Returns whether the in-memory value now equals value. Storing null removes the key, so the
     * read-back "" makes the method return false.
     */
    public Boolean putString(String key, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        edit.apply();
        String res = this.prefs.getString(key, "");
        return res.equals(value);
    }

    /**
     * Always returns true; unlike putLongAndVerify it reads nothing back.
     */
    public boolean putLong(String key, long value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(key, value);
        edit.apply();
        return true;
    }

    public boolean isNotUseWallpad() {
        // A missing key reads as -1, so the result is true by default; setNotUseWallpad(false)
        // stores 1, which makes it false.
        int ret = getInt("not_use_wallpad");
        return ret < 0;
    }

    public void clearCertify(String callby) {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", getUuid());
        bundle.putString("state", callby);
        bundle.putString("method", "clear_certify");
        // The change is reported before the certify code is removed, tagged with the state the
        // caller passes in.
        Analytics.logEventWithParams(context, "EV_change_status", bundle);
        remove("appCertify");
    }

    public void clearLogin() {
        // Only the login credentials and the login status are reset; tokens, the uuid and other
        // keys stay.
        remove("userId");
        remove("userPw");
        remove("check");
        putInt("loginStatus", 0);
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }

    public String getAccessToken() {
        return getString("Access_Token");
    }

    public byte[] getVisitorIv() {

        byte[] iv = null;
        String encIv = getDecrypted("SAVE_VISITOR_AES_IV");

        // The first call creates 16 random bytes and stores them encrypted; later calls turn the
        // stored text back into bytes, so the IV stays the same across runs.
        if (TextUtils.isEmpty(encIv)) {

            iv = CommonUtils.randomBytes(16);
            putEncryptedString("SAVE_VISITOR_AES_IV", CommonUtils.bytesToString(iv));
        } else {

            if (CommonUtils.debugEnabled) {
                CommonUtils.debugLog("getEncIvVisitor :" + Arrays.toString(CommonUtils.stringToBytes(encIv)));
            }

            iv = CommonUtils.stringToBytes(encIv);

        }
        return iv;
    }

    public byte[] getVisitorKey() {

        byte[] encKey = null;

        String originKey = getDecrypted("SAVE_VISITOR_AES");

        if (TextUtils.isEmpty(originKey)) {

            // A 10-character random secret is created once and stored encrypted. The returned key
            // is its SHA-256 digest, 32 bytes, or null if the digest algorithm is unavailable.
            originKey = CommonUtils.randomString(10);
            putEncryptedString("SAVE_VISITOR_AES", originKey);
        }

        try {
            // SHA-256: 256 비트 - 문자열로 변환하면 64자
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            encKey = digest.digest(originKey.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (CommonUtils.debugEnabled) {
            CommonUtils.debugLog("getEncKeyVisitor : (hidden)");
        }

        return encKey;
    }

    public int getInt(String key) {
        // A missing int key reads as -1, and a missing long key in getLong reads as 0.
        return this.prefs.getInt(key, -1);
    }

    public long getLong(String key) {
        return this.prefs.getLong(key, 0);
    }

    public String getUuid() {
        String uuid = getString("uuid");
        // Generated once and stored as plain text, so analytics reports the same id until the
        // preferences are cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString("uuid", uuid);
        }
        return uuid;
    }

    public String getRefreshToken() {
        return getString("Refresh_Token");
    }

    public String getDecrypted(String key) {
        String encryptedText = this.prefs.getString(key, "");

        // A missing key returns "" without calling the cryptor; otherwise the result is whatever
        // the cryptor returns.
        if (TextUtils.isEmpty(encryptedText)) {
            return "";
        }
        String decrypedText = this.cryptor.decrypt(encryptedText);

        CommonUtils.debugLog(" ");
        CommonUtils.debugLog("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        CommonUtils.debugLog("\n[ Decrypt RSACryptor, key(" + key + ") =======================");
        CommonUtils.debugLog("Encrypted :" + encryptedText);
        CommonUtils.debugLog("Decrypted : (hidden)");
        CommonUtils.debugLog("=======================RSACryptor Decrypt ]");
        CommonUtils.debugLog("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

        return decrypedText;
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public String getUserId() {
        return getDecrypted("userId");
    }

    public Boolean remove(String id) {
        SharedPreferences.Editor sharedPrefsEdit = this.prefs.edit();
        sharedPrefsEdit.remove(id);
        sharedPrefsEdit.apply();
        return true;
    }

    public boolean setAccessToken(String accessToken) {
        // An empty token returns false and stores nothing; loadAccountInfo relies on this to stop
        // the login. setRefreshToken follows the same rule.
        if (!TextUtils.isEmpty(accessToken)) {
            putString("Access_Token", accessToken.trim());
            return true;
        }
        return false;
    }

    public void setCertify(String certify, String state) {
        // Only a non-empty 4-character code is stored. Any other value leaves the stored code
        // untouched and marks the state, e.g. "login" becomes "login_invalid_certify".
        if (!TextUtils.isEmpty(certify) && certify.length() == 4) {
            putEncryptedString("appCertify", certify);
        } else {
            state = state + "_invalid_certify";
        }

        Bundle bundle = new Bundle();
        bundle.putString("mobile", getUuid());
        bundle.putString("method", "set_certify");
        if (!TextUtils.isEmpty(state)) {
            bundle.putString("state", state);
        }
        Analytics.logEventWithParams(context, "EV_change_status", bundle);
    }

    public boolean setRefreshToken(String refreshToken) {
        if (!TextUtils.isEmpty(refreshToken)) {
            putString("Refresh_Token", refreshToken.trim());
            return true;
        }
        return false;
    }

    public void setNotUseWallpad(boolean yes) {
        if (yes) {
            // Turning the option on removes the key instead of storing a value, because a missing
            // key already reads as not using the wallpad.
            remove("not_use_wallpad");
        } else {
            putInt("not_use_wallpad", 1);
        }
    }

    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            userId = userId.trim();
            putEncryptedString("userId", userId);
            // Along with the encrypted id, a separate "check" value is saved, derived by
            // CodecUtil.encodeId with length 16; clearLogin removes both.
            String encId = CodecUtil.encodeId(userId, 16);
            saveCheck(encId);
        } else {
            Log.e("KDSharedPreferences", "invalid user id");
        }
    }

    public void setUserPw(String userPw) {
        String encoded = encodePassword(userPw);
        if (encoded != null) {
            putEncryptedString("userPw", encoded);
        } else {
            Log.e("KDSharedPreferences", "invalid user pw");
        }
    }

    public Boolean putInt(String key, int value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(key, value);
        edit.apply();
        int res = this.prefs.getInt(key, -1);
        return res == value;
    }

    public Boolean putLongAndVerify(String key, long value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(key, value);
        edit.apply();
        long res = this.prefs.getLong(key, -1);
        return res == value;
    }

    public Boolean putEncryptedString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Debug output logs the encrypted text but never the plain value; the method always
        // returns true.
        String encryptedText = this.cryptor.encrypt(value);
        editor.putString(key, encryptedText);
        CommonUtils.debugLog(" ");
        CommonUtils.debugLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CommonUtils.debugLog("\n[ Encrypt RSACryptor, key(" + key + ") =======================");
        CommonUtils.debugLog("Plain : (hidden)");
        CommonUtils.debugLog("Encrypted :" + encryptedText);
        CommonUtils.debugLog("=======================RSACryptor Encrypt ]");
        CommonUtils.debugLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        editor.apply();
        return true;
    }
}
