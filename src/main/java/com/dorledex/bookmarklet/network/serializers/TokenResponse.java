package com.dorledex.bookmarklet.network.serializers;

/** The answer of login/get_token. */
public class TokenResponse extends BaseResponse {}
