/*
 * Builds and runs the overflow menu for a feed item. showOverflowMenu collects the item's service
 * options, labels each one through getOptionLabel and adds a final share entry. A tap either
 * shares a link through the host or passes the option to performOption. performOption sends the
 * user to sign-in when isAccountAction says the option needs an account. Otherwise it runs the
 * option through ServiceOptionHandler and turns the response into a snackbar, a removal or
 * completion callback, or an error toast.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.HomeFeedPresenter;
import com.welrabex.videoderbeta.ui.animation.CustomToast;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceResponse;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceResult;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoOptionMenu {

    /**
     * Returns true only when no user is signed in and the identifier contains one of the listed
     * action names. With a signed-in user or a blank identifier it returns false. Matching is by
     * substring, so an identifier containing dislike_video also passes the like_video test.
     */
    public static boolean isAccountAction(Context context, String identifier) {
        if (YtAccountStore.loadAccountInfo(context, true).hasUser()) return false;
        if (!StringUtils.isBlankOrInvalid(identifier)) {

            // videos
            if (identifier.contains("add_to_watch_later"))
                return true;

            if (identifier.contains("remove_from_watch_history"))
                return true;

            if (identifier.contains("remove_from_watch_later"))
                return true;

            if (identifier.contains("dislike_video"))
                return true;

            if (identifier.contains("like_video"))
                return true;

            if (identifier.contains("indifferent_video"))
                return true;

            if (identifier.contains("remove_from_subscriptions"))
                return true;

            // comments
            if (identifier.contains("dislike_comment"))
                return true;

            if (identifier.contains("like_comment"))
                return true;

            if (identifier.contains("indifferent_comment"))
                return true;

            if (identifier.contains("create_comment"))
                return true;

            if (identifier.contains("create_comment_reply"))
                return true;

            if (identifier.contains("update_comment"))
                return true;

            if (identifier.contains("delete_comment"))
                return true;

            return false;
        } else return false;
    }

    /**
     * Type 1 is a plain button and type 2 a toggle whose text follows its toggled state. Other
     * types have neither identifier nor label and end as "Unknown Option".
     */
    public static String getOptionLabel(YTServiceOption option, Context context) {
        final String identifier;
        String label;
        switch (option.getType()) {
            default:
                identifier = null;
                label = null;
                break;

            case 1:
                identifier = option.getButtonServiceOption().getIdentifier();
                label = option.getButtonServiceOption().getText();
                break;

            case 2:
                identifier = option.getToggleButtonServiceOption().getIdentifier();

                label = option.getToggleButtonServiceOption().isToggled() ?
                        option.getToggleButtonServiceOption().getToggledText() :
                        option.getToggleButtonServiceOption().getDefaultText();
                break;
        }

        // The server's label wins; the identifier supplies a local string only when that label is
        // blank. Checks run in order with contains, so an identifier holding dislike_video gets
        // the dislike string, because its test comes before the like_video one.
        if (!StringUtils.isBlankOrInvalid(identifier) && StringUtils.isBlankOrInvalid(label)) {

            if (identifier.contains("add_to_watch_later"))
                return context.getString(R.string.add_to_watch_later);

            if (identifier.contains("remove_from_watch_history"))
                return context.getString(R.string.remove_from_history);

            if (identifier.contains("remove_from_watch_later"))
                return context.getString(R.string.remove_from_list);

            if (identifier.contains("dislike_video"))
                return context.getString(R.string.dislike_video);

            if (identifier.contains("like_video"))
                return context.getString(R.string.like_video);

            if (identifier.contains("remove_from_subscriptions"))
                return context.getString(R.string.remove_from_subscriptions);

            if (identifier.contains("delete_comment")) {
                return context.getString(R.string.delete);
            }
        }
        // Falls back to fixed English text when nothing produced a label.
        return (StringUtils.isBlankOrInvalid(label) ? "Unknown Option" : label);
    }

    /**
     * Item types 0, 1 and 2 read their options from the media, media list and uploader wrappers;
     * any other type gets only the share entry.
     */
    public void showOverflowMenu(View anchor, final SectionItem item, Context context, OptionListener listener) {

        final ListPopupWindow popup = new ListPopupWindow(context);

        List<String> optionLabels = new ArrayList<>();

        final List<YTServiceOption> options;
        switch (item.getType()) {
            case 0:
                options = item.getMediaWrapper().getOptions();
                break;

            case 1:
                options = item.getMediaListWrapper().getOptions();
                break;

            case 2:
                options = item.getUploaderWrapper().getOptions();
                break;

            default:
                options = null;
                break;
        }

        if (options != null && options.size() > 0) {
            for (YTServiceOption option : options) {
                optionLabels.add(getOptionLabel(option, context));
            }
        }
        // Share is always appended last, so its position equals the option count.
        optionLabels.add(context.getString(R.string.share));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.item_quick_download, R.id.text, optionLabels);
        popup.setAdapter(adapter);
        popup.setContentWidth((int) context.getResources().getDimension(R.dimen.download_overflow_popup_width));
        popup.setAnchorView(anchor);
        popup.setInputMethodMode(1);
        popup.setModal(true);

        // A negative offset applies only up to API 15; newer versions use none.
        popup.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                ? -(int) context.getResources().getDimension(R.dimen.download_overflow_popup_offset)
                : 0);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with three options, positions 0 to 2 run options and position 3 shares.
                // With null options, position 0 shares.
                if (position >= (options == null ? 0 : options.size())) {
                    openShareUrl(item, listener.getHost());
                } else {
                    if (options != null) {
                        YTServiceOption option = options.get(position);

                        performOption(option, context, listener);
                    }
                }

                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });


        popup.show();
    }

    /**
     * Builds a link from a fixed base plus the item's URL for types 1, 0 and 2 and hands it to
     * host.shareText. Other types share nothing.
     */
    public void openShareUrl(SectionItem sectionItem, MainView host) {
        final String base = "https://www.app-site.example";
        switch (sectionItem.getType()) {
            case 1:
                MediaList mediaList = sectionItem.getMediaListWrapper().getMediaList();
                host.shareText(base + "/medialist?url=" + mediaList.getUrl());
                break;

            case 0:
                host.shareText(base + "/media?mode=2&url=" + sectionItem.getMediaWrapper().getMedia().getUrl());
                break;

            case 2:
                host.shareText(base + "/uploader?url=" + sectionItem.getUploaderWrapper().getUploader().getUrl());
                break;
        }
    }

    /**
     * Account actions while signed out redirect to the host's sign-in screen instead of running.
     * Otherwise the handler's callbacks are routed: UI work goes through listener.runOnHost,
     * success goes to showOptionFeedback, and failure shows a toast with the error message or a
     * generic error string.
     */
    public void performOption(final YTServiceOption option, final Context context, final OptionListener listener) {
        if (needsAction(option, context)) {
            listener.getHost().openSignIn();
        } else {
            ServiceOptionHandler optionHandler = new ServiceOptionHandler();
            optionHandler.handleOption(context, option, new ServiceOptionHandler.ServiceOptionCallback() {
                @Override
                public void runOnUiThread(Runnable task) {
                    if (listener != null) {
                        listener.runOnHost(task);
                    }
                }

                @Override
                public void onResult(ServiceResponse serviceResponse) {
                    if (serviceResponse.isSuccess()) {
                        showOptionFeedback(context, serviceResponse.getResult(), listener);
                    } else {

                        CustomToast.makeText(
                                context,
                                StringUtils.isBlankOrInvalid(serviceResponse.getError().getMessage()) ?
                                        context.getString(R.string.error)
                                        : serviceResponse.getError().getMessage()
                        ).show();
                    }
                }
            });
        }
    }

    /**
     * Unknown option types give a null identifier, which isAccountAction treats as not needing an
     * account.
     */
    private boolean needsAction(YTServiceOption option, Context context) {
        final String identifier;
        switch (option.getType()) {
            case 1:
                identifier = option.getButtonServiceOption().getIdentifier();
                break;

            case 2:
                identifier = option.getToggleButtonServiceOption().getIdentifier();
                break;

            default:
                identifier = null;
                break;
        }

        return isAccountAction(context, identifier);
    }

    /**
     * Unknown types use an empty identifier, so none of the checks match and only onCompleted
     * runs. Adding to watch later shows a snackbar whose action opens the watch-later list, and
     * removals call onRemoved. A subscription removal also sets HomeFeedPresenter.refreshPending.
     */
    private void showOptionFeedback(Context context, ServiceResult serviceResult, OptionListener listener) {
        YTServiceOption option = serviceResult.getOption();
        final String identifier;
        switch (option.getType()) {
            case 1:
                identifier = option.getButtonServiceOption().getIdentifier();
                break;

            case 2:
                identifier = option.getToggleButtonServiceOption().getIdentifier();
                break;

            default:
                identifier = "";
                break;

        }

        if (identifier.contains("add_to_watch_later")) {
            listener.getHost().showSnackbar(
                    context.getString(R.string.added),
                    0,
                    context.getString(R.string.open_watch_later),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                MediaList mediaList = new MediaList("WL", "https://www.youtube.com/playlist?list=WL");
                                Context context = view.getContext();
                                // Prefers the clicked view's context when it is a MainView and
                                // falls back to the listener's host otherwise.
                                if (context != null && context instanceof MainView) {
                                    ((MainView) context).setVisible(true);
                                    ((MainView) context).showMediaList(mediaList);
                                } else {
                                    listener.getHost().setVisible(true);
                                    listener.getHost().showMediaList(mediaList);
                                }
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
            );
        } else if (identifier.contains("remove_from_watch_history") ||
                identifier.contains("remove_from_watch_later") ||
                identifier.contains("remove_from_subscriptions")
                ) {
            if (listener != null) listener.onRemoved();
        }

        if (identifier.contains("remove_from_subscriptions")) {
            HomeFeedPresenter.refreshPending = true;
        }

        // Runs after every successful result, whatever the identifier.
        if(listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Callbacks the menu needs from its caller: a host for sharing, sign-in and snackbars, a way
     * to run work on the host, and notices for removals and completion.
     */
    public interface OptionListener {
        MainView getHost();
        void runOnHost(Runnable runnable);
        void onRemoved();
        void onCompleted();
    }

    /**
     * All callbacks do nothing, and getHost returns null.
     */
    public static class NoOpOptionListener implements OptionListener {

        @Override
        public MainView getHost() {
            return null;
        }

        @Override
        public void runOnHost(Runnable runnable) {
            // ignore
        }

        @Override
        public void onRemoved() {
            // ignore
        }

        @Override
        public void onCompleted() {
            // ignore
        }
    }
}
