/*
 * Stand-in for the China Mobile one-key login SDK, com.cmic.gen.sdk: the auth page theme and its builder.
 */
package com.cmic.gen.sdk.view;

import android.view.View;

public class a {
    public static class b {
        public b setAuthContentView(View view) {
            return this;
        }

        public a a() {
            return new a();
        }
    }
}
