/*
 * Empty abstract generic class with no fields or methods.
 */
package rx;

public abstract class ObservableBase<T> {
}
