package rx.c.d;

import rx.internal.util.RxRingBuffer;

/**
 * Stand-in for rx.internal.util.RxRingBuffer under its shortened name f: d_3 is its size.
 */
public final class f {
    public static final int d_3 = RxRingBuffer.SIZE;

    private f() {
    }
}
