package cn.m4399.operate;

/**
 * The SDK's start-up state: the user known to the game (given again in onInitFinished).
 */
public class OperateInitializer {
    private static boolean sLoggedIn;
    private static User sUser = new User();

    public static void setUser(boolean loggedIn, User user) {
        sLoggedIn = loggedIn;
        sUser = user;
    }

    public static void onUserChanged(boolean loggedIn, User user) {
        setUser(loggedIn, user);
    }
}
