/*
 * Operations a floating-ball controller exposes: attaching and detaching, showing pop-up dialogs,
 * the red dot, window listeners and teardown.
 */
package cn.m4399.operate.extension.fab;

interface FabControl {
    void detach();

    void showDialog(PopWindowFactory.FabContent fabContent);

    void showDialogWith(PopWindowFactory.FabContent fabContent,
                        final PopWindowFactory.ClickListener clickListener);

    void setRedDotShown(boolean shown);

    void attach();

    boolean isShowing();

    void destroy();

    void setWindowListener(PopWindowFactory.PopWindowListener popWindowListener);
}
