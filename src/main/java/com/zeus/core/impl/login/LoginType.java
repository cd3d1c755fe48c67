/*
 * PhoneLoginRequest tags phone logins PHONE and guest logins AUTO.
 */
package com.zeus.core.impl.login;

/**
 * How the current user logged in: phone number, a third party (WeChat), or as a guest (auto auth).
 */
public enum LoginType {
    PHONE, THIRD, AUTO
}
