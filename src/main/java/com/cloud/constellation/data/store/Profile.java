package com.cloud.constellation.data.store;

/**
 * Entity of the user profile store (UserInfo); names its preferences file.
 */
public class Profile {
}
