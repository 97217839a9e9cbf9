package com.dorledex.bookmarklet.network.serializers.requestbody;

/** The body of login/login: a username and password, or a Google ID token. */
public class LoginPojo {
  private String username;
  private String password;
  private String token;

  public LoginPojo(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public LoginPojo(String token) {
    this.token = token;
  }
}
