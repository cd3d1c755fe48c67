/*
 * Valid only while the answer succeeded and its expiry time still lies ahead.
 */
package cn.m4399.operate;

/** The China Telecom pre-login: masked number and access code, good until it expires. */
class AuthData extends AuthResult {
    boolean isValid() {
        return isSuccess() && System.currentTimeMillis() < expiresAt;
    }
}
