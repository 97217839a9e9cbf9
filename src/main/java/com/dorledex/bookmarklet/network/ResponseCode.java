/*
 * Holds the HTTP status codes that NetworkCall compares against, plus the success-range test.
 */
package com.dorledex.bookmarklet.network;

public class ResponseCode {
  public static int ERROR = 422;
  public static int SUCCESS = 200;
  public static int FORBIDDEN = 403;
  public static int INTERNAL_SERVER_ERROR = 500;

  /**
   * True for 200 through 299 inclusive, so 204 passes and 300 does not.
   */
  public static boolean isBetweenSuccessRange(int code) {
    return code > 199 && code < 300;
  }
}
