/*
 * Gives the web page a key-value store backed by the app database through the DataHelper
 * singleton. Every action follows the same order: open the database, run one query or write, close
 * it, then reply with retCode 0. The reply is sent only after the database has been closed.
 * Results come back in the value field: a single string for getStorage, and a JSON text of all
 * keys for getStorageKeys.
 */
package com.dorritix.plugins;

import com.google.gson.Gson;
import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.MainApplication;
import com.dorritix.db.DataHelper;
import com.dorritix.model.WebAppData;
import com.dorritix.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储
 */

public class StorePlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getStorage")) {
            DataHelper helper = DataHelper.getInstance(MainApplication.getInstance());
            // Reads also open the database in MODE_WRITE. Each action opens and closes it around a
            // single operation, so no connection stays open between calls.
            helper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
            String key = (String) args.get("key");
            String value = helper.queryWebAppData(key);
            // The helper is closed before the reply is built, so the value must already be held in
            // a local variable.
            helper.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");
            jsonObject.put("value", value);
            callbackContext.success(jsonObject);
        } else if (action.equals("setStorage")) {
            DataHelper helper = DataHelper.getInstance(MainApplication.getInstance());
            helper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
            WebAppData webAppData = new WebAppData();
            String key = (String) args.get("key");
            String value = (String) args.get("value");
            webAppData.setKey(key);
            webAppData.setValue(value);
            // The record keeps the time of writing, formatted by DateUtils.
            webAppData.setCreateTime(DateUtils.formatDate(new Date()));
            helper.insertWebAppData(webAppData);
            helper.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");
            callbackContext.success(jsonObject);
        } else if (action.equals("getStorageKeys")) {
            DataHelper helper = DataHelper.getInstance(MainApplication.getInstance());
            helper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
            String[] keys = helper.queryAllWebAppDataArray();
            helper.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");
            // value holds the key array serialized by Gson as a string, not a JSON array. For
            // example, keys a and b arrive as the text ["a","b"].
            jsonObject.put("value", new Gson().toJson(keys));
            callbackContext.success(jsonObject);
        } else if (action.equals("removeStorage")) {
            DataHelper helper = DataHelper.getInstance(MainApplication.getInstance());
            helper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
            String key = (String) args.get("key");
            helper.deleteWebAppData(key);
            helper.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");
            callbackContext.success(jsonObject);
        } else {
            return false;
        }
        return true;
    }
}
