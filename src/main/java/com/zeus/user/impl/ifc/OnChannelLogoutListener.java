/*
 * Told when the channel has finished logging the user out.
 */
package com.zeus.user.impl.ifc;

public interface OnChannelLogoutListener {
    void onLogoutSuccess();
}
