package com.bytedance.android.everfilter.api.response;

/** 应答 */
public class NResponse {
  /** 错误码 */
  public int code;

  /** 错误信息(code不为0时,此字段有效) */
  public String message;

  /** 此次回应时间 */
  public long timestamp;
}
