/*
 * Error statistics event carrying either a printed stack trace or a plain message, capped in size,
 * plus an error code. The throwable constructor keeps at most 100 frames of its own wrapper and
 * prints the whole chain into a string. The message constructor cuts the text to a caller-given or
 * StatConfig limit. fillParams writes the text as "er" and the code as "ea".
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.device.DeviceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends StatEvent
{
  private int maxStackDepth = 100;
  
  private String stackTrace;
  
  private int errorCode;
  
  public ErrorEvent(Context context, int sessionId, int errorCode, Throwable throwable)
  {
    super(context, sessionId);
    // With a null throwable, stackTrace stays null.
    if (throwable != null)
    {
      // The wrapper's own frames are this constructor's call site, and the given throwable prints
      // as its cause. Truncation touches only the wrapper frames, e.g. 150 become 100; the cause's
      // frames are left alone.
      Throwable wrapped = new Throwable(throwable);
      try
      {
        StackTraceElement[] elements = wrapped.getStackTrace();
        if ((elements != null) && (elements.length > this.maxStackDepth))
        {
          StackTraceElement[] truncated = new StackTraceElement[this.maxStackDepth];
          for (int i = 0; i < this.maxStackDepth; i++) {
            truncated[i] = elements[i];
          }
          wrapped.setStackTrace(truncated);
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      // Prints the wrapper followed by its "Caused by" chain into the string.
      wrapped.printStackTrace(printWriter);
      this.stackTrace = stringWriter.toString();
      printWriter.close();
    }
    this.errorCode = errorCode;
  }
  
  public EventType getEventType()
  {
    return EventType.ERROR;
  }
  
  public ErrorEvent(Context context, int sessionId, String message, int errorCode, int maxLength)
  {
    super(context, sessionId);
    if (message != null)
    {
      // A zero or negative limit falls back to StatConfig; a 1500-character message with a limit
      // of 1000 keeps its first 1000 characters.
      if (maxLength <= 0) {
        maxLength = StatConfig.getMaxErrorLength();
      }
      if (message.length() <= maxLength)
      {
        this.stackTrace = message;
      }
      else
      {
        this.stackTrace = message.substring(0, maxLength);
      }
    }
    this.errorCode = errorCode;
  }
  
  /**
   * Replaces the creation time in seconds set by the StatEvent constructor.
   */
  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
  
  public boolean fillParams(JSONObject json)
    throws JSONException
  {
    DeviceUtil.jsonPut(json, "er", this.stackTrace);
    json.put("ea", this.errorCode);
    return true;
  }
}
