/*
 * Provides a transformer that runs upstream work on RxJava's io scheduler and delivers emissions
 * on the Android main thread; apply it with compose().
 */
package app.editor2;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class ObservableSchedulers {
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return (it) -> {
            return it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        };
    }
}
