package cn.m4399.operate;

/**
 * The login session's answer for a freshly logged-in user.
 */
public class LoginResult {
    /** What the session holds back until its prompts are done; null when the login goes on at once. */
    public Object sessionModel;
}
