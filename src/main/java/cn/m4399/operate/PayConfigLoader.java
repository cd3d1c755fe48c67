/*
 * Loads the pay configuration in two requests made in order: the config first, then the channel
 * list, which is merged into it. Both requests carry the same device, login state and game key
 * parameters. The config field is set only when both requests succeed. A failure at either step
 * keeps the previous value and passes that step's failure to the caller.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * Loads the pay config, then its channel list; the config is kept once both have come.
 */
public class PayConfigLoader {
    private static final String CONFIG_URL = "https://m.payapi.example/openapiv2/pay-config.html";
    private static final String CHANNELS_URL = "https://m.payapi.example/openapiv2/pay-channels.html";

    public PayConfig config;

    private NetworkClient2 request(String url) {
        AccountManager am = AccountManager.getInstance();
        return NetworkClient2.create().url(url)
                .param("device", am.getDevice())
                .param("state", am.getUser().state)
                .param("game_key", OperateCenter.getInstance().getConfig() == null ? ""
                        : OperateCenter.getInstance().getConfig().getGameKey());
    }

    public void fetch(final ResultCallback<PayConfig> callback) {
        request(CONFIG_URL).execute(PayConfig.class, new ResultCallback<PayConfig>() {
            @Override
            public void onResult(final AlResult<PayConfig> result) {
                // The channel request is made only after the config request has succeeded.
                if (!result.success()) {
                    callback.onResult(result);
                    return;
                }
                request(CHANNELS_URL).execute(PayChannelResponse.class, new ResultCallback<PayChannelResponse>() {
                    @Override
                    public void onResult(AlResult<PayChannelResponse> channels) {
                        if (channels.success()) {
                            // Channels are applied before the config is stored, so readers of
                            // config never see it without its channel list.
                            result.data().applyChannelResponse(channels.data());
                            config = result.data();
                            callback.onResult(result);
                        } else {
                            // The caller gets a result built from the channel failure with null
                            // data, even though the config itself loaded.
                            callback.onResult(new AlResult<PayConfig>(channels, null));
                        }
                    }
                });
            }
        });
    }
}
