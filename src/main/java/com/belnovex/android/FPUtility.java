/*
 * Stores and loads the SDK's settings (app key, token, token index, versions, country, timezone,
 * push flags, identity, device tags, public key) through FPPreferences. Most loaders read the
 * current key and fall back to a matching Del key, and copyLegacyPrefs moves Del values onto the
 * current keys. The class also builds request parameters: a SHA-512 hex identity, an RSA-encrypted
 * "index,UTC time" token and a locale country code. It keeps an XML file on shared external
 * storage that maps each package to APP entries keyed by app key, each holding IDX, TOKEN, MODEL,
 * OS and SDK. That file is touched only when the file-access flag and storage permission allow it.
 * State lives in the static instance and context set by getInstance(Context), which must run
 * before any method that uses context, and in xmlFile, which prepareXmlDir sets before
 * readXmlDocument uses it.
 */
package com.belnovex.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Singleton holder; the single instance owns xmlFile, and every instance method reads the shared
 * static context.
 */
public class FPUtility {

	/**
	 * Created lazily by the first call to either getInstance overload and reused afterwards.
	 */
	private static FPUtility instance = null;
	/**
	 * Static, so each getInstance(Context) call replaces it for everyone; preference, package and
	 * permission methods dereference it, so getInstance(Context) must have run at least once
	 * before them.
	 */
	private static Context context = null;

	/**
	 * FPUtility를 리턴한다.
	 * Context가 필요하다면 getInstance(Context) 함수를 이용한다.
	 *
	 * @return
	 */
	protected static FPUtility getInstance() {
		// Only the other overload sets context; an instance obtained here before that call still
		// has a null context.
		if (instance == null) {
			instance = new FPUtility();
		}

		return instance;
	}

	/**
	 * FPUtility를 리턴한다.
	 *
	 * @param context
	 * @return
	 */
	protected static FPUtility getInstance(Context context) {
		if (instance == null) {
			instance = new FPUtility();
		}

		// Reassigned on every call, even when the instance already exists, so the most recent
		// caller's context is the one all methods use.
		FPUtility.context = context;
		return instance;
	}

	/**
	 * 파일 접근 허용 여부.
	 * true : 파일에 접근하여 사용한다.
	 * false : 파일에 접근하지 않고 기존의 Preference 만 사용한다.
	 *
	 * @return
	 */
	protected boolean isFileAccessEnabled() {
		// deleteAppNode, readFileValue and writeAppEntry check this first and return before
		// touching storage when it is false.
		return FPConstants.a;
	}

	/**
	 * 앱 key를 저장한다.
	 *
	 * @param appKey
	 */
	protected void saveAppKey(String appKey) {
		// Object로 넘겨야 저장용 메서드가 호출된다.
		FPPreferences.a(context).a(FPPrefConstants.a().getAppKey(), (Object) appKey);
	}

	/**
	 * 앱 key를 리턴한다.
	 *
	 * @return
	 */
	protected String loadAppKey() {
		// Read pattern shared by most loaders: when b(...) on the current key returns true the
		// value comes from the current key, otherwise from the matching Del key.
		String appKey = FPPreferences.a(context).b(FPPrefConstants.a().getAppKey()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getAppKey()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelAppKey());

		return appKey;
	}

	/**
	 * 토큰을 저장한다.
	 *
	 * @param token
	 */
	protected void saveToken(String token) {
		// Save methods write only the current key; the matching Del key is left untouched until a
		// clear method or copyLegacyPrefs removes it.
		FPPreferences.a(context).a(FPPrefConstants.a().getToken(), (Object) token);
	}

	/**
	 * 토큰을 리턴한다.
	 *
	 * @return
	 */
	protected String loadToken() {
		String token = FPPreferences.a(context).b(FPPrefConstants.a().getToken()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getToken()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelToken());

		return token;
	}

	/**
	 * 토큰 Idx를 저장한다.
	 *
	 * @param tokenIdx
	 */
	protected void saveTokenIdx(String tokenIdx) {
		FPPreferences.a(context).a(FPPrefConstants.a().getTokenIdx(), (Object) tokenIdx);
	}

	/**
	 * 토큰 Idx를 리턴한다.
	 *
	 * @return
	 */
	protected String loadTokenIdx() {
		String tokenIdx = FPPreferences.a(context).b(FPPrefConstants.a().getTokenIdx()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getTokenIdx()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelTokenIdx());

		return tokenIdx;
	}

	/**
	 * 저장된 토큰 Idx를 리턴하고, 없으면 파일에서 읽은 해당 앱키의 IDX 값을 리턴한다.
	 *
	 * @param appKey
	 * @return
	 */
	protected String loadTokenIdxFromFile(String appKey) {
		// Mode 4 asks readFileValue for the IDX text under the APP element whose key attribute
		// equals appKey; it yields "" when access is off, permission is missing, the file is empty
		// or nothing matches.
		String fileIdx = readFileValue(appKey, "IDX", 4);
		// The file value is passed as the second argument next to the current token-index key;
		// unlike loadTokenIdx, the Del key is not consulted here.
		return FPPreferences.a(context).a(FPPrefConstants.a().getTokenIdx(), fileIdx);
	}

	/**
	 * 토큰 Idx가 있는지 리턴한다.
	 *
	 * @return
	 */
	protected boolean hasTokenIdx() {
		// Tests both the current and the Del key with b(...), the same two keys loadTokenIdx can
		// read from.
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getTokenIdx()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelTokenIdx());
		return result;
	}

	/**
	 * Android SDK 버전 저장.
	 *
	 * @param sdkVersion
	 */
	protected void saveSdkVersion(String sdkVersion) {
		FPPreferences.a(context).a(FPPrefConstants.a().getSdkVersion(), (Object) sdkVersion);
	}

	/**
	 * Android SDK 버전 리턴.
	 *
	 * @return
	 */
	protected String loadSdkVersion() {
		String sdkVersion = FPPreferences.a(context).b(FPPrefConstants.a().getSdkVersion()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getSdkVersion()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelSdkVersion());

		return sdkVersion;
	}

	/**
	 * Android SDK 버전이 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasSdkVersion() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getSdkVersion()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelSdkVersion());
		return result;
	}

	/**
	 * BelnoVex Android SDK의 버전 저장.
	 *
	 * @param belnoVexVersion
	 */
	protected void saveBelnoVexVersion(String belnoVexVersion) {
		FPPreferences.a(context).a(FPPrefConstants.a().getBelnoVexVersion(), (Object) belnoVexVersion);
	}

	/**
	 * BelnoVex Android SDK 버전 리턴.
	 *
	 * @return
	 */
	protected String loadBelnoVexVersion() {
		String belnoVexVersion = FPPreferences.a(context).b(FPPrefConstants.a().getBelnoVexVersion()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getBelnoVexVersion()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelBelnoVexVersion());

		return belnoVexVersion;
	}

	/**
	 * BelnoVex SDK 버전이 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasBelnoVexVersion() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getBelnoVexVersion()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelBelnoVexVersion());

		return result;
	}

	/**
	 * 공개키를 저장한다.
	 *
	 * @param publicKey
	 */
	protected void savePublicKey(String publicKey) {
		FPPreferences.a(context).a(FPPrefConstants.a().getPublicKey(), (Object) publicKey);
	}

	/**
	 * 저장된 공개키를 리턴.
	 *
	 * @return
	 */
	protected String loadPublicKey() {
		// Unlike the other loaders, this reads only the current key with no Del fallback;
		// buildSignedToken encrypts with whatever this returns.
		String publicKey = FPPreferences.a(context).a(FPPrefConstants.a().getPublicKey());
		return publicKey;
	}

	/**
	 * 앱 버전명 저장.
	 *
	 * @param appVerName
	 */
	protected void saveAppVersionName(String appVerName) {
		FPPreferences.a(context).a(FPPrefConstants.a().getAppVersionName(), (Object) appVerName);
	}

	/**
	 * 앱 버전명 리턴.
	 *
	 * @return
	 */
	protected String loadAppVersionName() {
		String appVerName = FPPreferences.a(context).b(FPPrefConstants.a().getAppVersionName()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getAppVersionName()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelAppVersionName());

		return appVerName;
	}

	/**
	 * 앱 버전명이 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasAppVersionName() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getAppVersionName()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelAppVersionName());

		return result;
	}

	/**
	 * 앱 버전 코드 저장.
	 *
	 * @param appVerCode
	 */
	protected void saveAppVersionCode(int appVerCode) {
		FPPreferences.a(context).a(FPPrefConstants.a().getAppVersionCode(), Integer.valueOf(appVerCode));
	}

	/**
	 * 앱 버전 코드 리턴.
	 *
	 * @return
	 */
	protected int loadAppVersionCode() {
		// Both branches pass -1 as the second argument, the same number getPackageVersionCode
		// returns when its lookup fails.
		int appVerCode = FPPreferences.a(context).b(FPPrefConstants.a().getAppVersionCode()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getAppVersionCode(), -1) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelAppVersionCode(), -1);

		return appVerCode;
	}

	/**
	 * 앱 버전 코드가 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasAppVersionCode() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getAppVersionCode()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelAppVersionCode());

		return result;
	}

	/**
	 * 국가 코드 저장.
	 *
	 * @param countryCode
	 */
	protected void saveCountryCode(int countryCode) {
		FPPreferences.a(context).a(FPPrefConstants.a().getCountryCode(), Integer.valueOf(countryCode));
	}

	/**
	 * 국가 코드 리턴.
	 *
	 * @return
	 */
	protected int loadCountryCode() {
		// -1 is also what lookupCountryCode returns for an unmatched locale, so a saved -1 and the
		// second argument look alike to callers.
		int countryCode = FPPreferences.a(context).b(FPPrefConstants.a().getCountryCode()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getCountryCode(), -1) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelCountryCode(), -1);
		return countryCode;
	}

	/**
	 * 국가 코드가 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasCountryCode() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getCountryCode()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelCountryCode());

		return result;
	}

	/**
	 * 현재 기기의 타임존을 저장.
	 *
	 * @param timezone
	 */
	protected void saveTimezone(int timezone) {
		FPPreferences.a(context).a(FPPrefConstants.a().getTimezone(), Integer.valueOf(timezone));
	}

	/**
	 * 현재 기기의 타임존을 리턴.
	 *
	 * @return
	 */
	protected int loadTimezone() {
		// The number is in minutes as produced by getTimezoneOffsetMinutes, e.g. 540 for UTC+9 or
		// -300 for UTC-5.
		int timezone = FPPreferences.a(context).b(FPPrefConstants.a().getTimezone()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getTimezone(), -1) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelTimezone(), -1);

		return timezone;
	}

	/**
	 * 현재 기기의 타임존이 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasTimezone() {
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().getTimezone()) ||
				FPPreferences.a(context).b(FPPrefConstants.a().getDelTimezone());
		return result;
	}

	/**
	 * 푸시 수신 여부를 저장한다.
	 * true : 푸시 수신
	 * false : 푸시 수신 거부
	 *
	 * @param isReceive
	 */
	protected void savePushReceive(boolean isReceive) {
		FPPreferences.a(context).a(FPPrefConstants.a().getPushReceive(), Boolean.valueOf(isReceive));
	}

	/**
	 * 푸시 수신 여부를 리턴한다.
	 * true : 푸시 수신
	 * false : 푸시 수신 거부
	 *
	 * @return
	 */
	protected boolean loadPushReceive() {
		// false is the second argument on both branches, current key first and Del key otherwise.
		boolean isReceive = FPPreferences.a(context).b(FPPrefConstants.a().getPushReceive()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getPushReceive(), false) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelPushReceive(), false);

		return isReceive;
	}

	/**
	 * 푸시 수신 여부가 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasPushReceive() {
		// b(...) is applied to the current key only, while hasTokenIdx and similar methods also
		// test the Del key.
		return FPPreferences.a(context).b(FPPrefConstants.a().getPushReceive());
	}

	/**
	 * belnovex push_receive 저장된 key 제거
	 */
	protected void clearPushReceive() {
		// 먼저 앱 기존 preference의 delPushReceive key를 제거한다.
		FPPreferences.a(context).a().edit().remove(FPPrefConstants.a().getDelPushReceive()).commit();
		// 키 삭제
		FPPreferences.a(context).c(FPPrefConstants.a().getPushReceive());
	}

	/**
	 * 광고성 푸시 수신 여부를 저장한다.
	 * true: 광고성 푸시 수신
	 * false: 광고성 푸시 수신 거부
	 *
	 * @param isReceive
	 */
	protected void saveAdPushReceive(boolean isReceive) {
		FPPreferences.a(context).a(FPPrefConstants.a().getAdPushReceive(), Boolean.valueOf(isReceive));
	}

	/**
	 * 광고성 푸시 수신 여부를 리턴한다.
	 * true : 푸시 수신
	 * false : 푸시 수신 거부
	 *
	 * @return
	 */
	protected boolean loadAdPushReceive() {
		boolean isReceive = FPPreferences.a(context).b(FPPrefConstants.a().getAdPushReceive()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getAdPushReceive(), false) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelAdPushReceive(), false);

		return isReceive;
	}

	/**
	 * 광고성 푸시 수신 여부가 저장되어 있는지 여부를 리턴.
	 *
	 * @return
	 */
	protected boolean hasAdPushReceive() {
		// Like hasPushReceive, this tests only the current key, not the Del key that
		// loadAdPushReceive also reads.
		return FPPreferences.a(context).b(FPPrefConstants.a().getAdPushReceive());
	}

	/**
	 * belnovex ad_push_receive 저장된 key 제거
	 */
	protected void clearAdPushReceive() {
		// 앱 기존preference의 delAdPushReceive key 제거
		FPPreferences.a(context).c(FPPrefConstants.a().getDelAdPushReceive());
		// 키 삭제
		FPPreferences.a(context).c(FPPrefConstants.a().getAdPushReceive());
	}


	/**
	 * Identity를 저장하고, 플래그도 저장한다.
	 * Identity 값 저장은 무조건 이 함수를 통해 저장한다.
	 *
	 * @param identity
	 */
	protected void saveIdentityAndFlag(String identity) {
		// The flag is set after the value whatever identity holds, including null or empty.
		saveIdentity(identity);
		markEncryptIdentity();
	}

	/**
	 * Identity 보안을 위해 Hash encode 했다는 flag 저장.
	 * 이 값은 오직 Identity 값을 암호화 변환해서 저장할 때에만 true 를 설정해주어야 한다.
	 * 일반적으로는 Identity 저장을 위해 saveIdentityAndFlag(identity) 함수를 사용하는 것이 좋다.
	 */
	protected void markEncryptIdentity() {
		FPPreferences.a(context).a(FPPrefConstants.a().isEncryptIdentity(), Boolean.TRUE);
	}

	/**
	 * 저장된 Identity 가 해싱되지 않았다면 해싱하여 플래그와 함께 다시 저장한다.
	 */
	protected void ensureIdentity() {
		// getInstance(context) reassigns the static context to itself and returns this same
		// instance.
		boolean isEncrypted = getInstance(context).loadEncryptIdentityFlag();

		if (!isEncrypted) {
			// A false flag means the stored identity is hashed and rewritten with the flag, so a
			// second call does nothing; an empty identity is stored unchanged but still flagged.
			saveIdentityAndFlag(hashIdentity(getInstance(context).loadIdentity()));
		}
	}

	/**
	 * Identity 를 해싱한다.
	 * 해당 문자열은 SHA-512로 변환한 후, 16진수 문자열로 변환한다.
	 *
	 * @param identity
	 * @return
	 */
	protected String hashIdentity(String identity) {
		// Null or empty input is returned as is rather than hashed, so a missing identity stays
		// missing.
		if (TextUtils.isEmpty(identity))
			return identity;

		String encryptedIdentity = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			// getBytes() uses the platform default charset, which fixes the bytes the digest sees
			// for non-ASCII identities.
			byte messageDigest[] = digest.digest(identity.getBytes());

			StringBuilder hexString = new StringBuilder();
			// Each byte widens to an int with sign extension; the mask below brings it back to
			// 0..255.
			for (int aMessageDigest : messageDigest) {
				// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
				// byte 10 gives 266, "10a", "0a"; byte -1 gives 255+256=511, "1ff", "ff". The
				// 64-byte digest becomes 128 lowercase hex characters.
				hexString.append(Integer.toString((aMessageDigest & 0xff) + 0x100, 16).substring(1));
			}

			encryptedIdentity = hexString.toString();
			FPLogger.d("encryptIdentity", encryptedIdentity);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// null only when SHA-512 is unavailable, and saveIdentityAndFlag would then store null.
		return encryptedIdentity;
	}

	/**
	 * Identity 값을 저장한다.
	 *
	 * @param identity
	 */
	protected void saveIdentity(String identity) {
		FPPreferences.a(context).a(FPPrefConstants.a().getIdentity(), (Object) identity);
	}

	/**
	 * Identity 값을 리턴한다.
	 *
	 * @return
	 */
	protected String loadIdentity() {
		String identity = FPPreferences.a(context).b(FPPrefConstants.a().getIdentity()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getIdentity()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelIdentity());
		return identity;
	}

	/**
	 * 저장된 Identity 값이 해싱된 값인지 체크한다.
	 *
	 * @return
	 */
	protected Boolean loadEncryptIdentityFlag() {
		// false is the second argument on both branches; ensureIdentity rehashes whenever this
		// ends up false.
		boolean result = FPPreferences.a(context).b(FPPrefConstants.a().isEncryptIdentity()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().isEncryptIdentity(), false) :
				FPPreferences.a(context).a(FPPrefConstants.a().delIsEncryptIdentity(), false);

		return result;
	}

	/**
	 * Device Tag를 리스트로 쪼개어 리턴한다.
	 *
	 * @return
	 */
	protected ArrayList loadDeviceTagList() {
		// The current key is used when b(...) on it is true, else the Del key; both branches split
		// the text the same way.
		if (FPPreferences.a(context).b(FPPrefConstants.a().getDeviceTag())) {
			String str = FPPreferences.a(context).a(FPPrefConstants.a().getDeviceTag());

			if (TextUtils.isEmpty(str)) {
				return new ArrayList<String>();
			} else {
				// String.split keeps inner empty pieces but drops trailing ones, so "a,,b," gives
				// [a, "", b]; wrapping Arrays.asList in a new ArrayList lets callers add or remove
				// items.
				return new ArrayList<String>(Arrays.asList(str.split(",")));
			}
		} else {
			String str = FPPreferences.a(context).a(FPPrefConstants.a().getDelDeviceTag());

			if (TextUtils.isEmpty(str)) {
				return new ArrayList<String>();
			} else {
				return new ArrayList<String>(Arrays.asList(str.split(",")));
			}
		}
	}

	/**
	 * Device Tag 값을 , 단위로 이어 붙여 리턴한다.
	 *
	 * @return
	 */
	protected String loadDeviceTag() {
		// Returns the joined text as saved, e.g. "a,b", without splitting it.
		String deviceTag = FPPreferences.a(context).b(FPPrefConstants.a().getDeviceTag()) ?
				FPPreferences.a(context).a(FPPrefConstants.a().getDeviceTag()) :
				FPPreferences.a(context).a(FPPrefConstants.a().getDelDeviceTag());

		return deviceTag;
	}

	/**
	 * Device Tag를 저장한다.
	 * Device Tag는 , 형태로 이어 붙여 저장된다.
	 *
	 * @param deviceTagList
	 */
	protected void saveDeviceTags(ArrayList deviceTagList) {
		// Joined with no escaping: ["a","b"] becomes "a,b" and an empty list becomes ""; a tag
		// that itself contains a comma comes back from loadDeviceTagList as two tags.
		FPPreferences.a(context).a(FPPrefConstants.a().getDeviceTag(), (Object) TextUtils.join(",", deviceTagList));
	}

	/**
	 * Device Tag를 삭제한다.
	 */
	protected void clearDeviceTag() {
		// The Del key and the current key both go to c(...), the same pair loadDeviceTag reads
		// from.
		FPPreferences.a(context).c(FPPrefConstants.a().getDelDeviceTag());
		FPPreferences.a(context).c(FPPrefConstants.a().getDeviceTag());
	}

	/**
	 * tokenIdx를 삭제한다.
	 */
	protected void clearTokenIdx() {
		// Same pair as loadTokenIdx reads: the Del key first, then the current key.
		FPPreferences.a(context).c(FPPrefConstants.a().getDelTokenIdx());
		FPPreferences.a(context).c(FPPrefConstants.a().getTokenIdx());
	}

	/**
	 * 토큰을 삭제한다.
	 */
	protected void clearToken() {
		// Same pair as loadToken reads: the Del key first, then the current key.
		FPPreferences.a(context).c(FPPrefConstants.a().getDelToken());
		FPPreferences.a(context).c(FPPrefConstants.a().getToken());
	}

	/**
	 * Identity를 삭제한다.
	 */
	protected void clearIdentity() {
		// Covers both keys loadIdentity reads; the hashed flag is not passed to c(...) here.
		FPPreferences.a(context).c(FPPrefConstants.a().getDelIdentity());
		FPPreferences.a(context).c(FPPrefConstants.a().getIdentity());
	}

	/**
	 * 앱키를 삭제한다.
	 */
	protected void clearAppKey() {
		// Same pair as loadAppKey reads: the Del key first, then the current key.
		FPPreferences.a(context).c(FPPrefConstants.a().getDelAppKey());
		FPPreferences.a(context).c(FPPrefConstants.a().getAppKey());
	}

	// su 바이너리가 있을 수 있는 경로
	private final String[] suPaths = {
			"/sbin/su",
			"/system/su",
			"/system/bin/su",
			"/system/bin/busybox",
			"/system/sbin/su",
			"/system/xbin/su",
			"/system/xbin/mu",
			"/system/xbin/busybox",
			"/system/bin/.ext/.su",
			"/system/usr/su-backup",
			"/data/data/com.noshufou.android.su",
			"/system/app/Superuser.apk",
			"/system/app/SuperUser.apk",
			"/system/app/su.apk",
			"/system/bin/.ext",
			"/system/xbin/.ext",
			"/data/local/xbin/su",
			"/data/local/bin/su",
			"/system/sd/xbin/su",
			"/system/bin/failsafe/su",
			"/data/local/su",
			"/su/bin/su",
			"/data/local/bin",
			"/data/local/xbin",
			"/su/bin/",
			"/system/bin/failsafe/",
			"/system/sd/xbin/",
			"/system/usr/we-need-root/"
	};

	// 시스템 바이너리 경로
	private final String[] systemPaths = {
			"/system",
			"/system/bin",
			"/system/sbin",
			"/system/xbin",
			"/vendor/bin",
			"/sbin",
			"/etc"
	};

	/**
	 * <br>, <bs>, <quat> 로 치환된 문자를 원래대로 변환한다.
	 *
	 * @param str
	 * @return
	 */
	protected String unescapeMarkup(String str) {
		// Literal replacements in sequence: "<br>" becomes a newline, "<bs>" one backslash and
		// "<quat>" a double quote, e.g. "a<br>b" becomes a, newline, b.
		return str.replace("<br>", "\n").replace("<bs>", "\\").replace("<quat>", "\"");
	}

	/**
	 * 문자열에 허용되지 않는 문자열이 포함되어 있지 않은지 리턴한다.
	 * 비어 있거나 허용되지 않는 문자열이 포함되어 있으면 false 를 리턴한다.
	 *
	 * @param str
	 * @return
	 */
	protected boolean isSafeInput(String str) {
		// Null or empty counts as unsafe, so a missing input and a filtered input both give false.
		if (TextUtils.isEmpty(str))
			return false;

		ArrayList<String> filters = new ArrayList<>();
		filters.add("<!--");
		filters.add("-->");
		filters.add("\"");
		filters.add("'");
		filters.add("  //sValid = sValid.replaceAll(\"\\%)");
		filters.add("/*");
		filters.add("*/");
		filters.add("%00");
		filters.add("&");

		// Any substring hit rejects the whole string: "it's" fails on the apostrophe and "a&b" on
		// the ampersand; the order of the filters does not change the result.
		for (String filter : filters) {
			if (str.contains(filter))
				return false;
		}
		return true;
	}

	/**
	 * 이스케이프 되어서 내려온 특수문자 열을 원래대로 변환한다.
	 *
	 * @param str
	 * @return
	 */
	protected String unescapeHtml(String str) {
		if (TextUtils.isEmpty(str))
			return str;

		// replaceAll reads each pattern as a regex, and none of these has special characters;
		// "&amp;" is replaced first, so "&amp;lt;" becomes "&lt;" and then "<". The replacement
		// "\\\\" is two backslashes in the string, which a regex replacement writes as one.
		String targetStr = str.
				replaceAll("&amp;", "&").
				replaceAll("&lt;", "<").
				replaceAll("&gt;", ">").
				replaceAll("&quot;", "\"").
				replaceAll("&#039;", "'").
				replaceAll("<br>", "\n").
				replaceAll("<bs>", "\\\\").
				replaceAll("<quat>", "\"");

		return targetStr;
	}

	/**
	 * 문자열이 비어 있으면 리스너에 오류를 전달하고 false 를 리턴한다.
	 *
	 * @param str
	 * @return
	 */
	protected boolean notifyIfEmpty(String str, String code, String targetStr, Object listener) {
		// The instanceof test already fails for a null listener, so only an ObjectListener gets
		// onError; the return value alone tells the caller whether str was usable.
		if (TextUtils.isEmpty(str)) {
			if (listener != null && listener instanceof NetworkUtility.ObjectListener) {
				((NetworkUtility.ObjectListener) listener).onError(code, targetStr);
			}
			return false;
		}
		return true;
	}

	/**
	 * 날짜 문자열을 formatRead 형식으로 읽어 formatWrite 형식으로 변환한다.
	 * 변환에 실패하면 빈 문자열을 리턴한다.
	 *
	 * @param str
	 * @return
	 */
	protected String formatDate(String formatRead, String formatWrite, String str) {
		// Both formats use the default locale; e.g. formatRead "HHmm", formatWrite "HH:mm" and
		// "0930" give "09:30", while text that does not parse gives "".
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formatRead);
			Date date = sdf.parse(str);
			SimpleDateFormat writeFormat = new SimpleDateFormat(formatWrite);
			return writeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 시스템 version code를 반환한다.
	 *
	 * @return
	 */
	protected int getPackageVersionCode() {
		// Stays -1 when the app's own package cannot be found.
		int versionCode = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 시스템 version name 반환한다.
	 *
	 * @return
	 */
	protected String getPackageVersionName() {
		// Stays "" when the package cannot be found; a package with no version name set yields
		// null from PackageInfo instead.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * SDK 빌드 번호를 반환한다.
	 *
	 * @return
	 */
	protected String getSdkBuildNumber() {
		return "3502";
	}

	/**
	 * Android SDK 버전을 반환한다.
	 *
	 * @return
	 */
	protected String getAndroidSdkVersion() {
		// Concatenation turns the API level into text, e.g. 33 becomes "33".
		return Build.VERSION.SDK_INT + "";
	}

	/**
	 * Device 단말 모델명을 반환한다.
	 *
	 * @return
	 */
	protected String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * OS 버전을 반환한다.
	 *
	 * @return
	 */
	protected String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 타임존 값 계산하여 반환한다.
	 *
	 * @return
	 */
	protected int getTimezoneOffsetMinutes() {
		TimeZone tz = TimeZone.getDefault();
		// getOffset at the current instant includes daylight saving, and dividing milliseconds by
		// 60000 gives minutes: UTC+9 gives 32400000 / 60000 = 540.
		return tz.getOffset(Calendar.getInstance(tz).getTimeInMillis()) / (60 * 1000);
	}

	/**
	 * 국가 코드를 반환한다.
	 *
	 * @return
	 */
	protected int lookupCountryCode() {
		// Stays -1 when the locale country is neither 2 nor 3 characters long (for instance empty)
		// or matches no entry.
		int cd = -1;
		try {
			String sCo = Locale.getDefault().getCountry();
			JSONArray countryCodeList = BelnoVexCountryCode.a();
			// 2자리 코드와 3자리 코드를 각각 확인한다.

			if (sCo.trim().length() == 2) {
				// No break, so when several entries match, the last one's cd_num wins; optInt
				// gives 0 if an entry lacks cd_num.
				for (int i = 0; i < countryCodeList.length(); i++) {
					JSONObject objCoutryCode = (JSONObject) countryCodeList.get(i);
					String tmp = objCoutryCode.optString("cd_2");
					if (sCo.trim().equals(tmp)) {
						cd = objCoutryCode.optInt("cd_num");
					}
				}
			} else if (sCo.trim().length() == 3) {
				for (int i = 0; i < countryCodeList.length(); i++) {
					JSONObject objCoutryCode = (JSONObject) countryCodeList.get(i);
					String tmp = objCoutryCode.optString("cd_3");
					if (sCo.trim().equals(tmp)) {
						cd = objCoutryCode.optInt("cd_num");
					}
				}
			}

		} catch (JSONException e) {
			// A JSONException from get(i) or a NullPointerException is swallowed, and cd keeps
			// whatever it held at that point.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return cd;
	}

	/**
	 * 인증정보를 만드는 메서드.
	 * "토큰 Idx,UTC 시각" 문자열을 저장된 공개키로 RSA 암호화한다.
	 *
	 * @param appkey
	 * @return
	 */
	protected String buildSignedToken(String appkey) {
		final String PARAMS_PATTERN = "%s,%s";

		// Minute resolution in UTC, so the text is always 12 digits and does not depend on the
		// device time zone.
		final DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timestamp = format.format(new Date());
		// Same file lookup as loadTokenIdxFromFile, mode 4 for the IDX of this app key.
		String fileIdx = readFileValue(appkey, "IDX", 4);

		String tokenIdx = FPPreferences.a(context).a(FPPrefConstants.a().getTokenIdx(), fileIdx);

		// e.g. token index "17" gives "17," followed by the 12-digit UTC timestamp.
		String paramField = String.format(PARAMS_PATTERN, tokenIdx, timestamp);

		// Uses the stored public key; if encryption throws one of the exceptions caught there,
		// this plain "idx,time" text comes back instead.
		String encodedParams = getInstance(context).encryptWithPublicKey(loadPublicKey(), paramField);

		return encodedParams;
	}

	/**
	 * Base64 로 인코딩된 공개키로 문자열을 RSA 암호화하여 Base64 문자열로 리턴한다.
	 * 암호화에 실패하면 원래 문자열을 리턴한다.
	 *
	 * @param publicKey
	 * @param plainText
	 * @return
	 */
	protected String encryptWithPublicKey(String publicKey, String plainText) {
		try {
			// The key text is Base64 of an X.509 SubjectPublicKeyInfo; DEFAULT decoding accepts
			// line breaks in it.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			// PKCS#1 v1.5 encrypts a single block, so input may be at most the key size in bytes
			// minus 11, e.g. 245 bytes for a 2048-bit key; longer input throws
			// IllegalBlockSizeException and the plain text is returned.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding is random, so the same input encrypts differently on each call;
			// NO_WRAP keeps the Base64 on one line.
			return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.NO_WRAP);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
			e.printStackTrace();
			return plainText;
		}
	}

	/**
	 * 요청에 공통으로 들어가는 파라미터를 만든다.
	 *
	 * @param appId
	 * @param appKey
	 * @return
	 */
	protected HashMap<Object, Object> buildDefaultParams(String appId, String appKey) {
		// token_idx holds the encrypted "idx,timestamp" (or its plain text when encryption fails),
		// device_type is the fixed "A", and country is an Integer that is -1 when unmatched.
		HashMap<Object, Object> params = new HashMap<>();
		params.put("appid", appId);
		params.put("appkey", appKey);
		params.put("token_idx", buildSignedToken(appKey));
		params.put("device_type", "A");
		params.put("country", lookupCountryCode());
		return params;
	}

	/**
	 * Evaluated once when the class loads; the trailing slash makes pushXmlPath a direct child of
	 * this directory.
	 */
	private static final String pushDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.BelnoVex/";
	private static final String pushXmlPath = pushDir + "belnoVex.xml";
	/**
	 * Set by prepareXmlDir or lazily by getXmlFile; readXmlDocument reads it directly, so one of
	 * these must run first.
	 */
	private File xmlFile;
	private File getXmlFile() {
		// After prepareXmlDir this field is already set, so writeAppEntry gets the same object
		// that prepareXmlDir created.
		if (xmlFile == null) {
			xmlFile = new File(pushXmlPath);
		}
		return xmlFile;
	}

	/**
	 * 디렉토리를 만들고 xml 파일 경로를 세팅하는 함수.
	 * 이 함수를 먼저 실행해야 정상적으로 경로를 탐색할 수 있다.
	 */
	private void prepareXmlDir() {
		// mkdir creates only the last directory level and its result is unchecked; when it fails,
		// later reads find no file and yield "" or null.
		File dir = new File(pushDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// Replaced with a fresh File for the same path on every call.
		xmlFile = new File(pushXmlPath);
	}

	private Document readXmlDocument() {
		Document doc = null;
		try {
			// Any failure while building or parsing ends in null, including a NullPointerException
			// when xmlFile was never set, which falls into the Throwable branch.
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// length() is 0 both for a missing file and for an empty one, so both return null
			// without parsing.
			if (xmlFile.length() != 0) {
				doc = documentBuilder.parse(xmlFile);
			}else{
				return null;
			}
		} catch (ParserConfigurationException e) {
			FPLogger.e("ReadFile Error", "", e);
			return null;
		} catch (SAXException e) {
			FPLogger.e("ReadFile Error", "", e);
			return null;
		} catch (IOException e) {
			FPLogger.e("ReadFile Error", "", e);
			return null;
		} catch (Throwable e) {
			// 그 밖의 오류는 무시하고 null 을 리턴한다.
			return null;
		}
		return doc;
	}

	protected void writeDocument(Document doc, File xmlFile) {
		try {
			// An identity Transformer copies the DOM to the file as is; errors are printed and not
			// rethrown, so callers cannot see whether the write happened.
			DOMSource source = new DOMSource(doc);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StreamResult result = new StreamResult(xmlFile);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}


	}
	/**
	 * 파일에서 해당 앱의 노드를 삭제하는 함수
	 */
	protected void deleteAppNode(String appkey) {
		// Shared gate order with readFileValue and writeAppEntry: access flag, storage permission,
		// then prepareXmlDir so xmlFile is set before readXmlDocument.
		if (!isFileAccessEnabled()) {
			FPLogger.i("deleteNode", "File Access False.");
			return;
		}

		if (!hasStoragePermission()) {
			FPLogger.i("deleteNode", "Permission Denied.");
			return;
		}

		prepareXmlDir();

		String packageName = getPackageNameSafe();

		Document doc = readXmlDocument();
		if (doc == null) {
			return;
		}

		try {
			// getElementsByTagName searches the whole document in order; item(0) is the first
			// element named after this app's package.
			NodeList childrenNodes = doc.getElementsByTagName(packageName);
			Node packageNode = childrenNodes.item(0);
			if (packageNode != null && packageName.equals(packageNode.getNodeName())) {
				NodeList appNodeList = packageNode.getChildNodes();
				for (int i = 0; i < appNodeList.getLength(); i++) {
					Node appNode = appNodeList.item(i);
					if ("APP".equals(appNode.getNodeName())) {
						// Only APP elements are compared; one without a key attribute makes
						// getNamedItem return null, and the catch below ends the call without
						// writing.
						if (appNode.getAttributes() != null && appkey.equals(appNode.getAttributes().getNamedItem("key").getNodeValue())) {
							// Only the first matching APP is removed; the file is written and the
							// method returns at once, so the live child list is not walked after
							// the change.
							appNode.getParentNode().removeChild(appNode);
							writeDocument(doc, xmlFile);
							return;
						}
					}
				}
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * 파일에서 값을 꺼내오는 함수.
	 * target 이 "PACKAGE" 이면 패키지 노드 이름을 리턴한다.
	 * mode 3 은 key 와 같은 앱키를, mode 4 는 key 앱 노드의 target 값을 리턴한다.
	 *
	 * @param key
	 * @param target
	 * @return
	 */
	protected String readFileValue(String key, String target, int mode) {
		// Every early exit returns this "", so callers cannot tell a missing value from an
		// unreadable file.
		String str = "";

		if (!isFileAccessEnabled()) {
			FPLogger.i("getFileValue", "File Access False.");
			return str;
		}

		if (!hasStoragePermission()) {
			FPLogger.i("getFileValue", "Permission Denied.");
			return str;
		}


		prepareXmlDir();

		String packageName = getPackageNameSafe();

		Document doc = readXmlDocument();
		if (doc == null) {
			return str;
		}

		try {
			NodeList childrenNodes = doc.getElementsByTagName(packageName);
			Node packageNode = childrenNodes.item(0);

			// For "PACKAGE", key and mode are ignored and the result is the first package
			// element's name, which equals the package name, or "" when there is none.
			if (target.equals("PACKAGE")) {
				str = packageNode == null ? str : packageNode.getNodeName();

			} else if (packageNode != null && packageName.equals(packageNode.getNodeName())) {
				NodeList appNodeList = packageNode.getChildNodes();

				for (int i = 0; i < appNodeList.getLength(); i++) {
					Node appNode = appNodeList.item(i);
					if ("APP".equals(appNode.getNodeName())) {
						// Mode 3 is an existence test: it returns key itself when an APP carries
						// that key attribute, e.g. "k1" gives "k1", otherwise "".
						if (mode == 3) {
							if (appNode.getAttributes() != null && key.equals(appNode.getAttributes().getNamedItem("key").getNodeValue())) {
								str = appNode.getAttributes().getNamedItem("key").getNodeValue();
								return str;
							}
						} else {
							// Any mode other than 3 walks the APP's children, but only mode 4 with
							// a matching key copies text, so other modes return "".
							NodeList keyNodeList = appNode.getChildNodes();
							for (int j = 0; j < keyNodeList.getLength(); j++) {
								Node keyNode = keyNodeList.item(j);

								// e.g. key "k1", target "IDX", mode 4, and an APP with key k1
								// whose IDX child holds 17, gives "17"; the break leaves only this
								// APP's loop, so a later APP with the same key overwrites str.
								if (keyNode.getTextContent() != null && target.equals(keyNode.getNodeName())
										&& mode == 4 && key.equals(appNode.getAttributes().getNamedItem("key").getNodeValue())) {
									str = keyNode.getTextContent();
									break;
								}
							}
						}
					}
				}
			}
		}catch(NullPointerException e){
			// A null from getNamedItem("key") lands here, and the method returns whatever str held
			// at that moment.
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 앱 노드를 찾아서 값을 수정함.
	 *
	 * @param packagename
	 * @param key
	 * @param idx
	 * @param token
	 * @param model
	 * @param os
	 */
	protected boolean updateAppNode(String packagename, String key, String idx, String token, String model, String os, String sdk, Document doc) {

		// Edits only the in-memory document; the caller writes it. Only the first APP whose key
		// attribute equals key is changed.
		try {
			NodeList childrenNodes = doc.getElementsByTagName(packagename);
			Node packageNode = childrenNodes.item(0);

			String appkey = "";
			if (packageNode != null && packagename.equals(packageNode.getNodeName())) {
				NodeList appNodeList = packageNode.getChildNodes();

				for (int i = 0; i < appNodeList.getLength(); i++) {
					Node appNode = appNodeList.item(i);
					if ("APP".equals(appNode.getNodeName())) {
						if (appNode.getAttributes() != null){
							FPLogger.d("checkAppkeyAndUpdate", "xml Appkey : " + appNode.getAttributes().getNamedItem("key").getNodeValue());
							appkey = appNode.getAttributes().getNamedItem("key").getNodeValue();
							if(appkey.equals(key)) {
								NodeList keyNodeList = appNode.getChildNodes();
								for (int j = 0; j < keyNodeList.getLength(); j++) {
									Node keyNode = keyNodeList.item(j);
									// Only children that already exist are set; a missing TOKEN
									// child, say, is not created. setTextContent replaces all of
									// the node's content.
									if ("IDX".equals(keyNode.getNodeName())) {
										keyNode.setTextContent(idx);
									} else if ("TOKEN".equals(keyNode.getNodeName())) {
										keyNode.setTextContent(token);
									} else if ("MODEL".equals(keyNode.getNodeName())) {
										keyNode.setTextContent(model);
									} else if ("OS".equals(keyNode.getNodeName())) {
										keyNode.setTextContent(os);
									} else if ("SDK".equals(keyNode.getNodeName())) {
										keyNode.setTextContent(sdk);
									}
								}
								// true as soon as a matching APP is found, even if it had none of
								// the five children.
								return true;
							}
						}
					}

				}
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}

		// false when there is no package element, no APP with this key, or an APP without a key
		// attribute was reached.
		return false;
	}

	/**
	 * 앱 노드를 추가한다.
	 * Package 노드가 있으면 그 자식으로 추가하고 아니면 만든다.
	 * 들어가는 작업은 항상 같다.
	 * @param key
	 * @param idx
	 * @param token
	 */
	protected void writeAppEntry(String key, String idx, String token) {

		try {


			// Each check returns without writing; both idx and token must be non-empty before the
			// file is touched.
			if (!isFileAccessEnabled()) {
				FPLogger.i("setXmlNode", "File Access False.");
				return;
			}

			if (!hasStoragePermission()) {
				FPLogger.i("setXmlNode", "Permission Denied.");
				return;
			}

			if (TextUtils.isEmpty(idx)) {
				FPLogger.i("setXmlNode", "Idx is null");
				return;
			}
			if (TextUtils.isEmpty(token)) {
				FPLogger.i("setXmlNode", "Token is null");
				return;
			}

			FPLogger.e("setXmlNode", "IDX : " + idx + " | Token : " + token);

			// Must come before getXmlFile and readXmlDocument so the directory exists and xmlFile
			// points at pushXmlPath.
			prepareXmlDir();

			String packageName = getPackageNameSafe();
			String model = getDeviceModel();
			String os = getOsVersion();
			String sdk = getAndroidSdkVersion();

			File file = getXmlFile();

			// No file yet: a complete document is built as text and written in one go; otherwise
			// the existing file is parsed and edited.
			if (!file.isFile()) {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);

				XmlSerializer xmlSerializer = Xml.newSerializer();

				StringWriter stringWriter = new StringWriter();
				xmlSerializer.setOutput(stringWriter);
				// null leaves the declaration without an encoding attribute and true marks it
				// standalone; indentation is enabled before the first tag is written.
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				// Root element; the existing-file branches rely on getDocumentElement returning
				// this element.
				String DEFAULT_NODE = "belnovex";
				//start tag | packagename | APP
				xmlSerializer.startTag(null, DEFAULT_NODE);

				// The package name itself becomes an element name, so APP entries are grouped per
				// package under the one root.
				xmlSerializer.startTag(null, packageName);
				xmlSerializer.startTag(null, "APP");
				xmlSerializer.attribute("", "key", key);
				
				xmlSerializer.startTag(null, "IDX");
				xmlSerializer.text(idx);
				xmlSerializer.endTag(null, "IDX");

				xmlSerializer.startTag(null, "TOKEN");
				xmlSerializer.text(token);
				xmlSerializer.endTag(null, "TOKEN");

				xmlSerializer.startTag(null, "MODEL");
				xmlSerializer.text(model);
				xmlSerializer.endTag(null, "MODEL");

				xmlSerializer.startTag(null, "OS");
				xmlSerializer.text(os);
				xmlSerializer.endTag(null, "OS");

				xmlSerializer.startTag(null, "SDK");
				xmlSerializer.text(sdk);
				xmlSerializer.endTag(null, "SDK");

				xmlSerializer.endTag(null, "APP");
				// end tag | packagename | package_name
				xmlSerializer.endTag(null, packageName);
				xmlSerializer.endTag(null, DEFAULT_NODE);
				xmlSerializer.endDocument();
				xmlSerializer.flush();
				String dataWrite = stringWriter.toString();
				// getBytes() encodes with the platform default charset, which the declaration does
				// not name.
				fos.write(dataWrite.getBytes());
				fos.close();

			} else {

				// An empty existing file gives null here, and the NullPointerException on the next
				// line is caught at the end, so nothing is written.
				Document doc = readXmlDocument();

				NodeList packageNode = doc.getElementsByTagName(packageName);
				Node node = packageNode.item(0);
				boolean isExist = false;
				if (node != null && packageName.equals(node.getNodeName())) {
					isExist = true;
					// Child nodes include whitespace text, so a package element holding only
					// indentation goes to the update-or-append branch, which also appends a new
					// APP.
					int cc = node.getChildNodes().getLength();
					if (cc == 0){

						// Searches below the root and appends to the first package element found,
						// the same one node refers to.
						NodeList tagName = doc.getDocumentElement().getElementsByTagName(packageName);
						Node appNode = doc.createElement("APP");
						Element edd = (Element) appNode;
						edd.setAttribute("key", key);

						Node idxNode = doc.createElement("IDX");
						Text txtIdx = doc.createTextNode(idx);
						idxNode.appendChild(txtIdx);

						Node tokenNode = doc.createElement("TOKEN");
						Text txtToken = doc.createTextNode(token);
						tokenNode.appendChild(txtToken);

						Node modelNode = doc.createElement("MODEL");
						Text txtModel = doc.createTextNode(model);
						modelNode.appendChild(txtModel);

						Node osNode = doc.createElement("OS");
						Text txtOs = doc.createTextNode(os);
						osNode.appendChild(txtOs);

						Node sdkNode = doc.createElement("SDK");
						Text txtSdk = doc.createTextNode(sdk);
						sdkNode.appendChild(txtSdk);

						appNode.appendChild(idxNode);
						appNode.appendChild(tokenNode);
						appNode.appendChild(modelNode);
						appNode.appendChild(osNode);
						appNode.appendChild(sdkNode);

						tagName.item(0).appendChild(appNode);
						writeDocument(doc, file);
					}else{

						try {
							// Updates in place when an APP with this key exists; otherwise builds
							// a new APP with the same five children and appends it.
							if (!updateAppNode(packageName, key, idx, token, model, os, sdk, doc)) {
								NodeList tagName = doc.getDocumentElement().getElementsByTagName(packageName);
								Node appNode = doc.createElement("APP");
								Element edd = (Element) appNode;
								edd.setAttribute("key", key);

								Node idxNode = doc.createElement("IDX");
								Text txtIdx = doc.createTextNode(idx);
								idxNode.appendChild(txtIdx);

								Node tokenNode = doc.createElement("TOKEN");
								Text txtToken = doc.createTextNode(token);
								tokenNode.appendChild(txtToken);

								Node modelNode = doc.createElement("MODEL");
								Text txtModel = doc.createTextNode(model);
								modelNode.appendChild(txtModel);

								Node osNode = doc.createElement("OS");
								Text txtOs = doc.createTextNode(os);
								osNode.appendChild(txtOs);

								Node sdkNode = doc.createElement("SDK");
								Text txtSdk = doc.createTextNode(sdk);
								sdkNode.appendChild(txtSdk);

								appNode.appendChild(idxNode);
								appNode.appendChild(tokenNode);
								appNode.appendChild(modelNode);
								appNode.appendChild(osNode);
								appNode.appendChild(sdkNode);

								tagName.item(0).appendChild(appNode);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						// 수정했거나 추가한 내용을 파일에 쓴다.
						writeDocument(doc, file);
					}
				}

				// No element named after the package: a new package element holding the APP is
				// appended to the root and the whole document is rewritten.
				if (!isExist){

					Node root = doc.getDocumentElement();

					Node packageChild  = doc.createElement(packageName);
					Node appNode = doc.createElement("APP");
					Element edd = (Element) appNode;
					edd.setAttribute("key", key);

					Node idxNode = doc.createElement("IDX");
					Text txtIdx = doc.createTextNode(idx);
					idxNode.appendChild(txtIdx);

					Node tokenNode = doc.createElement("TOKEN");
					Text txtToken = doc.createTextNode(token);
					tokenNode.appendChild(txtToken);

					Node modelNode = doc.createElement("MODEL");
					Text txtModel = doc.createTextNode(model);
					modelNode.appendChild(txtModel);

					Node osNode = doc.createElement("OS");
					Text txtOs = doc.createTextNode(os);
					osNode.appendChild(txtOs);

					Node sdkNode = doc.createElement("SDK");
					Text txtSdk = doc.createTextNode(sdk);
					sdkNode.appendChild(txtSdk);

					appNode.appendChild(idxNode);
					appNode.appendChild(tokenNode);
					appNode.appendChild(modelNode);
					appNode.appendChild(osNode);
					appNode.appendChild(sdkNode);

					packageChild.appendChild(appNode);
					root.appendChild(packageChild);

					//XML 구성이 완료된 후 파일 write..
					writeDocument(doc, xmlFile);

				}
			}


		} catch (IOException | NullPointerException e) {
			// IO and null errors anywhere above are printed and dropped; a file created by
			// createNewFile but never written stays empty, and later reads treat it as absent.
			e.printStackTrace();
		}

	}

	/**
	 * 이전 키로 저장된 Preference 값을 새 키로 옮기고 이전 키는 삭제한다.
	 */
	protected void copyLegacyPrefs() {
		// Each entry whose key is one of the thirteen Del keys below is copied to its current key
		// and the old entry removed; every other key is left alone.
		for (Map.Entry<String, ?> entry : FPPreferences.a(context).a().getAll().entrySet()) {
			Object value = entry.getValue();
			String key = entry.getKey();
			String newKey = null;
			if (FPPrefConstants.a().getDelToken().equals(key)) {
				newKey = FPPrefConstants.a().getToken();
			} else if (FPPrefConstants.a().getDelTokenIdx().equals(key)) {
				newKey = FPPrefConstants.a().getTokenIdx();
			} else if (FPPrefConstants.a().getDelAppKey().equals(key)) {
				newKey = FPPrefConstants.a().getAppKey();
			} else if (FPPrefConstants.a().getDelSdkVersion().equals(key)) {
				newKey = FPPrefConstants.a().getSdkVersion();
			} else if (FPPrefConstants.a().getDelBelnoVexVersion().equals(key)) {
				newKey = FPPrefConstants.a().getBelnoVexVersion();
			} else if (FPPrefConstants.a().getDelAppVersionCode().equals(key)) {
				newKey = FPPrefConstants.a().getAppVersionCode();
			} else if (FPPrefConstants.a().getDelAppVersionName().equals(key)) {
				newKey = FPPrefConstants.a().getAppVersionName();
			} else if (FPPrefConstants.a().getDelCountryCode().equals(key)) {
				newKey = FPPrefConstants.a().getCountryCode();
			} else if (FPPrefConstants.a().getDelTimezone().equals(key)) {
				newKey = FPPrefConstants.a().getTimezone();
			} else if (FPPrefConstants.a().delIsEncryptIdentity().equals(key)) {
				newKey = FPPrefConstants.a().isEncryptIdentity();
			} else if (FPPrefConstants.a().getDelIdentity().equals(key)) {
				newKey = FPPrefConstants.a().getIdentity();
			} else if (FPPrefConstants.a().getDelPushReceive().equals(key)) {
				newKey = FPPrefConstants.a().getPushReceive();
			} else if (FPPrefConstants.a().getDelAdPushReceive().equals(key)) {
				newKey = FPPrefConstants.a().getAdPushReceive();
			}

			// 해당 키가 없으면 패스
			if (TextUtils.isEmpty(newKey))
				continue;

			FPLogger.d("copyPrefs", "key : " + key + " ||  value : " + value.toString());
			// The value is passed as Object, whatever type it was read as.
			FPPreferences.a(context).a(newKey, value);
			// The old key is removed only after the value has been written under the new key.
			FPPreferences.a(context).a().edit().remove(key).commit();
		}
	}

	///////////////////////////////////////
	////////시스템 정보 가져오기 함수 ///////////
	///////////////////////////////////////

	/**
	 * 외부저장소 읽기/쓰기 권한이 있는지 여부 리턴.
	 *
	 * @return
	 */
	protected boolean hasStoragePermission() {
		String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
		String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// From Android 10 on, only legacy external storage counts; with scoped storage this
		// returns false before any permission check, which turns off every XML file operation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
			return false;
		}
		// Both read and write must be granted; either one missing gives false.
		if (context.checkSelfPermission(readPermission) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(writePermission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 패키지 명을 리턴.
	 *
	 * @return
	 */
	protected String getPackageNameSafe() {
		String packageName = context.getPackageName();
		// A null package name becomes the text "null", which is then also used as the XML element
		// name.
		return (packageName == null) ? "null" : packageName;

	}
}
