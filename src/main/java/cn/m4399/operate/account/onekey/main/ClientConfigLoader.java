/*
 * Fetches and keeps one ClientConfig per loader instance. loadCurrentConfig and loadCachedConfig
 * both answer at once with the held config when it is valid and otherwise call fetchConfig;
 * resetConfig drops it and refetches with the "reset" header set to true. fetchConfig requests the
 * URL from buildConfigUrl, stores only a successful and valid result, reports failures through
 * ErrorReportRequest and answers the callback on every path.
 */
package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.ErrorReportBuilder;
import cn.m4399.operate.ErrorReportRequest;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

class ClientConfigLoader {
    private static final String CONFIG_ACTION = "get_config";
    private static final String CONFIG_PATH = "user/sdk/android/v1.0/oneKey-config.html";
    private String configUrl;
    private ClientConfig clientConfig;

    void loadCurrentConfig(ResultCallback<ClientConfig> callback) {
        if (clientConfig != null && clientConfig.valid()) {
            Logger.trace("****** 1.1.3 Use current client config: %s", clientConfig);
            Logger.info("====== 1.1.3 Use current client config");
            callback.onResult(new AlResult<>(AlResult.CODE_OK, true, "", clientConfig));
            return;
        }
        fetchConfig(callback, false);
    }

    void loadCachedConfig(ResultCallback<ClientConfig> callback) {
        if (clientConfig != null && clientConfig.valid()) {
            Logger.trace("1.1.2 ****** Use cached client config: %s", clientConfig);
            Logger.info("1.1.2 ====== Use cached client config");
            callback.onResult(new AlResult<>(AlResult.CODE_OK, true, "", clientConfig));
            return;
        }
        fetchConfig(callback, false);
    }

    private String buildConfigUrl() {
        // Built once and reused for this loader's lifetime, so a changed client id, package or
        // host override takes effect only in a new loader.
        if (configUrl == null) {
            String clientId = OneKeyContext.getInstance().getClientId();
            String packageName = ApiHostResolver.currentPackageName();
            String apiHost = ApiHostResolver.resolveApiHost();
            configUrl = apiHost + "/" + CONFIG_PATH
                    + "?clientId=" + clientId
                    + "&packageName=" + packageName
                    + "&sign=" + ApiHostResolver.buildSign(clientId, packageName);
        }

        return configUrl;
    }

    void resetConfig() {
        clientConfig = null;
        // The callback only logs, so the refreshed config is seen only through later load calls.
        fetchConfig(new ResultCallback<ClientConfig>() {
            @Override
            public void onResult(AlResult<ClientConfig> result) {
                Logger.trace("****** 6 reset client config: %s", clientConfig);
            }
        }, true);
    }

    private void fetchConfig(final ResultCallback<ClientConfig> callback, boolean reset) {
        NetworkClient2.request()
                .url(buildConfigUrl())
                .header("reset", String.valueOf(reset))
                .execute(ClientConfig.class, new ResultCallback<ClientConfig>() {
                    @Override
                    public void onResult(AlResult<ClientConfig> result) {
                        Logger.trace("****** 1.1.1 Init config callback: %s", result);
                        Logger.debug("====== 1.1.1 Init config callback: %s", result.success());
                        AlResult<ClientConfig> reportable;
                        if (result.success()) {
                            ClientConfig config = result.data();
                            // A successful response without a provider object becomes an error
                            // with code 180 and the config-missing string; it is reported and
                            // returned instead of the raw result, and the held config stays
                            // unchanged.
                            if (!config.valid()) {
                                reportable = new AlResult<>(180,
                                        false, ResUtils.stringId("m4399_login_error_config_miss"));
                                reportResult(reportable);
                                callback.onResult(reportable);
                                return;
                            }

                            clientConfig = config;
                        } else {
                            // Failed results are reported as they came and then passed on
                            // unchanged below.
                            reportable = result;
                            reportResult(reportable);
                        }

                        callback.onResult(result);
                    }
                });
    }

    private void reportResult(AlResult<?> result) {
        ErrorReportRequest.reportErrors(
                new ErrorReportBuilder()
                        .action(CONFIG_ACTION)
                        .result(result)
                        .build()
        );
    }
}
