/*
 * A dialog that lets the user pick one of several quick-login accounts. The title and account list
 * are fixed in the constructor. onCreate shows the account count in a tip and fills a ListView
 * whose rows AccountItemHolder binds with a round avatar, marking the first row as latest. Tapping
 * a row's login view logs that account in and dismisses. The close view cancels the dialog, so a
 * cancel listener, such as the one QuickLoginFlow sets, can report it.
 */
package cn.m4399.operate.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ItemViewBinder;
import cn.m4399.operate.ListAdapter;
import cn.m4399.operate.QuickAccount;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.ImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

/**
 * Internal choice dialog in QuickLogin
 */
@SuppressWarnings("WeakerAccess")
class QuickAuthDialog extends AlertDialog {

    private final String title;
    private final List<QuickAccount> accounts;

    /**
     * The list is held by reference and read again at click time, so a row logs in whatever
     * account sits at its position when tapped.
     */
    public QuickAuthDialog(Context context, String title, List<QuickAccount> accounts) {
        super(context, ResUtils.getStyle("m4399.Theme.Dialog.Base"));

        this.title = title;
        this.accounts = accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(ResUtils.getLayout("m4399_ope_quick_auth"));

        TextView tiltle = (TextView) findViewById(ResUtils.getId("m4399_ope_id_tv_title"));
        tiltle.setText(title);

        TextView tvContent = (TextView) findViewById(ResUtils.getId("m4399_ope_id_tv_content"));
        // The tip has one format argument, the account count; three accounts format it with 3.
        tvContent.setText(ResUtils.format(ResUtils.getString("m4399_ope_account_quick_auth_choice_tip"),
                new Object[]{accounts.size()}));

        ListView list = ((ListView) findViewById(ResUtils.getId("m4399_ope_id_lv")));

        LinearLayout footView = new LinearLayout(getContext());
        // An empty footer with 20dp bottom padding leaves space under the last row. It is added
        // before setAdapter, which ListView before API 19 requires.
        footView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F,
                getContext().getResources().getDisplayMetrics()));
        list.addFooterView(footView);
        list.setAdapter(new ListAdapter<QuickAccount>(
                list, accounts, AccountItemHolder.class, ResUtils.getLayout("m4399_ope_quick_auth_item")
        ) {
            @Override
            public View getView(final int position, View itemView, ViewGroup parent) {
                // super inflates or recycles the row and binds it through AccountItemHolder. The
                // click listener is set again on each call, so a recycled row uses its new
                // position.
                itemView = super.getView(position, itemView, parent);

                itemView.findViewById(ResUtils.getId("m4399_ope_id_tv_login"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                accounts.get(position).login();
                                // dismiss rather than cancel, so the cancel listener does not fire
                                // after a choice is made.
                                dismiss();
                            }
                        });
                return itemView;
            }
        });
        findViewById(ResUtils.getId("m4399_ope_id_iv_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
    }

    private static class AccountItemHolder extends ItemViewBinder<QuickAccount> {
        private NetworkImageView avatarView;
        private TextView titleView;
        private TextView latestLabelView;

        @Override
        protected void bindView(View view) {
            avatarView = (NetworkImageView) view.findViewById(ResUtils.getId("m4399_ope_id_img_avatar"));
            titleView = (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_tv_title"));
            latestLabelView = (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_tv_latest_label"));
        }

        @Override
        protected void bindData(int position, QuickAccount item) {
            // The default avatar drawable is used both while loading and on error; the transform
            // swaps each downloaded bitmap for a rounded copy.
            ImageLoader.create(3).url(item.getAvatarUrl())
                    .header("referer", "vendor")
                    .placeholder(ResUtils.getDrawable("m4399_ope_avatar_default"))
                    .error(ResUtils.getDrawable("m4399_ope_avatar_default"))
                    .transforms(new ImageLoader.ImageTransform[]{new ImageLoader.ImageTransform() {
                        @Override
                        public Drawable transform(BitmapDrawable d) {
                            Bitmap raw = d.getBitmap();
                            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory
                                    .create(ResUtils.getResources(), raw);
                            // The radius is the full width and is clamped when drawn, so a 96 px
                            // square bitmap with radius 96 comes out as a circle.
                            round.setCornerRadius(raw.getWidth());
                            round.setAntiAlias(true);
                            round.setDither(true);
                            return round;
                        }
                    }})
                    .into(avatarView);

            titleView.setText(item.getName());
            // Only position 0 shows the latest label; INVISIBLE keeps its space so the rows stay
            // aligned.
            latestLabelView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
