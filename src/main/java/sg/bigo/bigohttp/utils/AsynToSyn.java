package sg.bigo.bigohttp.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import sg.bigo.bigohttp.Callback;

public class AsynToSyn<T, E extends Exception> {
    private AsynCall<T, E> mAsynCall;
    private final T mDefault;
    private final long mTimeout;

    public interface AsynCall<T, E extends Exception> {
        /*
         * This method can throw an exception that is only of type E or RuntimeException or an Error.
         * Invoke {@code callback} to callback asyn call result.
         */
        void call(Callback<T> callback) throws E;
    }


    /**
     * @param call:    asyn call that will invoke the callback
     * @param defaultValue: the default value for Timeout/exception
     * @param timeout: millis for waiting for the call back
     */
    public AsynToSyn(AsynCall<T, E> call, @NonNull T defaultValue, long timeout) {
        mAsynCall = call;
        mDefault = defaultValue;
        mTimeout = timeout;
    }

    /**
     *
     * @return Result: success or default value
     * @throws E
     */
    public T execute() throws E {
        // One queue per call, so a callback arriving after its call timed out cannot answer the
        // next call. Capacity 1 holds one result; offer drops any extra callback instead of
        // blocking the calling thread.
        final BlockingQueue<T> blockQueue = new ArrayBlockingQueue<>(1);
        mAsynCall.call(new Callback<T>() {
            @Override
            public void onFinish(T t) {
                // A null result is replaced by the default, so a null from poll can only mean the
                // wait timed out.
                T res = (t == null) ? mDefault : t;
                blockQueue.offer(res);
            }
        });

        try {
            // Waits at most mTimeout ms. A timeout or an interrupt yields mDefault, and neither
            // one throws.
            T result = blockQueue.poll(mTimeout, TimeUnit.MILLISECONDS);
            return result == null ? mDefault : result;
        } catch (InterruptedException e) {
        }

        return mDefault;
    }
}
