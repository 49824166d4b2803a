/*
 * Shows the account header row: name, subtitle and an avatar loaded through a SimpleDraweeView,
 * plus sign-out and switch-account buttons. Taps on those two buttons go to an
 * AccountActionListener, which may be null. Blank or invalid text and image values hide their
 * views instead of leaving empty space.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.AccountInfo;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;

import minelio.norderia.com.internal.AppUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView title;
    private TextView subTitle;
    private SimpleDraweeView image;

    private AccountActionListener listener;

    public AccountViewHolder(View itemView, ThemeSettings themeSettings,
                             AccountActionListener listener) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);

        // The holder handles both buttons and tells them apart by view id in onClick; the row
        // itself gets no click listener.
        itemView.findViewById(R.id.sign_out).setOnClickListener(this);
        itemView.findViewById(R.id.switch_account).setOnClickListener(this);

        this.listener = listener;

        // The placeholder color is resolved from a theme attribute of the row's Context and shows
        // until the avatar image is set.
        ColorDrawable placeHolderImage = new ColorDrawable(
                ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3));
        image.getHierarchy().setPlaceholderImage(placeHolderImage);

        applySettings(themeSettings);
    }

    /**
     * Visibility is set in both branches because RecyclerView reuses holders, so a view hidden by
     * an earlier bind must be shown again.
     */
    public void bind(AccountInfo accountInfo) {
        setTextOrHide(title, accountInfo.getTitle());
        setTextOrHide(subTitle, accountInfo.getSubtitle());

        // A blank or invalid URL hides the avatar entirely rather than leaving the placeholder
        // visible.
        if (!AppUtils.StringUtils.isBlankOrInvalid(accountInfo.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(accountInfo.getImageUrl());
        } else {
            image.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(TextView textView, String text) {
        // Text is set even when the view is then hidden, so a value from an earlier bind never
        // remains.
        textView.setText(text);
        textView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(text) ? View.GONE :
                View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids other than the two buttons are ignored.
        switch (id) {
            case R.id.sign_out:
                if (listener != null) {
                    listener.onSignOut();
                }
                break;

            case R.id.switch_account:
                if (listener != null) {
                    listener.onSwitchAccount();
                }
                break;
        }
    }

    private void applySettings(ThemeSettings themeSettings) {
    }

    /**
     * Callbacks for the header's two buttons; each fires once per tap and only if a listener was
     * given.
     */
    public interface AccountActionListener {
        void onSignOut();

        void onSwitchAccount();

    }
}
