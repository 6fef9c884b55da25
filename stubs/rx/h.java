package rx;

/**
 * Stand-in for rx.Subscriber under its shortened name h: a(value) receives each item, a(error) the
 * failure and q_() the completion.
 */
public abstract class h extends Subscriber<Object> {
    public abstract void a(Object value);

    public abstract void a(Throwable error);

    public abstract void q_();

    @Override
    public final void onNext(Object value) {
        a(value);
    }

    @Override
    public final void onError(Throwable error) {
        a(error);
    }

    @Override
    public final void onCompleted() {
        q_();
    }
}
