/*
 * Callback interface that takes one value of type T and returns nothing.
 */
package sg.bigo.common.function;

public interface Consumer<T> {
    void accept(T t);
}
