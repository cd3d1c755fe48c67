package cn.m4399.operate.extension.fab;

/**
 * Show, hide and dialog operations for the floating ball.
 */
interface FabControl {
    void detach();

    void showDialog(PopWindowFactory.FabContent fabContent);

    void showDialogWith(PopWindowFactory.FabContent fabContent,
                        final PopWindowFactory.ClickListener clickListener);

    void setBallHidden(boolean hide);

    void attach();

    boolean isShowing();

    void destroy();

    void showPanel(PopWindowFactory.PopWindowListener popWindowListener);
}
