package com.dorledex.bookmarklet.network.serializers;

/** The HTTP status and message of an answer, also built by NetworkCall for failures. */
public class BaseResponse {
  private int code;
  private String message;

  public BaseResponse() {}

  public BaseResponse(String message) {
    this.message = message;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
