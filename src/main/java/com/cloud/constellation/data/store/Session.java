package com.cloud.constellation.data.store;

/**
 * Entity of the login state store (LoginState); names its preferences file.
 */
public class Session {
}
