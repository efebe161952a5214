package rpc.internal;

/**
 * Object identified by a {@link Tag}.
 */
public interface Taggable<T> {

    /**
     * Returns the tag of this object.
     */
    Tag getTag();
}
