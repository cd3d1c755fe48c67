/*
 * Keeps the current UserModel for the login flow and broadcasts replacements to Observable
 * listeners. login loads a stored model, rebuilds it from separate "device" preference keys when
 * it has no state, then hands it to AccountActions.loginWithModel. refreshUser and fetchUser query
 * the OAUTH endpoint through NetworkClient2 and replace the shared user field on success, while
 * saveUser and clearUser replace it directly and notify observers. requestOauthInfo exchanges a
 * refresh token for an OauthModel and never touches user. refreshUser and clearUser's callers rely
 * on user having been set by login, fetchUser, saveUser or clearUser first.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.UserStorage;
import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * This class provide use with user manager.
 */
class UserManager extends Observable {

    private static final String OAUTH_URL = "https://m.api.example/openapiv2/oauth.html";
    private static final String REFRESH_URL =
            "https://m.api.example/openapiv2/oauth-getinfobyrefresh.html";

    /**
     * Set to the wall-clock time in milliseconds at the end of saveUser; no other method here
     * writes it.
     */
    long lastUpdateTime;
    UserModel user;

    /**
     * Start to login, try to fill account silent from cache firstly.
     *
     * @param activity The {@link Activity} to start login.
     * @param callback <ol>
     *                 <li>When the login success, the {@link ResultCallback#onResult(AlResult)}
     *                 will be
     *                 {@link AlResult#OK} and the {@link AlResult#data()} will be a {@link
     *                 UserModel}, or not</li>
     *                 </ol>
     */
    void login(final Activity activity, final ResultCallback<UserModel> callback) {
        // user.state is read right after, so load must hand back a non-null model here; whatever
        // model was held before is discarded.
        user = UserStorage.load(UserModel.class);

        // An empty or null state means the stored model holds no session, so the fields are
        // rebuilt from the separate preference keys instead.
        if (TextUtils.isEmpty(user.state)) {
            try {
                // A non-numeric idcard_state or phone_bound makes Integer.parseInt throw. The
                // exception is only printed, the fields read before it stay filled, the rest keep
                // their loaded values, and login still goes on.
                loadUserFromStorage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AccountActions.loginWithModel(activity, user, 1, callback);
    }

    public void refreshUser(final ResultCallback<UserModel> callback) {
        // An invalid held model fails at once with AlResult.BAD and sends no request.
        if (!user.isValid()) {
            callback.onResult(new AlResult<UserModel>(AlResult.BAD));
            return;
        }

        AccountManager accountManager = AccountManager.getInstance();
        // Unlike requestUserInfo, this request adds refresh set to "1" and the stored login type
        // as source, which defaults to "demo".
        NetworkClient2.create().url(OAUTH_URL).param("refresh", "1").param("device", accountManager
                .getDevice()).param("state", accountManager.getUser().state).param("source", PrefsStore
                .getString("key_login_type", "demo")).execute(UserModel.class, new
                ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                // On failure the held model is kept. On success the new model replaces it and is
                // persisted before the caller hears the result, but observers are not notified.
                if (result.success()) {
                    user = result.data();
                    UserStorage.save(user);
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Missing keys give empty strings, false, 0 for idCardState and -1 for phoneBound; avatar and
     * greeting are always reset to empty because no key is read for them.
     */
    private void loadUserFromStorage() {
        PrefsStore pref = PrefsStore.openNamed("device");
        user.state = pref.readString("state", "");
        user.code = pref.readString("code", "");
        user.name = pref.readString("USER_NAME", "");
        user.nick = pref.readString("NICK", "");
        user.uid = pref.readString("UID", "");
        user.phone = pref.readString("bindedphone", "");
        user.server = pref.readString("SERVER_SERIAL", "");

        user.avatar = "";
        user.accessToken = pref.readString("access_token", "");

        user.accountType = pref.readString("account_type", "");
        user.greeting = "";
        user.idChecked = Boolean.parseBoolean(pref.readString("id_checked", "false"));
        user.idCheckedReal = Boolean.parseBoolean(pref.readString("id_checked_real", "false"));
        user.idCardState = Integer.parseInt(pref.readString("idcard_state", "0"));
        user.phoneBound = Integer.parseInt(pref.readString("phone_bound", "-1"));
        user.idCardEditable = Boolean.parseBoolean(pref.readString("idcard_editable", "false"));
    }

    public void fetchUser(String state, String uid, final ResultCallback<UserModel> callback) {
        // A valid held model whose state and uid both equal the arguments is returned with OK and
        // no request. Any mismatch, for example the same uid with a different state, goes to the
        // network.
        if (user != null && user.isValid() && TextUtils.equals(state, user.state) && TextUtils
                .equals(uid, user.uid)) {
            callback.onResult(new AlResult<UserModel>(AlResult.OK, user));
            return;
        }

        // The held model is replaced before the request, so a failed request leaves one carrying
        // only uid and state.
        user = new UserModel();
        user.uid = uid;
        user.state = state;

        requestUserInfo(new ResultCallback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> result) {
                if (result.success()) {
                    // Success replaces the model but, unlike refreshUser and saveUser, neither
                    // persists it nor notifies observers.
                    user = result.data();
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * 将用户登录状态设置为注销状态
     */
    void clearUser() {
        // Guards a call made before any model has been set.
        if (null != user) {
            user.clear();
        }

        // Create new user object, but must be an invalid user.
        user = new UserModel();
        // Observable skips notifyObservers unless setChanged ran first; observers receive the new
        // empty model as the argument.
        setChanged();
        notifyObservers(user);
    }

    private void requestUserInfo(ResultCallback<UserModel> callback) {
        AccountManager accountManager = AccountManager.getInstance();
        // Sends only device and state, without the refresh and source parameters that refreshUser
        // adds.
        NetworkClient2 client = NetworkClient2.create().url(OAUTH_URL).param("device", accountManager.getDevice())
                .param("state", accountManager.getUser().state);
        client.execute(UserModel.class, callback);
    }

    void saveUser(UserModel otherUser) {
        user = otherUser;
        UserStorage.save(otherUser);

        // Same setChanged-then-notify order as clearUser; observers get the model after it has
        // been persisted.
        setChanged();
        notifyObservers(otherUser);

        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 使用 refresh token 请求 OAUTH 2.0.
     */
    void requestOauthInfo(String token, String channel, ResultCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", token);
        // The device value is looked up per channel through getDeviceFor instead of getDevice.
        params.put("device", AccountManager.getInstance().getDeviceFor(channel));
        params.put("source", PrefsStore.getString("key_login_type", "demo"));
        NetworkClient2.create().url(REFRESH_URL).params(params).execute(OauthModel.class, callback);
    }
}
