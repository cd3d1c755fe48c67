/*
 * Hosts one fragment whose class travels in the start intent: Builder puts the class, theme and
 * extras into the intent, and onCreate applies the theme and instantiates the fragment with all
 * extras as its arguments. Back is first offered to the shown AbsFragment, and pages can swap in
 * further fragments with addFragment.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.operate.support.Instantiator;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

/**
 * An activity that hosts one of the SDK's full-screen fragments, named in its start intent.
 */
public class AbsActivity extends FragmentActivity {
    /**
     * Intent extra key holding the fragment Class, stored as a Serializable.
     */
    static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";
    /**
     * Intent extra key for a theme resource id; 0 or absent keeps the manifest theme.
     */
    static final String KEY_THEME = "AbsActivity.KEY_THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_THEME, 0);
        // The theme must be set before super.onCreate and setContentView so the views are built
        // with it.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout("m4399_ope_support_activity"));
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            // Without a fragment the activity would stay empty, so it closes at once.
            if (fragment == null) {
                finish();
                return;
            }
            addFragment(fragment, false);
        }
    }

    @SuppressWarnings("unchecked")
    private static Fragment createFragment(Intent intent) {
        Object type = intent.getSerializableExtra(KEY_FRAGMENT);
        // A missing extra, or one that is not a Class, gives null, which ends the activity.
        if (!(type instanceof Class)) {
            Logger.warn("no fragment to host");
            return null;
        }
        Fragment fragment = Instantiator.newInstance((Class<? extends Fragment>) type);
        if (fragment != null) {
            // The arguments are a copy of every extra, including the fragment and theme keys.
            Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /** Shows the fragment in place of the current one; with addToBack, Back returns to it. */
    public void addFragment(Fragment fragment, boolean addToBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(ResUtils.id("m4399_id_fragment_container"), fragment);
        if (addToBack) {
            ft.addToBackStack(null);
        }
        // Does not throw when the state is already saved, but the change may then be lost on
        // recreation.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_id_fragment_container"));
        // Only an AbsFragment can take Back; any other fragment falls through to the default,
        // which pops the back stack or finishes.
        if (current instanceof AbsFragment && ((AbsFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static Builder with(Activity activity, Class<? extends AbsActivity> activityClass) {
        return new Builder(activity, activityClass);
    }

    public static Builder builder(Activity activity, Class<? extends AbsActivity> activityClass) {
        return with(activity, activityClass);
    }

    /** Builds the start intent: the fragment, its arguments and the theme. */
    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity, Class<? extends AbsActivity> activityClass) {
            this.activity = activity;
            this.intent = new Intent(activity, activityClass);
        }

        public Builder fragment(Class<? extends Fragment> fragmentClass) {
            intent.putExtra(KEY_FRAGMENT, fragmentClass);
            return this;
        }

        /**
         * The bundle's entries are merged into the extras, so they reach the fragment's arguments.
         */
        public Builder arguments(Bundle arguments) {
            if (arguments != null) {
                intent.putExtras(arguments);
            }
            return this;
        }

        public Builder extra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder extra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder extra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public Builder theme(int theme) {
            intent.putExtra(KEY_THEME, theme);
            return this;
        }

        /**
         * Starts from the given activity, so no NEW_TASK flag is needed.
         */
        public void start() {
            activity.startActivity(intent);
        }
    }
}
