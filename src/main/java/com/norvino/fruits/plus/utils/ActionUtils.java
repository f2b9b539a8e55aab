/*
 * Turns an Action into its effect. That effect can be a node, screen, favourites, tag or CSV-row
 * view, a dialog, a new activity, a system intent, a clipboard copy, sound, speech or a settings
 * change. consumeAction and consumeInActivity gather the context that dispatch needs: the current
 * activity, its action queue and its fragment listener. dispatch records the action in the queue,
 * tracks an analytics event for most types and then switches on the type. Branches that build a
 * fragment do not attach it themselves; they hand it to FragmentListener.onFragmentReady.
 * openScreen, openNodeView and openQuiz start a separate activity from the current one.
 */
package com.norvino.fruits.plus.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.BaseMainActivity;
import com.norvino.fruits.plus.NodeViewActivity;
import com.norvino.fruits.plus.QuizNodeViewActivity;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.ScreenActivity;
import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.BlankFragment;
import com.norvino.fruits.plus.fragments.CsvRowSource;
import com.norvino.fruits.plus.fragments.FragmentFactory;
import com.norvino.fruits.plus.fragments.ItemContainerProvider;
import com.norvino.fruits.plus.fragments.NodeItemSource;
import com.norvino.fruits.plus.fragments.csv.CsvRow;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Language;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.models.NodeItemClick;
import com.norvino.fruits.plus.models.Screen;

import de.mateware.snacky.Snacky;

import java.util.Queue;

public class ActionUtils {

    /**
     * Implemented by an activity that keeps the dispatched actions; consumeAction and
     * consumeInActivity use it to find the queue that dispatch appends to.
     */
    public interface QueueProvider {
        Queue<Action> getQueue();
    }

    /**
     * Receives the fragments that dispatch builds for showing in place; the current activity
     * serves as the listener when it implements this interface.
     */
    public interface FragmentListener {
        void onFragmentReady(BasicFragment fragment);
    }

    /**
     * Dispatches with no activity, queue or fragment listener, so the action is recorded in no
     * queue. The NODE_VIEW branch uses this for its location-based action, which works from
     * BasicFragment.getCurrent instead of these arguments.
     */
    public static boolean consume(Action action) {
        return dispatch(action, null, null, null);
    }

    /**
     * With inActivity false this is the same as consume. Otherwise the current activity is taken
     * from the application and used as listener and queue source only where it implements those
     * interfaces. Any exception from this lookup or from dispatch is logged and reported as false.
     */
    public static boolean consumeAction(Action action, boolean inActivity) {
        if (!inActivity) {
            return consume(action);
        }

        try {
            Activity activity = AppQurApplication.getCurrentActivity();
            FragmentListener fragmentListener = (activity instanceof FragmentListener) ? (FragmentListener) activity : null;
            QueueProvider queueProvider = (activity instanceof QueueProvider) ? (QueueProvider) activity : null;
            Queue<Action> queue = null != queueProvider ? queueProvider.getQueue() : null;

            return dispatch(action, activity, queue, fragmentListener);
        } catch (Exception e) {
            Logger.e(e, "ActionUtils.consume(action=" + action + ")");
        }
        return false;
    }

    /**
     * Keeps any activity, queue or listener the caller passes and fills in only the missing ones
     * from the current activity. With inActivity false, the arguments go to dispatch unchanged and
     * exceptions are not caught here.
     */
    public static boolean consumeInActivity(Action action, Activity activity, Queue<Action> queue, FragmentListener fragmentListener, boolean inActivity) {
        if (!inActivity) {
            return dispatch(action, activity, queue, fragmentListener);
        }

        try {
            if (activity == null) {
                activity = AppQurApplication.getCurrentActivity();
            }
            if (fragmentListener == null && activity instanceof FragmentListener) {
                fragmentListener = (FragmentListener) activity;
            }
            if (queue == null) {
                // The queue comes from the activity resolved above, which may be the caller's
                // activity rather than the current one.
                QueueProvider queueProvider = (activity instanceof QueueProvider) ? (QueueProvider) activity : null;
                queue = null != queueProvider ? queueProvider.getQueue() : null;
            }

            return dispatch(action, activity, queue, fragmentListener);
        } catch (Exception e) {
            Logger.e(e, "ActionUtils.consume(action=" + action + ")");
        }
        return false;
    }

    /**
     * The result tells callers whether the action was handled. Most cases return true once their
     * effect is started; some missing-target or failing cases, and types with no case, return
     * false. The action is queued before anything else, so a failing action is still recorded.
     */
    public static boolean dispatch(final Action action, Activity activity, Queue<Action> queue, FragmentListener fragmentListener) {
        if (null != queue) {
            queue.add(action);
        }
        final Action.Type type = action.valueOf();

        // NODE_VIEW and SCREEN_VIEW skip this generic event; NODE_VIEW tracks its own event with
        // the node caption below.
        if (type != Action.Type.NODE_VIEW && type != Action.Type.SCREEN_VIEW) {
            AnalyticsTracker.trackEvent("Action", type.name(), action.getArgument());
        }

        switch (type) {
            case NODE_VIEW: {
                // Opening in a new activity returns before the node lookup, the selection and the
                // Node View event.
                if (action.isOpenNewActivity()) {
                    openNodeView(action.getArgument());
                    return true;
                }

                NodeItem node = App.get().node(action.getArgument());
                // A missing node is tracked with an empty label instead of failing here.
                AnalyticsTracker.trackEvent("Action", "Node View", (null == node) ? "" : node.pureCaption());

                NodeItem.selected(node);
                // A node whose click is location-based is first offered to the location-based
                // branch through consume. Normal display goes on only if that returns false.
                if (node != null && node.getNodeItemClick() != null && node.getNodeItemClick().isLocationBasedNode()) {
                    if (consume(Action.nodeItemLocationBased(node))) {
                        return true;
                    }
                }

                // Any open dialog is closed first, whether the node then appears in a new dialog
                // or as a fragment.
                DialogHelper.dismissDialog();
                if (node != null && node.isShowInDialog()) {
                    // With no current activity the dialog cannot be shown, so the node falls
                    // through to a fragment.
                    if (AppQurApplication.getCurrentActivity() != null) {
                        return DialogHelper.showNodeDialog(node);
                    }
                }
                fragmentListener.onFragmentReady(FragmentFactory.createNodeFragment(node));
                return true;
            }
            // Embeds the node's fragment, with no margins or title, in a container of the current
            // fragment chosen by the click's view location and height. It gives false if the
            // current fragment is not an ItemContainerProvider or if any step throws, including on
            // a missing node.
            case NODE_VIEW_LOCATION_BASED:
                try {
                    NodeItem nodeItem = App.get().node(action.getArgument());
                    NodeItem.selected(nodeItem);
                    NodeItemClick nodeItemClick = nodeItem.getNodeItemClick();

                    BasicFragment currentFragment = BasicFragment.getCurrent();
                    if (null != currentFragment && currentFragment instanceof ItemContainerProvider) {
                        ViewGroup container = ((ItemContainerProvider) currentFragment).getContainer(
                                nodeItemClick.getViewLocation(), nodeItemClick.getViewLocationHeight());
                        BasicFragment fragment = FragmentFactory.createNodeFragment(nodeItem);
                        fragment.setNoMargins(true);
                        fragment.setTitleHidden(true);

                        // replace removes whatever fragment already sits in that container.
                        currentFragment.getChildFragmentManager().beginTransaction()
                                .replace(container.getId(), fragment, fragment.getFragmentTag()).commit();
                        return true;
                    }
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
                return false;
            // Order matters here. A dialog screen wins over a new-activity request, and the
            // new-activity flag on either the action or the screen opens ScreenActivity. Only
            // otherwise is the screen shown as a fragment. An unknown id returns false after the
            // dialog is dismissed.
            case SCREEN_VIEW:
                DialogHelper.dismissDialog();
                Screen screen = App.get().screen(action.getArgument());
                if(screen == null) return false;
                if (screen.isShowInDialog()) {
                    if (AppQurApplication.getCurrentActivity() != null) {
                        return DialogHelper.showScreenDialog(screen);
                    }
                }
                if (action.isOpenNewActivity()) {
                    openScreen(action.getArgument());
                    return true;
                }
                if (screen.isOpenNewActivity()) {
                    openScreen(action.getArgument());
                    return true;
                }
                fragmentListener.onFragmentReady(FragmentFactory.createScreenFragment(screen));
                return true;
            case FAVORITE_SCREEN_VIEW:
                DialogHelper.dismissDialog();
                fragmentListener.onFragmentReady(FragmentFactory.createFavoritesFragment());
                return true;

            case TEL_CALL:
                String arg = action.getArgument();
                // Each # is percent-encoded because Uri.parse would read it as the start of a URI
                // fragment and cut the number there. For example "*100#" becomes "tel:*100%23".
                // ACTION_DIAL only opens the dialer with the number filled in.
                arg = arg.replace("#", Uri.encode("#"));
                if (!arg.startsWith("tel:")) {
                    arg = "tel:" + arg;
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(arg));
                activity.startActivity(callIntent);
                return true;
            case LINK:
                IntentUtils.openLink(activity, action.getArgument());
                return true;
            case RATE:
                IntentUtils.rateApp(activity, action);
                return true;
            case MORE_APPS:
                IntentUtils.openMoreApps(activity, action);
                return true;
            case EXIT:
                // Finishes only the activity passed in, not the whole task.
                activity.finish();
                return true;

            case FONT_SIZE_DECREASE:
                SizeCoefficient.decreaseSizeCoefficient();
                return true;

            case FONT_SIZE_INCREASE:
                SizeCoefficient.increaseSizeCoefficient();
                return true;

            case SELECT_LANGUAGE:
                // The language is saved, set on App and then applied app-wide, in that order. An
                // unknown code only shows a toast, yet still returns true.
                Language language = App.byCode(action.getArgument());
                if (null != language) {
                    DialogHelper.dismissDialog();
                    LocaleHelper.saveLanguage(language, null);
                    App.language(language);
                    AppQurApplication.applyLanguage();
                } else {
                    ToastUtils.showShort(R.string.language_not_found);
                }
                return true;

            case SHOW_MESSAGE:
                ToastUtils.showShort(action.getArgument());
                return true;

            case COPY: {
                // The text comes from the action's COPY tag if present. Otherwise it comes from
                // the activity's current fragment: a node's copy text or a CSV row's display text.
                // Any other fragment gives false.
                Object copyValue = action.getTags().get("COPY");
                if (copyValue == null) {
                    BasicFragment basicFragment = ((BaseMainActivity) activity).getCurrentFragment();
                    if (basicFragment instanceof NodeItemSource) {
                        NodeItemSource source = (NodeItemSource) basicFragment;
                        copyValue = source.getNodeItem().text4Copy();
                    } else if (basicFragment instanceof CsvRowSource) {
                        CsvRowSource source = (CsvRowSource) basicFragment;
                        copyValue = source.getCsvRow().getDisplayText();
                    } else {
                        return false;
                    }
                }
                String text = String.valueOf(copyValue);
                ShareUtils.copyToClipboard(AppQurApplication.getInstance(), text);
                return true;
            }
            case SEND_EMAIL:
                // The argument is the recipient and the text is found as in COPY. The body is that
                // text, a blank line and the app's store link built from its package name. The
                // message/rfc822 type marks the content as email for the chooser.
                String recipient = action.getArgument();
                Object message = action.getTags().get("COPY");
                if (message == null) {
                    BasicFragment basicFragment = ((BaseMainActivity) activity).getCurrentFragment();
                    if (basicFragment instanceof NodeItemSource) {
                        NodeItemSource source = (NodeItemSource) basicFragment;
                        message = source.getNodeItem().text4Copy();
                    } else if (basicFragment instanceof CsvRowSource) {
                        CsvRowSource source = (CsvRowSource) basicFragment;
                        message = source.getCsvRow().getDisplayText();
                    } else {
                        return false;
                    }
                }
                String emailBody = message + "\r\n\r\n https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName();

                ShareCompat.IntentBuilder.from(AppQurApplication.getCurrentActivity())
                        .setType("message/rfc822")
                        .addEmailTo(recipient)
                        .setSubject(AppUtils.getAppName())
                        .setText(emailBody)
                        .setChooserTitle(R.string.choose_email_sender)
                        .startChooser();
                return true;
            case SHARE_ME:
                // The app name is the subject and the argument the text, so the shared text is
                // "<argument>: <link>".
                String shareText = action.getArgument();
                String appName = AppUtils.getAppName();
                ShareUtils.shareApp(AppQurApplication.getCurrentActivity(), AppUtils.getAppPackageName(), appName, shareText);
                return true;
            case SHARE_THIS_ITEM:
                // The text is found as in COPY, but with no usable fragment the user is asked to
                // select an item before false is returned. The text is shared as plain text with
                // the store link appended.
                Object selected = action.getTags().get("COPY");
                if (selected == null) {
                    BasicFragment basicFragment = ((BaseMainActivity) activity).getCurrentFragment();
                    if (basicFragment instanceof NodeItemSource) {
                        NodeItemSource source = (NodeItemSource) basicFragment;
                        selected = source.getNodeItem().text4Copy();
                    } else if (basicFragment instanceof CsvRowSource) {
                        CsvRowSource source = (CsvRowSource) basicFragment;
                        selected = source.getCsvRow().getDisplayText();
                    } else {
                        ToastUtils.showShort(R.string.select_sharing_item);
                        return false;
                    }
                }
                String body = selected + "\r\n\r\n https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName();

                ShareCompat.IntentBuilder.from(AppQurApplication.getCurrentActivity())
                        .setType("text/plain")
                        .setSubject(AppUtils.getAppName())
                        .setText(body)
                        .setChooserTitle(R.string.choose_share)
                        .startChooser();

                return true;
            case SET_AS_DEFAULT_SCREEN:
                // Saves the screen's machine name under DEFAULT_SCREEN_ID and shows a long
                // snackbar whose action restarts the app. An unknown id only shows a toast; both
                // paths return true.
                Screen defaultScreen = App.get().screen(action.getArgument());
                if(defaultScreen != null) {
                    AppQurApplication.getTinyDb().putString("DEFAULT_SCREEN_ID", defaultScreen.getMachineName());
                    Snacky.builder()
                            .setActivity(AppQurApplication.getCurrentActivity())
                            .setActionText(R.string.restart_app)
                            .setActionClickListener(ActionUtils::restartApp)
                            .setText(R.string.default_screen_installed)
                            .setDuration(Snackbar.LENGTH_LONG)
                            .build()
                            .show();
                } else {
                  ToastUtils.showShort(R.string.default_screen_not_fount);
                }
                return true;
            case START_QUIZ:
                openQuiz(action.getArgument());
                return true;
            case SCAN_QR_CODE:
                // Both QR cases hand the action to ActionResultHandler and report success at once,
                // without waiting for any result.
                ActionResultHandler.handleAction(action);
                return true;
            case SCAN_QR_CODE_OPEN_LINK:
                ActionResultHandler.handleAction(action);
                return true;
            case SHOW_RANDOM_NODE:
                // The random-node cases pick a node: anywhere, from the argument's screen, or by
                // the argument's tag. The action built for it is dispatched with the same context,
                // so it is queued and handled again by this switch.
                return dispatch(Action
                        .nodeItem(NodePicker.pickRandomNode(null, null)), activity, queue, fragmentListener);
            case SHOW_RANDOM_NODE_FROM_SCREEN:
                return dispatch(Action
                        .nodeItem(NodePicker.pickRandomNode(null, action.getArgument())), activity, queue, fragmentListener);
            case SHOW_RANDOM_NODE_BY_TAG:
                return dispatch(Action
                        .nodeItem(NodePicker.pickRandomNode(action.getArgument(), null)), activity, queue, fragmentListener);
            case SHOW_BY_TAG:
                DialogHelper.dismissDialog();
                // Tags are listed relative to the current screen from BasicFragment.
                BasicFragment fragment = FragmentFactory.createTagsFragment(
                        action.getArgument(), BasicFragment.getCurrentScreen());
                fragmentListener.onFragmentReady(fragment);
                return true;
            case TEXT_TO_SPEECH:
                TtsUtils.speakAction(action);
                return true;
            case PLAY_SOUND:
                // A file with a name is required; FilePathUtils turns that name into a playable
                // path.
                if (action.getArgumentFile() == null || action.getArgumentFile().getName() == null) {
                    return false;
                }
                String path = FilePathUtils.resolvePath(action.getArgumentFile().getName());
                SoundPlayer.playSource(AppQurApplication.getInstance(), path);
                return true;
            case CSV_ROW_VIEW:
                try {
                    CsvRow csvRow;
                    Screen screenFile;
                    // Argument is either "rowId|screenId" or a single value looked up in the current screen's CSV
                    String[] args = action.getArgument().split("[|]");
                    // The split uses a character class because a bare | is regex alternation.
                    // "r7|fruits" gives [r7, fruits], and the row is found by id in that screen's
                    // CSV file. "Apple" gives one element, matched by title or additional value in
                    // the current screen's CSV. Any failure is logged and gives false.
                    if (args.length > 1) {
                        String rowId = args[0];
                        String screenId = args[1];
                        screenFile = App.get().screen(screenId);
                        csvRow = CsvRow.findByIdAndFileId(rowId, screenFile.getByCsvFile().getId().toString());
                    } else {
                        screenFile = BasicFragment.getCurrentScreen();
                        csvRow = CsvRow.findByTitleOrAdditional(args[0], screenFile.getByCsvFile()
                                .getId().toString());
                    }
                    fragmentListener.onFragmentReady(FragmentFactory.createCsvRowFragment(csvRow, screenFile));
                    return true;
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
                return false;
        }

        // Reached by types that have no case in the switch.
        return false;
    }

    /**
     * Has the View.OnClickListener shape, so it can be passed as the snackbar's action listener.
     */
    private static void restartApp(View v) {
        AppQurApplication.restartApp();
    }

    /**
     * Builds a fragment for the four viewable action types without dispatching, tracking or
     * queueing; every other type gets a BlankFragment. NODE_VIEW uses createNodeItemFragment here,
     * not createNodeFragment as dispatch does.
     */
    public static BasicFragment createFragment(Action action) {
        switch (action.valueOf()) {
            case NODE_VIEW:
                return FragmentFactory.createNodeItemFragment(App.get().node(action.getArgument()));
            case SHOW_BY_TAG:
                return FragmentFactory.createTagsFragment(action.getArgument(), BasicFragment.getCurrentScreen());
            case SCREEN_VIEW:
                return FragmentFactory.createScreenFragment(App.get().screen(action.getArgument()));
            case FAVORITE_SCREEN_VIEW:
                return FragmentFactory.createFavoritesFragment();
            default:
                return new BlankFragment();
        }
    }

    /**
     * Does nothing for a null id; otherwise it closes any dialog and then does nothing without a
     * current activity. The screen id travels in the SCREEN_ID extra.
     */
    public static void openScreen(String screenId) {
        if (null == screenId) return;

        DialogHelper.dismissDialog();

        Activity activity = AppQurApplication.getCurrentActivity();
        if (null == activity) return;

        activity.startActivity(
                new Intent(activity, ScreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .putExtra("SCREEN_ID", screenId));
    }

    /**
     * Same pattern as openScreen, passing the node id as NODE_ID to NodeViewActivity.
     */
    public static void openNodeView(String nodeId) {
        if (null == nodeId) return;

        DialogHelper.dismissDialog();

        Activity activity = AppQurApplication.getCurrentActivity();
        if (null == activity) return;

        activity.startActivity(
                new Intent(activity, NodeViewActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .putExtra("NODE_ID", nodeId));
    }

    /**
     * Same pattern, passing the raw argument as QUIZZES_CODES to QuizNodeViewActivity.
     */
    public static void openQuiz(String argument) {
        if (null == argument) return;

        DialogHelper.dismissDialog();

        Activity activity = AppQurApplication.getCurrentActivity();
        if (null == activity) return;

        activity.startActivity(
                new Intent(activity, QuizNodeViewActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .putExtra("QUIZZES_CODES", argument));
    }
}
