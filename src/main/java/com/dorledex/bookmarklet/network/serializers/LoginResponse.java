package com.dorledex.bookmarklet.network.serializers;

/** The answer of login/login and login/signup: a verdict, "SUCCESS" or another, and a message. */
public class LoginResponse extends BaseResponse {
  private String verdict;

  public String getVerdict() {
    return verdict;
  }
}
