/*
 * Default buffer size from the "rx2.buffer-size" system property, 128 if unset, never below 16.
 */
package rx;

public abstract class ObservableBuffer<T> {
    public static final int BUFFER_SIZE = Math.max(16, Integer.getInteger("rx2.buffer-size", 128).intValue());
}
