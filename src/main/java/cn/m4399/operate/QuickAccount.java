/*
 * Describes an account offered for quick login: its avatar, its name and a login action.
 */
package cn.m4399.operate;

public interface QuickAccount {
    String getAvatarUrl();

    String getName();

    void login();
}
