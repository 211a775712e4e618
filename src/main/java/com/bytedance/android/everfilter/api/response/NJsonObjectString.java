package com.bytedance.android.everfilter.api.response;

/** Holds a JSON object as a raw string */
public class NJsonObjectString {

  /** json string */
  public final String str;

  /**
   * Stores the text as given; nothing here parses or validates it.
   */
  public NJsonObjectString(String str) {
    this.str = str;
  }
}
