// Stand-in for the unserved aesthetic library: an rxjava2 Observable of colours that also offers the
// short names the app's callers use: a(long) take, a(Consumer) subscribe (returning a
// ColorSubscription whose a() disposes).
package com.afollestad.aesthetic;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ColorObservable extends Observable<Integer> {

    private final ObservableSource<Integer> source;

    ColorObservable(ObservableSource<Integer> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        source.subscribe(observer);
    }

    /** take: only the first count colours. */
    public ColorObservable a(long count) {
        return new ColorObservable(take(count));
    }

    /** subscribe: the consumer gets the current colour (if any) at once, then every change. */
    public ColorSubscription a(Consumer<? super Integer> onColor) {
        return new ColorSubscription(subscribe(onColor));
    }

    /** A subscription; a() (or dispose()) ends it. */
    public static final class ColorSubscription implements Disposable {
        private final Disposable disposable;

        ColorSubscription(Disposable disposable) {
            this.disposable = disposable;
        }

        public void a() {
            disposable.dispose();
        }

        @Override
        public void dispose() {
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposable.isDisposed();
        }
    }
}
