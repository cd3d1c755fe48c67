/*
 * Builds a dialog from an Options object: the constructor picks the theme and cancel behaviour,
 * and onCreate inflates the frame and optional content layout, fills title and message, inflates a
 * stub for each labelled button, sizes the window and then runs the subclass hooks. The Options
 * instance is kept by reference and is the single store of texts, so setTitle writes back into it.
 * Subclasses add behaviour by overriding one hook step and use the id-based view helpers, which
 * quietly skip ids missing from the layout.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

/**
 * The base of the SDK's dialogs: a frame with a title, the content layout given by the options,
 * a message and up to two buttons (shown when they have a label). Subclasses set up their views
 * in the hooks, which run when the dialog is first shown.
 */
public abstract class AbsDialog extends Dialog {
    /**
     * Kept by reference; changes made here, such as by setTitle, show in any other holder of the
     * same Options.
     */
    protected final Options<?> mOptions;
    /**
     * Set once the frame exists; until then setTitle can only store the title.
     */
    private boolean mCreated;

    public AbsDialog(Activity activity, Options<?> options) {
        // A theme of 0 falls back to the SDK dialog style.
        super(activity, options.theme != 0 ? options.theme : ResUtils.style("m4399.Operate.Theme.Dialog"));
        this.mOptions = options;
        setOwnerActivity(activity);
        // With cancelable false, Back and taps outside leave the dialog open.
        setCancelable(options.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout("m4399_ope_support_dialog_frame"));
        // A layout of 0 leaves the content area empty, for dialogs that show only a message.
        if (mOptions.layout != 0) {
            ViewGroup content = (ViewGroup) findViewById(ResUtils.id("m4399_id_fl_dialog_content"));
            // Attached to the content container at once, so subclasses find its views through
            // findViewById.
            LayoutInflater.from(getContext()).inflate(mOptions.layout, content, true);
        }
        setViewText(ResUtils.id("m4399_id_tv_dialog_title"), mOptions.title);
        // Empty or null texts hide their views with GONE, so they take no space.
        setViewVisible(ResUtils.id("m4399_id_tv_dialog_title"), !TextUtils.isEmpty(mOptions.title));
        setViewText(ResUtils.id("m4399_id_tv_dialog_message"), mOptions.message);
        setViewVisible(ResUtils.id("m4399_id_tv_dialog_message"), !TextUtils.isEmpty(mOptions.message));
        bindButtons();
        applyWindow();
        // Set before the hooks so a hook that calls setTitle updates the view at once.
        mCreated = true;

        // Buttons first: a view's state may relabel them.
        initButtons();
        // Hook order is buttons, then the view chain, then initData; onCreate runs on first show,
        // so each runs once per dialog.
        initView();
        initData();
    }

    /** The title shown at the top of the frame. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mOptions.title = title;
        // Before onCreate the title only lands in the options and is shown when the frame is
        // built.
        if (mCreated) {
            setViewText(ResUtils.id("m4399_id_tv_dialog_title"), title);
            setViewVisible(ResUtils.id("m4399_id_tv_dialog_title"), !TextUtils.isEmpty(title));
        }
    }

    private void bindButtons() {
        boolean hasNegative = !TextUtils.isEmpty(mOptions.negativeText);
        boolean hasPositive = !TextUtils.isEmpty(mOptions.positiveText);
        if (hasNegative) {
            inflateStub(ResUtils.id("m4399_id_stub_negative_container"));
            bindButton(ResUtils.id("m4399_id_tv_negative"), mOptions.negativeText,
                    mOptions.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        }
        // The divider goes in only when both buttons are there, between them.
        if (hasNegative && hasPositive) {
            inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));
        }
        if (hasPositive) {
            inflateStub(ResUtils.id("m4399_id_stub_positive_container"));
            bindButton(ResUtils.id("m4399_id_tv_positive"), mOptions.positiveText,
                    mOptions.positiveListener, DialogInterface.BUTTON_POSITIVE);
        }
        // With no labelled button the whole button row is GONE.
        setViewVisible(ResUtils.id("m4399_id_ll_dialog_buttons"), hasNegative || hasPositive);
    }

    /** A button calls its listener, which decides whether to close; without one it closes. */
    private void bindButton(int id, CharSequence text, final OnClickListener listener, final int which) {
        setViewText(id, text);
        bindClick(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; the dialog
                // stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(AbsDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    private void applyWindow() {
        Window window = getWindow();
        // getWindow can be null; then no size or animation is applied.
        if (window == null) {
            return;
        }
        // Width 0 keeps the theme's width; whenever a width is set, the height is WRAP_CONTENT.
        if (mOptions.width != 0) {
            window.setLayout(resolveSize(mOptions.width), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Any value from 0 up is passed as the window animation style.
        if (mOptions.animation >= 0) {
            window.setWindowAnimations(mOptions.animation);
        }
    }

    /** A width is either a dimension resource or a size in pixels (or MATCH_PARENT/WRAP_CONTENT). */
    private int resolveSize(int size) {
        // Resource ids are positive with a nonzero top byte: 600 >>> 24 is 0, so 600 is taken as
        // pixels, and MATCH_PARENT (-1) fails size > 0 and is passed through unchanged, while a
        // dimension id is resolved to pixels.
        if ((size >>> 24) != 0 && size > 0) {
            return getContext().getResources().getDimensionPixelSize(size);
        }
        return size;
    }

    // Hooks, run in onCreate. The names are steps of one chain: a subclass overrides the one its
    // code uses (and calls super to keep what its base class does).
    protected void initView() {
        initViews();
    }

    protected void initViews() {
        setupViews();
    }

    protected void setupViews() {
        onInitView();
    }

    protected void onInitView() {
        initContent();
    }

    protected void initContent() {
    }

    /**
     * Chain: initButtons calls setupButtons, which does nothing by default.
     */
    protected void initButtons() {
        setupButtons();
    }

    protected void setupButtons() {
    }

    /**
     * Last hook; runs after all view setup.
     */
    protected void initData() {
    }

    // View helpers
    public View inflateStub(int id) {
        // A stub is replaced by its inflated layout; an id that is not a stub returns the view
        // found, or null.
        View view = findViewById(id);
        if (view instanceof ViewStub) {
            return ((ViewStub) view).inflate();
        }
        return view;
    }

    public void setViewText(int id, CharSequence text) {
        View view = findViewById(id);
        // Ids that are missing or not TextViews are ignored.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setText(int id, CharSequence text) {
        setViewText(id, text);
    }

    public void setLabel(int id, CharSequence text) {
        setViewText(id, text);
    }

    /**
     * The int is a string resource id, not a view id.
     */
    public void setViewText(int id, int textId) {
        setViewText(id, ResUtils.getString(textId));
    }

    public void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            // GONE, not INVISIBLE, so a hidden view frees its space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisible(int id, boolean visible) {
        setViewVisible(id, visible);
    }

    public void bindClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        // Missing ids are skipped; a later call replaces the listener.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        bindClick(id, listener);
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        bindClick(id, listener);
    }

    public void setOnClick(int id, View.OnClickListener listener) {
        bindClick(id, listener);
    }

    public void bindClickListener(int id, View.OnClickListener listener) {
        bindClick(id, listener);
    }

    public void setViewClick(int id, View.OnClickListener listener) {
        bindClick(id, listener);
    }

    /**
     * What a dialog is built from. Builder, DialogBuilder and Options are names for it; the int
     * forms of texts are string resources.
     */
    @SuppressWarnings("unchecked")
    public static class Options<T extends Options<T>> {
        /**
         * Content layout resource, 0 for none.
         */
        int layout;
        /**
         * Window width: 0 for the theme's, a size in pixels, MATCH_PARENT or WRAP_CONTENT, or a
         * dimension resource.
         */
        int width;
        int theme;
        /**
         * -1 leaves the theme's window animations.
         */
        int animation = -1;
        /**
         * Passed to Dialog.setCancelable.
         */
        boolean cancelable = true;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        OnClickListener positiveListener;
        OnClickListener negativeListener;

        private static CharSequence text(int id) {
            // 0 maps to null, so an unset id hides the title, message or button instead of failing
            // a lookup.
            return id == 0 ? null : ResUtils.getString(id);
        }

        public T layout(int layoutId) {
            this.layout = layoutId;
            return (T) this;
        }

        public T setLayout(int layoutId) {
            return layout(layoutId);
        }

        public T content(int layoutId) {
            return layout(layoutId);
        }

        public T contentLayout(int layoutId) {
            return layout(layoutId);
        }

        public T width(int width) {
            this.width = width;
            return (T) this;
        }

        public T setWidth(int width) {
            return width(width);
        }

        public T theme(int theme) {
            this.theme = theme;
            return (T) this;
        }

        public T setTheme(int theme) {
            return theme(theme);
        }

        public T animation(int style) {
            this.animation = style;
            return (T) this;
        }

        public T cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (T) this;
        }

        public T setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        /** A dialog the user may skip closes on Back. */
        public T skippable(boolean skippable) {
            return cancelable(skippable);
        }

        /** A full-screen dialog is as wide as the screen (the page dialogs fill its height). */
        public T fullScreen(boolean fullScreen) {
            // false keeps any width set earlier instead of resetting it.
            return fullScreen ? width(ViewGroup.LayoutParams.MATCH_PARENT) : (T) this;
        }

        public T title(CharSequence title) {
            this.title = title;
            return (T) this;
        }

        public T title(int titleId) {
            return title(text(titleId));
        }

        public T titleRes(int titleId) {
            return title(titleId);
        }

        public T setTitle(CharSequence title) {
            return title(title);
        }

        public T message(CharSequence message) {
            this.message = message;
            return (T) this;
        }

        public T message(int messageId) {
            return message(text(messageId));
        }

        public T setMessage(CharSequence message) {
            return message(message);
        }

        /**
         * An empty or null label leaves the button out; a null listener makes it just close.
         */
        public T positive(CharSequence text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return (T) this;
        }

        public T positive(int textId, OnClickListener listener) {
            return positive(text(textId), listener);
        }

        public T positiveButton(CharSequence text, OnClickListener listener) {
            return positive(text, listener);
        }

        public T positiveButton(int textId, OnClickListener listener) {
            return positive(textId, listener);
        }

        public T setPositive(CharSequence text, OnClickListener listener) {
            return positive(text, listener);
        }

        public T setPositive(int textId, OnClickListener listener) {
            return positive(textId, listener);
        }

        public T primaryButton(CharSequence text, OnClickListener listener) {
            return positive(text, listener);
        }

        public T negative(CharSequence text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return (T) this;
        }

        public T negative(int textId, OnClickListener listener) {
            return negative(text(textId), listener);
        }

        public T negativeButton(CharSequence text, OnClickListener listener) {
            return negative(text, listener);
        }

        public T negativeButton(int textId, OnClickListener listener) {
            return negative(textId, listener);
        }

        public T negativeRes(CharSequence text, OnClickListener listener) {
            return negative(text, listener);
        }

        public T secondaryButton(CharSequence text, OnClickListener listener) {
            return negative(text, listener);
        }
    }

    /**
     * Concrete options class that fixes T, so chains return Builder.
     */
    public static class Builder extends Options<Builder> {
    }

    public static class DialogBuilder extends Options<DialogBuilder> {
    }
}
