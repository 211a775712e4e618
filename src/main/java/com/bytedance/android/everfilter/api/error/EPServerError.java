package com.bytedance.android.everfilter.api.error;

import org.json.JSONObject;

/**
 * Error reported by the server, with its HTTP status code and error body
 */
public final class EPServerError extends EPError {

  public final int statusCode;
  public final JSONObject data;

  /**
   * Package-private; in this package only EPError.fromResponse creates it.
   */
  EPServerError(int code, int statusCode, String msg, JSONObject data, Throwable e) {
    super(code, msg, e);
    this.statusCode = statusCode;
    this.data = data;
  }
}
