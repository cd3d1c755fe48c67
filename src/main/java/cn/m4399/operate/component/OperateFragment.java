package cn.m4399.operate.component;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.AbsFragment;

/**
 * Base for fragments needing the account singleton and current user. Both getters are final, so
 * subclasses always use AccountManager.
 */
public abstract class OperateFragment extends AbsFragment {

  protected final AccountManager getProvider() {
    return AccountManager.getInstance();
  }

  protected final UserModel getUserModel() {
    return getProvider().getUser();
  }

  /** Runs when the page is created; false ends it before its layout is built. */
  protected boolean onPrepare() {
    return true;
  }

  /** Fills the page once its views exist. */
  protected void loadStatus() {
    super.initView();
  }

  @Override
  protected boolean initArguments() {
    return onPrepare();
  }

  @Override
  protected void initView() {
    loadStatus();
  }
}
