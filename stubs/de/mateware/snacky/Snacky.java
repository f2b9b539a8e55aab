// Stand-in for the unserved snacky library: builds an android.support.design.widget.Snackbar on the
// given activity's content view. Builder names as the callers use them: a(Activity) activity,
// a(int) text, b(int) action text, a(OnClickListener) action click, c(int) duration, a() build.
package de.mateware.snacky;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public final class Snacky {

    private Snacky() {
    }

    /** builder */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private Activity activity;
        private int textResId;
        private int actionTextResId;
        private View.OnClickListener actionClickListener;
        private int duration = Snackbar.LENGTH_LONG;

        Builder() {
        }

        /** The activity whose content view holds the snackbar. */
        public Builder a(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Message text (string resource). */
        public Builder a(int textResId) {
            this.textResId = textResId;
            return this;
        }

        /** Action text (string resource). */
        public Builder b(int actionTextResId) {
            this.actionTextResId = actionTextResId;
            return this;
        }

        /** Action click. */
        public Builder a(View.OnClickListener listener) {
            this.actionClickListener = listener;
            return this;
        }

        /** Duration as Snackbar takes it (LENGTH_INDEFINITE -2, LENGTH_SHORT -1, LENGTH_LONG 0, or ms). */
        public Builder c(int duration) {
            this.duration = duration;
            return this;
        }

        /** build */
        public Snackbar a() {
            View content = activity.findViewById(android.R.id.content);
            if (content == null) {
                content = activity.getWindow().getDecorView();
            }
            Snackbar snackbar = textResId != 0
                    ? Snackbar.make(content, textResId, duration)
                    : Snackbar.make(content, "", duration);
            if (actionTextResId != 0) {
                snackbar.setAction(actionTextResId, actionClickListener != null ? actionClickListener : v -> { });
            }
            return snackbar;
        }
    }
}
