/*
 * Builds client-side EPError instances through static factories, each pairing a code from
 * EPErrorCode with a fixed English message and, for parse and API failures, the Throwable that
 * caused them.
 */
package com.bytedance.android.everfilter.api.error;

/**
 * All client api error should be defined here
 */
public final class EPClientError extends EPError {
  public static EPClientError operateMediaNotOwned() {
    return new EPClientError(EPErrorCode.CLIENT_OPERATE_NOT_MINE_MEDIA,
        "Operating media not owned is forbidden");
  }

  public static EPClientError noNetwork() {
    return new EPClientError(EPErrorCode.CLIENT_NETWORK, "Network has problem");
  }

  public static EPClientError noPreview() {
    return new EPClientError(EPErrorCode.CLIENT_NO_PREVIEW, "No preview picture");
  }

  public static EPClientError emptyResponse() {
    return new EPClientError(EPErrorCode.CLIENT_EMPTY_RESPONSE, "empty response");
  }

  /**
   * EPError.fromResponse also returns this error when an error body cannot be read or is not valid
   * JSON.
   */
  public static EPClientError parseResponse(Throwable cause) {
    return new EPClientError(EPErrorCode.CLIENT_PARSE_RESPONSE,
        "Response parse has problem", cause);
  }

  public static EPClientError api(Throwable cause) {
    return new EPClientError(EPErrorCode.CLIENT_API,
        "Unexpected request error", cause);
  }

  /**
   * Gives an empty, non-null message, so only the code tells this error apart.
   */
  public static EPClientError of(int code) {
    return new EPClientError(code, "");
  }

  public static EPClientError of(int code, String msg) {
    return new EPClientError(code, msg);
  }

  public static EPClientError of(int code, String msg, Throwable cause) {
    return new EPClientError(code, msg, cause);
  }

  /**
   * Private constructors leave the static factories as the only way to create instances.
   */
  private EPClientError(int code, String message) {
    super(code, message);
  }

  private EPClientError(int code, String message, Throwable e) {
    super(code, message, e);
  }
}
