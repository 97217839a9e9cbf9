package com.dorledex.bookmarklet.network.serializers;

/** The answer of login/login and login/signup for a Google ID token. */
public class GoogleSigInResponse extends LoginResponse {}
