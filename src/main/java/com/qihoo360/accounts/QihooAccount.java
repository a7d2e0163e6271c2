/*
 * Holds one signed-in account: the account name, the qid, q and t strings, an owned flag, and a
 * Bundle of profile values keyed by the KEY_ constants. Instances are built from a Parcel, from
 * explicit values, from JSON or by copying another account. The explicit, JSON and copy paths
 * reject an empty qid, q, t or account, while the Parcel path reads without checks. toJSONObject
 * and the JSON constructor share their keys, so an account can be written and read back, but owned
 * is not stored in JSON and always returns as false.
 */
package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooAccount implements Parcelable {

	private static final String TAG = "ACCOUNT.QihooAccount";

	public static final Parcelable.Creator<QihooAccount> CREATOR = new QihooAccount$1();

	public static final String KEY_USERNAME = "key_username";

	public static final String KEY_LOGINEMAIL = "key_loginemail";

	public static final String KEY_SECMOBILE = "key_secmobile";

	public static final String KEY_NICKNAME = "key_nickname";

	public static final String KEY_AVATORURL = "key_avatorurl";

	/**
	 * Unlike the other keys, this one holds a boolean rather than a string.
	 */
	public static final String KEY_AVATOFLAG = "key_avatorflag";

	/**
	 * getLoginType returns this when the account name matches none of the mobile, email or
	 * username values.
	 */
	public static final int LOGIN_TYPE_INVAILD = -1;

	public static final int LOGIN_TYPE_MOBILE = 1;

	public static final int LOGIN_TYPE_EMAIL = 2;

	public static final int LOGIN_TYPE_USERNAME = 3;

	/**
	 * accountValueIsDefault checks for this prefix followed by the qid.
	 */
	public static final String DEFAULT_NAME_PREFIX = "360U";

	/**
	 * initialize replaces a null Bundle with an empty one, so the getters can read it.
	 */
	private Bundle mAccountBundle;

	public String mQID;

	public String mQ;

	public String mT;

	public boolean mOwned;

	public String mAccount;

	/**
	 * Reads fields in the exact order writeToParcel writes them (account, qid, q, t, owned as an
	 * int, then the Bundle), so the two methods must change together.
	 */
	public QihooAccount(Parcel parcel) {
		this.mAccount = parcel.readString();
		this.mQID = parcel.readString();
		this.mQ = parcel.readString();
		this.mT = parcel.readString();
		this.mOwned = (parcel.readInt() != 0);
		this.mAccountBundle = parcel.readBundle();
	}

	public QihooAccount(String account, String qid,
			String q, String t, boolean owned,
			Bundle accountBundle) {
		initialize(account, qid, q, t,
				owned, accountBundle);
	}

	/**
	 * optString returns an empty string for a missing key, so JSON that lacks qid, q, t or account
	 * fails in initialize with IllegalArgumentException.
	 */
	public QihooAccount(JSONObject jsonObject) {
		if (jsonObject == null) {
			throw new IllegalArgumentException(
					"Invalid parameters - JSONObject is null!");
		}
		String qid = jsonObject.optString("qid");
		String q = jsonObject.optString("q");
		String t = jsonObject.optString("t");
		String account = jsonObject.optString("account");
		Bundle accountBundle = buildBudleFromJSONObject(jsonObject
				.optJSONObject("accountdata"));
		initialize(account, qid, q, t, false, accountBundle);
	}

	/**
	 * TextUtils.isEmpty treats null and the empty string alike, so either one is rejected.
	 */
	private void initialize(String account, String qid,
			String q, String t, boolean owned,
			Bundle accountBundle) {
		this.mAccount = account;
		this.mQID = qid;
		this.mQ = q;
		this.mT = t;
		this.mOwned = owned;
		if ((TextUtils.isEmpty(qid))
				|| (TextUtils.isEmpty(q))
				|| (TextUtils.isEmpty(t))) {
			throw new IllegalArgumentException("Invalid parameters!");
		}
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException(
					"Invalid parameters - account is null!");
		}
		if (accountBundle != null)
			this.mAccountBundle = accountBundle;
		else
			this.mAccountBundle = new Bundle();
	}

	/**
	 * The Bundle is shared, not copied, so a change to one account's data shows through the other.
	 */
	public QihooAccount(QihooAccount other) {
		if (other == null) {
			throw new IllegalArgumentException(
					"Invalid parameters - account is null!");
		}
		if ((TextUtils.isEmpty(other.mQID))
				|| (TextUtils.isEmpty(other.mQ))
				|| (TextUtils.isEmpty(other.mT))) {
			throw new IllegalArgumentException(
					"Invalid parameters - account's qid, q, t cannot be null!");
		}
		if (TextUtils.isEmpty(other.mAccount)) {
			throw new IllegalArgumentException(
					"Invalid parameters - account's account is null!");
		}
		this.mAccount = other.mAccount;
		this.mQID = other.mQID;
		this.mQ = other.mQ;
		this.mT = other.mT;
		this.mOwned = other.mOwned;
		this.mAccountBundle = other.mAccountBundle;
	}

	/**
	 * Write order must match the Parcel constructor; owned is encoded as 1 or 0.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.mAccount);
		parcel.writeString(this.mQID);
		parcel.writeString(this.mQ);
		parcel.writeString(this.mT);
		parcel.writeInt(this.mOwned ? 1 : 0);
		parcel.writeBundle(this.mAccountBundle);
	}

	public Bundle getAccountData() {
		return this.mAccountBundle;
	}

	public String getAccount() {
		return this.mAccount;
	}

	/**
	 * Checks mobile first, then email, then username. For example, if the account name equals both
	 * the stored mobile and the username, the result is LOGIN_TYPE_MOBILE (1). mAccount must be
	 * non-null.
	 */
	public int getLoginType() {
		return this.mAccount.equals(getAccountValue("key_secmobile")) ? LOGIN_TYPE_MOBILE
				: (this.mAccount.equals(getAccountValue("key_loginemail")) ? LOGIN_TYPE_EMAIL
						: (this.mAccount.equals(getAccountValue("key_username")) ?
								LOGIN_TYPE_USERNAME : LOGIN_TYPE_INVAILD));
	}

	/**
	 * True only when qid, q, t and account are all non-empty.
	 */
	public final boolean isValid() {
		return (this != null)
				&& (!TextUtils.isEmpty(this.mQID))
				&& (!TextUtils.isEmpty(this.mQ))
				&& (!TextUtils.isEmpty(this.mT))
				&& (!TextUtils.isEmpty(this.mAccount));
	}

	/**
	 * Returns true only for two valid accounts with the same qid where q or t differs, or where
	 * the toString text differs; that text covers the account name and six Bundle values. A
	 * different qid, null or an invalid account gives false.
	 */
	public final boolean compareIfNeedUpdate(QihooAccount other) {
		boolean result = false;
		if ((other == null)
				|| (!other.isValid())
				|| (!this.isValid())
				|| (!this.mQID.equals(other.mQID))) {
			result = false;
		} else if ((!this.mQ.equals(other.mQ))
				|| (!this.mT.equals(other.mT))) {
			result = true;
		} else {
			result = !this.toString().equals(other.toString());
		}
		return result;
	}

	/**
	 * Identity rests on the qid alone, so two accounts with the same qid but a different q, t or
	 * profile are equal. mQID must be non-null.
	 */
	public boolean equals(Object object) {
		boolean result = false;
		if (object == this) {
			result = true;
		} else {
			if (!(object instanceof QihooAccount)) {
				result = false;
			} else {
				QihooAccount other = (QihooAccount) object;
				result = this.mQID.equals(other.mQID);
			}
		}
		return result;
	}

	/**
	 * Uses only the qid, matching equals.
	 */
	public int hashCode() {
		return this.mQID.hashCode() + 527;
	}

	public int describeContents() {
		return 0;
	}

	public String getUserName() {
		return getAccountValue("key_username");
	}

	public String getLoginEmail() {
		return getAccountValue("key_loginemail");
	}

	public String getSecMobile() {
		return getAccountValue("key_secmobile");
	}

	public String getNickName() {
		return getAccountValue("key_nickname");
	}

	public String getAvatorUrl() {
		return getAccountValue("key_avatorurl");
	}

	/**
	 * A missing key gives false.
	 */
	public boolean getAvatorFlag() {
		return this.mAccountBundle.getBoolean("key_avatorflag", false);
	}

	/**
	 * Example: qid 12345 with account 360u12345 counts as default, since the comparison ignores
	 * case; an invalid account returns false.
	 */
	public boolean accountValueIsDefault() {
		return isValid() ? this.mAccount.equalsIgnoreCase("360U" + this.mQID)
				: false;
	}

	/**
	 * If building fails, the error is logged when error logging is on, and the partly filled
	 * object is still returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject accout = new JSONObject();
		try {
			accout.put("qid", this.mQID);
			accout.put("q", this.mQ);
			accout.put("t", this.mT);
			accout.put("account", this.mAccount);
			accout.put("accountdata", buildJSONObjectFromBundle(this.mAccountBundle));
		} catch (Throwable t) {
			if (BuildEnv.LOGE_ENABLED)
				Log.e(TAG, t.getMessage(), t);
		}
		return accout;
	}

	/**
	 * Only the six known Bundle keys are printed, so compareIfNeedUpdate sees no change in other
	 * keys; a missing string key prints as null.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Account [");
		sb.append("account=").append(this.mAccount).append(", ");
		sb.append("qid=").append(this.mQID).append(", ");
		sb.append("q=").append(this.mQ).append(", ");
		sb.append("t=").append(this.mT).append(", ");
		if (this.mAccountBundle != null) {
			sb.append("accountBundle{");
			String username = this.mAccountBundle.getString("key_username");
			sb.append("username=").append(username).append(", ");
			String loginemail = this.mAccountBundle.getString("key_loginemail");
			sb.append("loginemail=").append(loginemail).append(", ");
			String secmobile = this.mAccountBundle.getString("key_secmobile");
			sb.append("secmobile=").append(secmobile).append(", ");
			String nickname = this.mAccountBundle.getString("key_nickname");
			sb.append("nickname=").append(nickname).append(", ");
			String url = this.mAccountBundle.getString("key_avatorurl");
			sb.append("avatorurl=").append(url).append(", ");
			boolean avator_flag = this.mAccountBundle.getBoolean("key_avatorflag", false);
			sb.append("avatorflag=").append(avator_flag).append(", ");
			sb.append("},");
		}
		return sb.append("]").toString();
	}

	/**
	 * Returns null when the Bundle is null or lacks the key.
	 */
	private String getAccountValue(String key) {
		return this.mAccountBundle != null ? this.mAccountBundle.getString(key) : null;
	}

	/**
	 * Copies every Bundle key into one flat JSON object; a null Bundle gives an empty object.
	 */
	private JSONObject buildJSONObjectFromBundle(Bundle bundle)
			throws JSONException {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			Iterator<String> iterator = bundle.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Boolean values such as key_avatorflag are written as JSON booleans; other values
				// are written through getString.
				Object value = bundle.get(key);
				json.put(key, value instanceof Boolean ? value : bundle.getString(key));
			}
		}
		return json;
	}

	/**
	 * Reads the object that buildJSONObjectFromBundle wrote; a null or absent object gives an
	 * empty Bundle.
	 */
	private Bundle buildBudleFromJSONObject(JSONObject json) {
		Bundle bundle = new Bundle();
		if (json != null) {
			Iterator<String> iterator = json.keys();
			if (iterator != null)
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// JSON booleans are stored as booleans so getAvatorFlag reads them; every other
					// value is stored as a String.
					Object value = json.opt(key);
					if (value instanceof Boolean)
						bundle.putBoolean(key, (Boolean) value);
					else
						bundle.putString(key, json.optString(key));
				}
		}
		return bundle;
	}
}
