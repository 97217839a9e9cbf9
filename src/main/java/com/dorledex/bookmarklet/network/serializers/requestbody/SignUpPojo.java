package com.dorledex.bookmarklet.network.serializers.requestbody;

/** The body of login/signup: a Google ID token, with a chosen username or not, or the form. */
public class SignUpPojo {
  private String token;
  private String username;
  private String password;
  private String email;
  private Boolean changeNotification;
  private Boolean commentNotification;

  public SignUpPojo(String token) {
    this.token = token;
  }

  public SignUpPojo(String token, String username) {
    this.token = token;
    this.username = username;
  }

  public SignUpPojo(String username, String password, String email,
                    boolean changeNotification, boolean commentNotification) {
    this.username = username;
    this.password = password;
    this.email = email;
    this.changeNotification = changeNotification;
    this.commentNotification = commentNotification;
  }
}
