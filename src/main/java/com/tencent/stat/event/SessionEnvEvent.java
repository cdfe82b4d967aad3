/*
 * Session environment event that adds the user type, an optional config object and the
 * EnvCollector's environment details to the common fields.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.device.EnvCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent
  extends StatEvent
{
  private JSONObject config = null;
  private EnvCollector envCollector;
  
  public SessionEnvEvent(Context context, int sessionId, JSONObject config)
  {
    super(context, sessionId);
    // The collector is built when the event is created, not when it is serialized.
    this.envCollector = new EnvCollector(context);
    this.config = config;
  }
  
  public EventType getEventType()
  {
    return EventType.SESSION_ENV;
  }
  
  public boolean fillParams(JSONObject json)
    throws JSONException
  {
    if (this.userInfo != null) {
      // fillCommonFields has already put "ut" from the same user info before calling this, so the
      // value is rewritten unchanged.
      json.put("ut", this.userInfo.getUserType());
    }
    if (this.config != null) {
      json.put("cfg", this.config);
    }
    // For this event type the common fields skip "av" and "ch".
    this.envCollector.fillEnvInfo(json);
    return true;
  }
}
