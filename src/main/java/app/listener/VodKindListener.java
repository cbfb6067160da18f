package app.listener;

/**
 * A listener of kind data, kept in VodDataManager's kindListeners.
 */
public interface VodKindListener {
}
