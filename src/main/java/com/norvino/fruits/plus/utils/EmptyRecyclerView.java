/*
 * A RecyclerView that trades visibility with a separate empty view depending on whether its
 * adapter has items. It also hides the soft keyboard when the user starts dragging the list. An
 * observer registered on whichever adapter is set keeps the empty state current as items are added
 * or removed, and setEmptyView, setAdapter and swapAdapter refresh it directly. The scroll
 * listener is added on attach and removed on detach.
 */
package com.norvino.fruits.plus.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EmptyRecyclerView extends RecyclerView {
        private View emptyView;
        private InputMethodManager inputMethodManager;
        private OnScrollListener scrollListener;

        /**
         * Only full changes, inserts and removes refresh the empty view, since these are the
         * overridden callbacks that can change the item count.
         */
        private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyView();
            }
        };

        public EmptyRecyclerView(Context context) {
            this(context, null);
        }

        public EmptyRecyclerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initScrollListener();
        }

        private void initScrollListener() {
            scrollListener = new OnScrollListener() {
                // Limits hiding to once per gesture: the flag is set on the first DRAGGING state
                // and cleared only on IDLE. A new drag that starts while still settling therefore
                // does not hide the keyboard again.
                boolean keyboardHidden;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    switch (newState) {
                        case SCROLL_STATE_DRAGGING:
                            if(!keyboardHidden) {
                                hideKeyboard();
                                keyboardHidden = true;
                            }
                            break;
                        case SCROLL_STATE_IDLE:
                            keyboardHidden = false;
                            break;
                        case SCROLL_STATE_SETTLING:
                            // Do nothing...
                            break;
                    }
                }
            };
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            addOnScrollListener(scrollListener);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            removeOnScrollListener(scrollListener);
        }

        /**
         * Closes the keyboard for this view's window and clears focus held within this view.
         */
        public void hideKeyboard(){
            getInputMethodManager().
                    hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
        }

        /**
         * Looked up on first use and cached afterwards.
         */
        public InputMethodManager getInputMethodManager() {
            if (null == inputMethodManager) {
                inputMethodManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            return inputMethodManager;
        }

        @Override
        public void setAdapter(Adapter adapter) {
            // The observer moves from the old adapter to the new one before the superclass
            // switches, so only the current adapter notifies this view.
            final Adapter oldAdapter = getAdapter();
            if (null != oldAdapter) {
                oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }

            if (null != adapter) {
                adapter.registerAdapterDataObserver(adapterDataObserver);
            }

            super.setAdapter(adapter);

            // Refreshing here is needed because registering an observer gives no callback for the
            // items already present.
            updateEmptyView();
        }

        @Override
        public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
            final Adapter oldAdapter = getAdapter();
            if (null != oldAdapter) {
                oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }

            if (null != adapter) {
                adapter.registerAdapterDataObserver(adapterDataObserver);
            }

            super.swapAdapter(adapter, removeAndRecycleExistingViews);

            updateEmptyView();
        }

        /**
         * The previous empty view is hidden before it is replaced, so it does not stay on screen.
         */
        public void setEmptyView(View view) {
            if (null != emptyView) {
                emptyView.setVisibility(GONE);
            }

            emptyView = view;
            updateEmptyView();
        }

        /**
         * Does nothing until both an empty view and an adapter are set. After that exactly one of
         * the two is visible: for example, 0 items shows the empty view and hides the list.
         */
        private void updateEmptyView() {
            if (null != emptyView && null != getAdapter()) {
                if (0 < getAdapter().getItemCount()) {
                    emptyView.setVisibility(GONE);
                    setVisibility(VISIBLE);
                } else {
                    emptyView.setVisibility(VISIBLE);
                    setVisibility(GONE);
                }
            }
        }
    }
