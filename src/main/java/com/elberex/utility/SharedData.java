/*
 * Keeps the app's user, session and setting values in one Android SharedPreferences file through a
 * lazily created shared instance, and tells registered Observers after each successful write or
 * removal. Every public write builds its own Editor and commits it at once. Only when that commit
 * succeeds does it notify observers with a SavedValues tag. setUserData and setWalletData copy
 * fields from server JSON into keys one commit at a time, so a failure part-way leaves earlier
 * fields stored. Readers return fixed defaults for missing keys (empty string, false or true
 * depending on the method, and -1 for numbers), and isLogin, getProfile and logout build on those
 * defaults.
 */
package com.elberex.utility;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.elberex.assist.MainApplication;

import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedData extends Observable {

	/**
	 * Tag passed as the notifyObservers argument: ONE_DATA_ADDED after each successful set,
	 * ONE_DATA_REMOVED after removeDB and ALL_DATA_REMOVED after removeAll.
	 */
	public static enum SavedValues {
		ONE_DATA_ADDED, ONE_DATA_REMOVED, ALL_DATA_REMOVED
	}

	SharedPreferences _settings;
	private static SharedData _instance = null;
	/**
	 * PREFS_NAME names the preferences file opened in the constructor; changing it makes every
	 * value stored under the old name unreachable.
	 */
	public final static String PREFS_NAME = "com.elberex.helper", TAG = SharedData.class.getSimpleName();

	/**
	 * Entries are stored under each string value, not under the constant's name, so editing a
	 * value orphans whatever was saved under the old key.
	 */
	public final static String _user_id = "user_id", _phone = "phone", _token = "token", _email = "email",
			_avatar = "avatar", _nick_name = "nick_name", _chat_name = "chat_name", _chat_pwd = "chat_pwd",
			_user_gender = "user_gender", _user_location = "user_location", _birthday = "birthday",
			_push = "push", _device_token = "device_token", _level = "level", _update = "update",
			_invite = "invite", _everyday_login = "everyday_login", _is_cash = "is_cash",
			_user_province = "user_province", _user_city = "user_city", _user_district = "user_district",
			_default_addr = "default_addr", _user_uno = "user_uno", _user_key = "user_key",
			_user_score = "user_score", _coupon_number = "coupon_number", _wallet_id = "wallet_id",
			_alipay_name = "alipay_name", _wx_binding = "wx_bind", _ali_binding = "ali_bind",
			_borrow_money = "borrow_monty", _isWIFI = "isWIFI", _net_warn = "net_warn",
			_latitude = "latitude", _longitude = "longitude", _node = "node", _task_money = "task_money",
			_remark_score = "remark_score", _current_exp = "current_exp", _level_exp = "level_exp",
			_rank = "rank", _is_refresh = "is_refresh", _isFromLogout = "isFromLogout",
			_date = "date", 
			_longitude_default="longitude_default",
			_latitude_default="latitude_default",
			_report_task_id = "report_task_id",
			_first_start = "first_start",
			_first_topic_start = "first_topic_start",
			_splash_url = "splash_url", _choose_update_date = "choose_update_date", _force_update_date = "force_update_date",
			_share_data = "_share_data",
			_share_name="share_name",_share_description="share_desc",_share_icon_url="share_icon_url",_share_website_url="share_web_url",_delete_index="delete_index",
			_chat_avatar = "chat_avatar", 
			
	_szUUID = "szUUID",_szIMEI = "szIMEI",_szIMSI = "szIMSI",_szICCID = "szICCID",_szVersion = "szVersion",_szSDKVersion = "szSDKVersion",_szPhoneType = "szPhoneType",_activity_url = "activity_url",_activity_point = "activity_point",
	_xgf="xgf",_payment_initialized= "payment_initialized",_activity_time ="activity_time",_comment_count ="comment_count",_download_url ="download_url",
			
	_avatar_pendant="avatar_pendant",_avatar_pendant_name="avatar_pendant_name";
	
	private SharedData() {
		Log.e(TAG, "init");
		Log.e(TAG, "SharedData: " + MainApplication.GetAppContext());
		// Mode 0 is Context.MODE_PRIVATE; the application context is dereferenced here, so it must
		// already exist when getInstance is first called.
		_settings = MainApplication.GetAppContext().getSharedPreferences(PREFS_NAME, 0);
	}


	/**
	 * Lazily creates the instance on the first call, and again after cancel has cleared it.
	 */
	public static SharedData getInstance() {
		if (_instance == null) {
			_instance = new SharedData();
		}
		return _instance;
	}

	/**
	 * 退出系统时，销毁实例
	 */
	public void cancel() {
		Log.e(TAG, "cancel");
		// Only the static reference is dropped; the next getInstance builds a fresh object that
		// rereads the same file, and observers registered on this one are not carried over.
		_instance = null;
	}

	/**
	 * Each call opens its own Editor and commits synchronously, so a run of calls means one disk
	 * write and one notification per key.
	 */
	public boolean set(String key, Object value) {
		Editor editor = _settings.edit();
		set(key, value, editor);
		boolean ret = editor.commit();
		if (ret) {
			// Observable sends nothing unless setChanged is called first, so removing this line
			// would silence every observer.
			setChanged();
			notifyObservers(SavedValues.ONE_DATA_ADDED);
		}
		return ret;
	}

	/**
	 * Dispatches on the runtime type; values of any other type, including null and List, add
	 * nothing to the editor, yet the public set still commits and notifies.
	 */
	private void set(String key, Object value, Editor editor) {
		if (value instanceof String) editor.putString(key, (String) value);
		else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Float) editor.putFloat(key, (Float) value);
		else if (value instanceof Integer) {
			int val = (Integer) value;
			editor.putInt(key, val);
			Log.i(TAG, "Databasekey "+key);
			Log.i(TAG, "value "+value);
		} else if (value instanceof Long) editor.putLong(key, (Long) value);
		else if (value instanceof List<?>) {
		}
	}

	/**
	 * A missing key reads as an empty string, which isLogin and getProfile treat as absent.
	 */
	public String getString(String key) {
		return _settings.getString(key, "");
	}

	public boolean getBooleanDefValueFalse(String key) {
		return _settings.getBoolean(key, false);
	}

	public boolean getBooleanDefValueTrue(String key) {
		return _settings.getBoolean(key, true);
	}

	public float getFloat(String key) {
		return _settings.getFloat(key, -1);
	}

	/**
	 * A missing key returns -1, so a stored -1 cannot be told apart from absence; getFloat and
	 * getLong behave the same way.
	 */
	public int getInt(String key) {
		return _settings.getInt(key, -1);
	}

	public long getLong(String key) {
		return _settings.getLong(key, -1);
	}

	/**
	 * Logged in means a non-empty user id; logout writes "" to that key rather than removing it,
	 * and this check treats "" as logged out.
	 */
	public boolean isLogin() {
		return getString(_user_id) != null && getString(_user_id).length() > 0;
	}

	public void setWalletData(JSONObject wallet){
		// The id is stored as a string; optInt yields 0 when the field is missing or not numeric,
		// so the stored value is then "0".
		int walletid = wallet.optInt("id");
		set(_wallet_id, walletid + "");
		try {
			// Without a coupons array the count is stored as "0"; with one, only its length is
			// kept, so three coupons store "3".
			if(wallet.has("coupons")){
				JSONArray coupons = wallet.getJSONArray("coupons");
				set(_coupon_number, coupons.length() + "");
			} else{
				set(_coupon_number, "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		set(_wx_binding,wallet.optBoolean("wx_binding"));
		set(_ali_binding,wallet.optBoolean("ali_binding"));
	}



	/**
	 * Copies profile fields one by one, skipping any whose text is the literal "null"; updateToken
	 * decides whether the authentication token is replaced.
	 */
	public void setUserData(JSONObject user,boolean updateToken){
		int id = user.optInt("id");
		Log.e("userid",id+"");
		set(_user_id, id + "");
		String phone = user.optString("phone");
		if(phone!=null && !"null".equals(phone))
			set(_phone, phone + "");

		if(updateToken){
			String token = user.optString("authentication_token");
			if (token!= null && !"null".equals(token))
				set(_token, token + "");
		}

		String avatar = user.optString("avatar");
		if (avatar!= null && !"null".equals(avatar))
			set(_avatar, avatar + "");

		String avatar_pendant = user.optString("avatar_pendant");
		if (avatar_pendant!= null && !"null".equals(avatar_pendant))
			set(_avatar_pendant, avatar_pendant + "");
		
		String pendant_name = user.optString("pendant_name");
		if (pendant_name!= null && !"null".equals(pendant_name))
			set(_avatar_pendant_name, pendant_name + "");

		String email = user.optString("email");
		if (email!= null && !"null".equals(email))
			set(_email, email + "");

		String name = user.optString("name");
		if (name!= null && !"null".equals(name)){
			set(_chat_name, name + "");
			// Splits the chat name on underscores and keeps the second part as the chat password
			// only when there are exactly two parts: "u_42" stores "42", while "a_b_c" stores
			// nothing.
			String[] strs = name.split("_");
			if(strs.length == 2){
				set(_chat_pwd, strs[1]);
			}
		}

		String nickname = user.optString("nickname");
		if (nickname!= null && !"null".equals(nickname))
			set(_nick_name, nickname + "");

		String gender = user.optString("gender");
		if (gender!= null && !"null".equals(gender))
			set(_user_gender, gender + "");

		String school = user.optString("school");
		if (school!= null && !"null".equals(school))
			set(_user_location, school + "");

		String birth = user.optString("birthday");
		if (birth!= null && !"null".equals(birth))
			set(_birthday, birth + "");

		String invite = user.optString("invite");
		if (invite!= null && !"null".equals(invite))
			set(_invite, invite + "");

		String province = user.optString("province");
		if (province!= null && !"null".equals(province))
			set(_user_province, province + "");

		String city = user.optString("city");
		if (city!= null && !"null".equals(city))
			set(_user_city, city + "");

		if(user.has("payment_initialized")){
			set(_payment_initialized, user.optBoolean("payment_initialized",false));
		}

		String district = user.optString("district");
		if (district!= null && !"null".equals(district))
			set(_user_district, district + "");

		// This field is filtered on "0" rather than on "null".
		String num = user.optString("num");
		if (num!= null && !"0".equals(num)){
			set(_user_uno, num + "");
			// The key is the MD5 of num followed by the token now stored, so when updateToken is
			// true it uses the token written above; for num "7" and token "t" the input is "7t".
			String user_key = MD5Tool.getMD5(num + SharedData.getInstance()
					.getString(SharedData._token));
			Log.e(TAG,"setUserData: user key updated");
			set(_user_key, user_key);
		}

		String level = user.optString("level");
		if (level!= null && !"null".equals(level))
			set(_level, level );
		

		
		
		// getJSONObject and getString throw when preferences or one of its fields is missing, so
		// the rest of this block is skipped while values already written stay stored.
		try {
			String default_addr = user.getJSONObject("preferences").getString("location");
			if (default_addr!= null && !"null".equals(default_addr))
				set(_default_addr, default_addr + "");
			
			String latitude_default = user.getJSONObject("preferences").getString("lat");
			
			
			if (latitude_default!= null && !"null".equals(latitude_default))
				
				set(_latitude_default, latitude_default + "");
			String longitude_default = user.getJSONObject("preferences").getString("lng");
			
			if (longitude_default!= null && !"null".equals(longitude_default))
				
				set(_longitude_default, longitude_default + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Completeness score out of 100: email counts 25 and five other fields 15 each, so with only
	 * email and avatar filled it returns 40.
	 */
	public int getProfile() {
		int p = 0;
		if (getString(_email) != null && getString(_email).length() > 0) p += 25;
		if (getString(_avatar) != null && getString(_avatar).length() > 0) p += 15;
		if (getString(_nick_name) != null && getString(_nick_name).length() > 0) p += 15;
		if (getString(_user_gender) != null && getString(_user_gender).length() > 0) p += 15;
		if (getString(_user_location) != null && getString(_user_location).length() > 0) p += 15;
		if (getString(_birthday) != null && getString(_birthday).length() > 0) p += 15;
		return p;
	}

	/**
	 * Blanks session and profile keys to "" instead of removing them, each with its own commit and
	 * notification; keys not listed here, such as level, wallet id and coupon count, keep their
	 * values.
	 */
	public void logout() {
		set(_user_id, "");
		set(_phone, "");
		set(_token, "");
		set(_email, "");
		set(_avatar, "");
		set(_nick_name, "");
		set(_chat_name, "");
		set(_chat_pwd, "");
		set(_user_gender, "");
		set(_user_location, "");
		set(_birthday, "");
		set(_device_token, "");
		
		set(_user_province, "");
		set(_user_city, "");
		set(_user_district, "");
		set(_default_addr, "");
		set(_user_uno, "");
		set(_user_key, "");
		set(_alipay_name, "");

		set(_everyday_login, "");
		set(_avatar_pendant, "");
		set(_avatar_pendant_name, "");
	}

	/**
	 * remove all data
	 */
	public boolean removeAll() {
		Editor editor = _settings.edit();
		// Clears every key in this preferences file, not only the ones blanked by logout.
		editor.clear();
		boolean ret = editor.commit();
		if (ret) {
			setChanged();
			notifyObservers(SavedValues.ALL_DATA_REMOVED);
		}
		return ret;
	}

	/** remove data according to key */
	public boolean removeDB(String key) {
		Editor editor = _settings.edit();
		// Removing a key that was never stored still commits and, on success, notifies observers.
		editor.remove(key);
		boolean ret = editor.commit();
		if (ret) {
			setChanged();
			notifyObservers(SavedValues.ONE_DATA_REMOVED);
		}
		return ret;
	}
}
