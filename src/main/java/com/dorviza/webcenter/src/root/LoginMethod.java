/*
 * Groups three enums that label how a session started, how it ended and why a login attempt
 * failed. Each constant carries an English display name and a language key, both set once by its
 * constructor and read through getters. The abstract outer class declares nothing except these
 * enums.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public abstract class LoginMethod {

    public static enum LoginBy implements Serializable {

        /**
         * A constant's language key is not always its name with a prefix added. Here BROWSER maps
         * to LOGINBY_BROWSER, but elsewhere USER maps to LOGOUTBY_BUTTON and ALL_LIC_USED to
         * LOGINFAILBY_NO_LIC. Look keys up through getLangKey instead of building them from
         * name().
         */
        BROWSER("By Browser", "LOGINBY_BROWSER"), SDK("By SDK", "LOGINBY_SDK"), UNKNOWN("Unknown", "LOGINBY_UNKNOWN");

        /**
         * Assigned only in the constructor and never exposed through a setter, so each constant's
         * display name and key stay fixed.
         */
        private String _displayName;

        private String _langKey;

        private LoginBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
    }

    public static enum LogoutBy implements Serializable {

        TIMEOUT("Timeout", "LOGOUTBY_TIMEOUT"), 
        BEFORE_LOGIN("New Login", "LOGOUTBY_BEFORE_LOGIN"),
        USER("User", "LOGOUTBY_BUTTON"),  
        SYSTEM_CRASH("By system failure", "LOGOUTBY_SYSTEM_CRASH"), 
        SYSTEM_SHUTDOWN("By system shutdown", "LOGOUTBY_SYSTEM_SHUTDOWN"), 
        FORCE_ADMIN("By admin", "LOGOUTBY_FORCE_ADMIN"), 
        AUTO_EXPIRE("By session limit", "LOGOUTBY_AUTO_EXPIRE"),
        /**
         * These two constants, unlike the others, keep the LOGOUTBY_ prefix in the constant name
         * itself; the key string happens to match the name.
         */
        LOGOUTBY_USER_NO_LONGER_VALID("By user deactivated/deleted", "LOGOUTBY_USER_NO_LONGER_VALID"),
        LOGOUTBY_USER_BLOCKED("User Blocked", "LOGOUTBY_USER_BLOCKED"),
        UNKNOWN("By system", "LOGOUTBY_UNKNOWN"),
        LOGOUTBY_USER_FORWARD_NO_LONGER_VALID("Forward Link Invalid", "LOGOUTBY_USER_FORWARD_NO_LONGER_VALID");

        private String _displayName;

        private String _langKey;

        private LogoutBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
    }

    public static enum LoginFailBy implements Serializable {

        /**
         * Unlike LoginBy and LogoutBy, UNKNOWN here is the last constant.
         */
        INVALID_CREDENTIALS("Invalid credentials", "LOGINFAILBY_INVALID_CREDENTIALS"), 
        ALL_LIC_USED("No available licenses", "LOGINFAILBY_NO_LIC"),
        MAX_SESSIONS("Max sessions reached", "LOGINFAILBY_MAX_SESSIONS"),
        WC_NOT_LICENSED("WebCenter is not Licensed", "LOGINFAILBY_WC_NOT_LICENSED"),
        USER_NOT_ACTIVE("User is not Active", "LOGINFAILBY_USER_NOT_ACTIVE"),
        USER_UNREGISTERED("Unregistered User", "LOGINFAILBY_UNREGISTERED"),
        UNKNOWN("Unknown", "LOGINFAILBY_UNKNOWN");

        private String _displayName;

        private String _langKey;

        private LoginFailBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }

        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
    }
}
