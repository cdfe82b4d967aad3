/*
 * Base for statistics events. The constructor snapshots the app key, custom user id, user info, a
 * sequence index, app version and channel, and stamps the creation time in seconds.
 * fillCommonFields writes these under short keys and then hands the same JSON object to the
 * subclass's fillParams. toJsonString runs that on a fresh object and returns its text.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatStore;
import com.tencent.stat.UserInfo;
import com.tencent.stat.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent
{
  protected String appKey = null;
  protected UserInfo userInfo = null;
  protected String customUserId = null;
  
  protected Context context;
  
  protected String channel = null;
  protected long timestamp;
  protected String appVersion = null;
  protected int sessionId;
  protected int sequenceIndex;
  private static volatile boolean initialized = false;
  
  protected String reserved = null;
  
  StatEvent(Context context, int sessionId)
  {
    this.context = context;
    // Whole seconds: for example, 12345 ms becomes 12.
    this.timestamp = (System.currentTimeMillis() / 1000L);
    this.sessionId = sessionId;
    
    this.appKey = StatConfig.getAppKey(context);
    this.customUserId = StatConfig.getCustomUserId(context);
    this.userInfo = StatStore.getInstance(context).getUserInfo(context);
    // Taken at construction, so the index reflects creation order rather than send order.
    this.sequenceIndex = DeviceUtil.getSequenceIndex(context);
    
    this.appVersion = DeviceUtil.getAppVersion(context);
    this.channel = StatConfig.getChannel(context);
  }
  
  public abstract EventType getEventType();
  
  public long getTimestamp()
  {
    return this.timestamp;
  }
  
  public boolean fillCommonFields(JSONObject json)
  {
    try
    {
      DeviceUtil.jsonPut(json, "ky", this.appKey);
      json.put("et", getEventType().getValue());
      if (this.userInfo != null)
      {
        json.put("ui", this.userInfo.getUserId());
        DeviceUtil.jsonPut(json, "mc", this.userInfo.getMac());
        json.put("ut", this.userInfo.getUserType());
      }
      DeviceUtil.jsonPut(json, "cui", this.customUserId);
      // SESSION_ENV events leave out "av" and "ch".
      if (getEventType() != EventType.SESSION_ENV)
      {
        DeviceUtil.jsonPut(json, "av", this.appVersion);
        DeviceUtil.jsonPut(json, "ch", this.channel);
      }
      // Read at fill time, unlike the fields captured in the constructor.
      DeviceUtil.jsonPut(json, "mid", StatConfig.getMid(this.context));
      json.put("idx", this.sequenceIndex);
      
      json.put("si", this.sessionId);
      
      json.put("ts", this.timestamp);
      // "ia" is added only when there is user info, its user type is 0 and the activation flag is 1.
      if ((this.userInfo != null) && (this.userInfo.getUserType() == 0) && (DeviceUtil.getActivationFlag(this.context) == 1)) {
        json.put("ia", 1);
      }
      // Returns the subclass result; any Throwable from a put or from fillParams returns false,
      // with the object keeping the keys written so far.
      return fillParams(json);
    }
    catch (Throwable e) {}
    return false;
  }
  
  public abstract boolean fillParams(JSONObject json)
    throws JSONException;
  
  public Context getContext()
  {
    return this.context;
  }
  
  public String toJsonString()
  {
    try
    {
      JSONObject json = new JSONObject();
      
      // The boolean result is ignored, so a partly filled object is still serialized; "" is
      // returned only if creating or printing the object throws.
      fillCommonFields(json);
      return json.toString();
    }
    catch (Throwable e) {}
    return "";
  }
}
