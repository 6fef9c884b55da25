package rx.a.b;

import rx.android.schedulers.AndroidSchedulers;
import rx.e_2;

/**
 * Stand-in for RxAndroid's AndroidSchedulers under its shortened name a_2: a() is the main thread.
 */
public final class a_2 {
    private a_2() {
    }

    public static e_2 a() {
        return new e_2(AndroidSchedulers.mainThread());
    }
}
