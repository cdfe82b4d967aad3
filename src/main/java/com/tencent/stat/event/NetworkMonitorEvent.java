/*
 * Network monitoring event that reports the operator name, the carrier name and an optional
 * service provider value.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitorEvent
  extends StatEvent
{
  private String carrierName = null;
  private String serviceProvider = null;
  /**
   * Static, so the first instance's context fills it and all later instances in the process reuse
   * it.
   */
  private static String osName;
  
  public NetworkMonitorEvent(Context context, int sessionId)
  {
    super(context, sessionId);
    this.carrierName = DeviceUtil.getCarrierName(context);
    if (osName == null) {
      osName = DeviceUtil.getOperatorName(context);
    }
  }
  
  public EventType getEventType()
  {
    return EventType.NETWORK_MONITOR;
  }
  
  public void setServiceProvider(String serviceProvider)
  {
    this.serviceProvider = serviceProvider;
  }
  
  public boolean fillParams(JSONObject json)
    throws JSONException
  {
    DeviceUtil.jsonPut(json, "op", osName);
    
    DeviceUtil.jsonPut(json, "cn", this.carrierName);
    
    // org.json's put with a null value removes the key, so "sp" is absent until setServiceProvider
    // is given a non-null value.
    json.put("sp", this.serviceProvider);
    
    return true;
  }
}
