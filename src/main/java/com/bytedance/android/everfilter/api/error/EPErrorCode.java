package com.bytedance.android.everfilter.api.error;

/**
 * All EverFilter error codes are defined here
 */
public final class EPErrorCode {
  /** 业务、语义、成功失败码 */
  //region success/failure code, 业务、语义、成功失败码
  /**
   * success
   * 成功
   */
  public static final int SUCCESS = 0;
  //endregion

  //region -------------------- Unknown code --------------------
  /** Client unknown code */
  public static final int CLIENT_UNKNOWN = 10000;

  /** Server unknown code */
  public static final int SERVER_UNKNOWN = 20000;
  //endregion

  /** -------------- -------------- Client Code -------------- -------------- */
  //region 110##
  /** phone number not set */
  public static final int CLIENT_MOBILE_EMPTY = 11001;

  /** password not set */
  public static final int CLIENT_PASSWORD_EMPTY = 11002;

  /** nick name not set */
  public static final int CLIENT_NICK_NAME_EMPTY = 11003;

  /** auth code empty */
  public static final int CLIENT_AUTH_CODE_EMPTY = 11004;

  /** phone number invalid length */
  public static final int CLIENT_MOBILE_LENGTH = 11101;

  /** password short length */
  public static final int CLIENT_PASSWORD_LENGTH_SHORT = 11102;
  //endregion

  //region 120##
  /** network problem */
  public static final int CLIENT_NETWORK = 12001;

  /** socket timeout */
  public static final int CLIENT_SOCKET_TIMEOUT = 12101;

  /** parse response not json format */
  public static final int CLIENT_PARSE_RESPONSE = 12201;

  /** response data empty */
  public static final int CLIENT_EMPTY_RESPONSE = 12202;

  /** api errors */
  public static final int CLIENT_API = 12401;
  //endregion

  //region 15###
  /** not allow to share to other friends cause the media is on local device */
  public static final int CLIENT_SHARE_LOCAL_MEDIA = 15001;

  /** operate not mine media */
  public static final int CLIENT_OPERATE_NOT_MINE_MEDIA = 15002;

  /** encrypt local media failed */
  public static final int CLIENT_ENCRYPT_LOCAL_MEDIA = 15003;
  // endregion

  //region 16###
  /** no preview pic  */
  public static final int CLIENT_NO_PREVIEW = 16001;
  // endregion

  /** ---------- ---------- Client SDK Code ---------- ---------- */
  // region -----------------------------------------------------
  /** upload chunk network change */
  public static final int CLIENT_UPLOAD_CHUNK_NETWORK_CHANGE = 17001;

  /** upload chunk power change */
  public static final int CLIENT_UPLOAD_CHUNK_POWER_CHANGE = 17002;

  /** upload chunk settings change */
  public static final int CLIENT_UPLOAD_CHUNK_SETTINGS_CHANGE = 17003;

  /** sdcard state changed, eg: remove */
  public static final int CLIENT_UPLOAD_CHUNK_MEDIA_STATE_CHANGED = 17004;

  /** sdcard file changed, not able to read */
  public static final int CLIENT_UPLOAD_CHUNK_MEDIA_FILE_CHANGED = 17005;
  // endregion

  // region --------------- io error ---------------
  /** file not exists or no permission */
  public static final int CLIENT_IO_PERMISSION = 18001;

  /** no enough space to process */
  public static final int CLIENT_IO_NOT_ENOUGH_SPACE = 18002;
  // endregion

  /** -------------- -------------- Server Code -------------- -------------- */
  //region 202##
  /** md5 exists */
  public static final int SERVER_MD5_EXIST = 20201;

  /** media exists */
  public static final int SERVER_MEDIA_EXIST = 20202;

  /** chunk exists */
  public static final int SERVER_CHUNK_EXIST = 20203;
  //endregion

  //region 202##
  /** media deleted */
  public static final int SERVER_MEDIA_DELETED = 20206;

  /** media deleted */
  public static final int SERVER_MEDIA_DELETED_2 = 20217;

  /** media error */
  public static final int SERVER_MEDIA_ERROR = 20209;

  /** media too large */
  public static final int SERVER_MEDIA_TOO_LARGE = 20211;
  //endregion

  //region user
  /** user not exists */
  public static final int SERVER_USER_NOT_EXIST = 20101;

  /** user already exists */
  public static final int SERVER_USER_EXISTS = 20103;

  /** login or current op forbidden cause the token is empty or invalid */
  public static final int SERVER_TOKEN_EMPTY_OR_INVALID = 20104;

  /** verify code error */
  public static final int SERVER_VERIFY_CODE_ERROR = 20006;

  /** 账号密码错误(密码不正确) */
  public static final int USER_WRONG_PASSWORD = 20102;

  /** 设置为微信绑定后，密码错误 */
  public static final int USER_WRONG_PASSWORD_WEIXIN_BIND = 20112;
  //endregion

  //region 205##
  /** friend exists */
  public static final int SERVER_FRIEND_EXISTS = 20501;

  /** friend not exists */
  public static final int SERVER_FRIEND_NOT_EXISTS = 20502;

  /** friend request exists */
  public static final int SERVER_FRIEND_REQUEST_EXISTS = 20503;

  /** friend request not exists */
  public static final int SERVER_FRIEND_REQUEST_NOT_EXISTS = 20504;

  /** friend request sent, can't delete friend */
  public static final int SERVER_FRIEND_REQUEST_SENT_DELETE = 20505;
  //endregion

  //region 203##
  /** stream not exist */
  public static final int SERVER_STREAM_NOT_EXIST = 20301;

  /** user not member of stream */
  public static final int SERVER_STREAM_NOT_MEMBER = 20302;

  /** stream member exists */
  public static final int STREAM_MEMBER_EXISTS_EXCEPTION = 20307;

  /** stream shares too much */
  public static final int SERVER_STREAM_SHARE_TOO_MUCH = 20308;

  /** stream sends too much request */
  public static final int SERVER_STREAM_REQUEST_TOO_MUCH = 20309;

  /** stream already has this media */
  public static final int SERVER_STREAM_MEDIA_EXIST = 20315;
  // endregion

  // region 204##
  /** search query empty */
  public static final int SERVER_SEARCH_QUERY_EMPTY = 20401;
  // endregion

  // region malformed phone number
  /** malformed phone number */
  public static final int SERVER_MALFORMED_PHONE_NUMBER = 20005;
  // endregion

  /** content length invalid */
  public static final int SERVER_CONTENT_LENGTH_INVALID = 20004;

  /**
   * Holds constants only and is never instantiated. Client codes stay in 10000–19999, and server
   * codes start at 20000 because EPError.isServerError treats every code >= 20000 as a server
   * error. A new server code below 20000 would be reported as a client error.
   */
  private EPErrorCode() {

  }
}
