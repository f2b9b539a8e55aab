// Stand-in for the unserved snacky library: builds an android.support.design.widget.Snackbar on the
// given activity's content view.
package de.mateware.snacky;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

public final class Snacky {

    private Snacky() {
    }

    public static Builder builder() {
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
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Message text (string resource). */
        public Builder setText(int textResId) {
            this.textResId = textResId;
            return this;
        }

        /** Action text (string resource). */
        public Builder setActionText(int actionTextResId) {
            this.actionTextResId = actionTextResId;
            return this;
        }

        /** Action click. */
        public Builder setActionClickListener(View.OnClickListener listener) {
            this.actionClickListener = listener;
            return this;
        }

        /** Duration as Snackbar takes it (LENGTH_INDEFINITE -2, LENGTH_SHORT -1, LENGTH_LONG 0, or ms). */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Snackbar build() {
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
