/*
 * Carries an integer error code alongside the usual RuntimeException message and cause. It adds
 * helpers that classify the code and a factory that turns a failed Retrofit response into either a
 * server or a client error.
 */
package com.bytedance.android.everfilter.api.error;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * All client, server's operation errors should extend this class
 */
public class EPError extends RuntimeException {
  private final int code;

  public EPError(int code, String msg) {
    super(msg);
    this.code = code;
  }

  public EPError(int code, String msg, Throwable err) {
    super(msg, err);
    this.code = code;
  }

  public final int getCode() {
    return code;
  }

  /**
   * Whether error code is a network problem or a socket timeout
   */
  public boolean isNetworkError() {
    return code == EPErrorCode.CLIENT_NETWORK
        || code == EPErrorCode.CLIENT_SOCKET_TIMEOUT;
  }

  /**
   * Whether error code is server error, means remote problem
   */
  public boolean isServerError() {
    // Server codes start at SERVER_UNKNOWN (20000), so 20104 counts as a server error while 12001
    // and 18002 do not.
    return code >= EPErrorCode.SERVER_UNKNOWN;
  }

  @Override public String toString() {
    return getCause() == null ? super.toString()
        : super.toString() + ", cause:" + getCause().toString();
  }

  public static EPError fromResponse(Response response) {
    EPError error;
    try {
      // optInt gives 0 and optString gives "" when a key is absent, so a JSON body without those
      // keys still becomes an EPServerError with code 0. Only unreadable or non-JSON bodies fall
      // back to a client parse error.
      JSONObject json = new JSONObject(response.errorBody().string());
      int code = json.optInt("code");
      String msg = json.optString("message");
      error = new EPServerError(code, response.code(), msg, json, null);
    }
    catch (JSONException e) {
      e.printStackTrace();
      error = EPClientError.parseResponse(e);
    }
    catch (IOException e) {
      e.printStackTrace();
      error = EPClientError.parseResponse(e);
    }

    return error;
  }
}
