/*
 * Typed accessors over the private "userdata" SharedPreferences file, keyed by fixed strings.
 * Every read opens the file by name and returns the stored value or a default, and every write
 * commits a single key synchronously. The named getters and setters pair up on identical keys, so
 * each getter reads back what its setter stored, or its default before the first write.
 */
package com.dorritix.util;

import android.content.SharedPreferences;

import com.dorritix.MainApplication;

public class UserPrefs {

    /**
     * Captured when the class is first loaded, so MainApplication.getInstance() must already
     * return the application by then; if it is null, every accessor throws.
     */
    private static MainApplication app = MainApplication.getInstance();

    /**
     * 获取手机号码
     */
    public static String getPhoneNumber() {
        return readString("phonenumber");
    }

    /**
     * 设置手机号
     */
    public static void setPhoneNumber(String phoneNum) {
        writeString("phonenumber", phoneNum);
    }


    /**
     * Returns null for an absent key, unlike readStringWithDefault.
     */
    public static String readString(String name) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        return sp.getString(name, null);
    }

    public static String readStringWithDefault(String name, String defaultValue) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        // Returns defaultValue only when the key is absent; a stored null or empty string comes
        // back as stored.
        return sp.getString(name, defaultValue);
    }

    public static boolean readBoolean(String name, boolean defaultValue) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type;
        // the same holds for readInt.
        return sp.getBoolean(name, defaultValue);
    }

    public static void writeBoolean(String name, boolean value) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(name, value);
        // commit() writes to disk before returning; its success flag is dropped here and in the
        // other writers.
        edit.commit();
    }

    public static int readInt(String name, int defaultValue) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        return sp.getInt(name, defaultValue);
    }

    public static void writeString(String name, String value) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(name, value);
        edit.commit();
    }

    public static void writeInt(String name, int value) {
        SharedPreferences sp = app.getSharedPreferences("userdata", MainApplication
                .MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(name, value);
        edit.commit();

    }

    public static int getWebVersion() {
        // Before any setWebVersion call, this returns 2080201.
        return readInt("sp_web_version_2080201",
                2080201);
    }

    public static void setWebVersion(int version) {
        writeInt("sp_web_version_2080201", version);
    }

    public static void setNeedUnzipWebview(boolean isNeedUnzip) {
        writeBoolean("sp_is_need_unzip_webview2080201", isNeedUnzip);
    }

    public static boolean isNeedUnzipWebview() {
        // Defaults to true, so until false is stored this reports that unzipping is needed.
        return readBoolean("sp_is_need_unzip_webview2080201", true);
    }

    public static String getUpDebugFileUrl() {
        // Gives an empty string, not null, when never set; the token, registration ID and other
        // URL getters below behave the same.
        return readStringWithDefault("sp_up_debug_file_url", "");
    }

    public static void setUpDebugFileUrl(String url) {
        writeString("sp_up_debug_file_url", url);
    }

    public static int getUpDebugFileLineNum() {
        // Defaults to 0 when no line number has been stored; the other line-number getter also
        // defaults to 0.
        return readInt("sp_up_debug_file_line_num", 0);
    }

    public static void setUpDebugFileLineNum(int lineNum) {
        writeInt("sp_up_debug_file_line_num", lineNum);
    }

    public static String getToken() {
        return readStringWithDefault("sp_token", "");
    }

    public static void setToken(String token) {
        writeString("sp_token", token);
    }

    public static void setNotificationSettingCheck(boolean isCheck) {
        writeBoolean("sp_notification_setting_check", isCheck);
    }

    public static boolean isNotificationSettingCheck() {
        return readBoolean("sp_notification_setting_check", true);
    }

    public static String getRegistrationId() {
        return readStringWithDefault("sp_registration_id", "");
    }

    public static void setRegistrationId(String registrationId) {
        writeString("sp_registration_id", registrationId);
    }

    public static String getUpAliYunDebugFileUrl() {
        return readStringWithDefault("sp_up_ali_yun_debug_file_url", "");
    }

    public static void setUpAliYunDebugFileUrl(String url) {
        writeString("sp_up_ali_yun_debug_file_url", url);
    }

    public static int getUpAliYunDebugFileLineNum() {
        return readInt("sp_up_ali_yun_debug_file_line_num", 0);
    }

    public static void setUpAliYunDebugFileLineNum(int lineNum) {
        writeInt("sp_up_ali_yun_debug_file_line_num", lineNum);
    }

    public static void setConfirmTermsOfService(boolean isConfirm) {
        writeBoolean("SP_CONFIRM_TERMS_OF_SERVICE", isConfirm);
    }

    public static boolean isConfirmTermsOfService() {
        // Defaults to true when never stored, so an unset key reads as confirmed.
        return readBoolean("SP_CONFIRM_TERMS_OF_SERVICE", true);
    }

    public static String getUserStoreDirectoryType() {
        // "-1" comes back when no type has been stored.
        return readStringWithDefault("SP_USER_STORE_DIRECTORY_TYPE", "-1");
    }

    public static void setUserStoreDirectoryType(String type) {
        writeString("SP_USER_STORE_DIRECTORY_TYPE", type);
    }

}
