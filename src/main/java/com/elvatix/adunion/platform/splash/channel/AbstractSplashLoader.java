/*
 * Shared entry for splash channel loaders: loadSplash checks the listener and position, stores the
 * activity, container and position in fields, then fails at once while the position's cooldown
 * runs or else calls the subclass's requestAd, which reads those fields.
 */
package com.elvatix.adunion.platform.splash.channel;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.base.BaseAdLoader;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.error.AdErrorFormatter;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.platform.splash.SplashRequestValidator;
import com.elvatix.adunion.splash.api.SplashAdLoader;

public abstract class AbstractSplashLoader extends BaseAdLoader implements SplashAdLoader {

    protected Activity activity;
    protected ViewGroup container;
    protected AdPosition position;
    /**
     * Subclasses report load, exposure, click and dismiss outcomes through this object rather than
     * the listener; only the cooldown failure goes to the listener directly.
     */
    protected SplashRequestValidator validator = new SplashRequestValidator(true);

    @Override
    public void loadSplash(Activity activity, ViewGroup container, AdPosition adPosition, OnAuSplashAdListener listener) {
        //check listener
        validator.checkListener(listener);
        validator.checkPosition(adPosition);
        position = adPosition;

        this.activity = activity;
        this.container = container;

        if (isCoolingDown(adPosition.coolingTime)) {
            //在冷却时间内，加载失败
            listener.onSplashLoadFailed(AdErrorFormatter.format(adPosition.coolingTime));
            return;
        }

        requestAd();


    }

    protected abstract void requestAd();
}
