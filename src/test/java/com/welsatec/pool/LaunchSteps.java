/*
 * Gets the operate SDK's launch dialogs out of the way for tests. newProcess swaps a new
 * LaunchFlow into AccountManager's private launchFlow field, and take clicks through whichever
 * launch dialog is showing. view resolves an id by name in the dialog's package.
 */
package com.welsatec.pool;

import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.LaunchFlow;

/**
 * The operate SDK's launch steps taken as a player does, for tests whose job lies past them: the
 * game protocol agreed, the startup ad closed.
 */
public final class LaunchSteps {

    /** A new process: no launch step is left queued by an earlier start whose dialog a test left open. */
    public static void newProcess() throws Exception {
        // Must run before the start it prepares: a flow swapped in later would drop steps that the
        // start has already queued.
        Field flow = AccountManager.class.getDeclaredField("launchFlow");
        flow.setAccessible(true);
        flow.set(AccountManager.getInstance(), new LaunchFlow());
    }

    /** Answers each launch step's dialog now showing. */
    public static void take() {
        // Iterates over a copy, because a click can dismiss a dialog or show a new one. A protocol
        // dialog gets its positive button; any other showing dialog gets a click on its close
        // view, which is skipped when there is none.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && view(d, "m4399_ope_protocol_id_atv_content") != null) {
                click(d, "m4399_id_tv_positive");
            } else if (d.isShowing()) {
                click(d, "m4399_ope_special_shaped_iv_close");
            }
        }
    }

    static View view(Dialog d, String id) {
        // Resolves the id by name at run time, in the dialog context's own package.
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    private static void click(Dialog d, String id) {
        View v = view(d, id);
        if (v != null) {
            v.performClick();
        }
    }
}
