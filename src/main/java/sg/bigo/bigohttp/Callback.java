/*
 * Receives a single result of type T once an operation finishes.
 */
package sg.bigo.bigohttp;

public interface Callback<T> {
    void onFinish(T response);
}
