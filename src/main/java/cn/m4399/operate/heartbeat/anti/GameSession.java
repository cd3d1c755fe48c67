package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ResultCallback;

/**
 * The logged-in player's anti-addiction session as the account reaches it: the heartbeat that
 * answers the login and then beats while the player plays.
 */
public interface GameSession {
    void setPending(boolean pending);

    /** A freshly logged-in user: the first beat answers the login. */
    void start(UserModel user, ResultCallback<LoginResult> callback);

    /** Beats now for the user; the answer goes to the callback. */
    void login(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback);

    void sync(UserModel user, boolean useToken, boolean resume, ResultCallback<LoginResult> callback);

    /** Beats again from now on. */
    void refresh();

    void stop();

    void finish();

    /** Stops and forgets the player and token. */
    void reset();

    /** The anti-addiction prompt is closed: the notice held back comes now. */
    void onAntiDialogClosed();

    void release();
}
