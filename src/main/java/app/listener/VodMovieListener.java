package app.listener;

/**
 * A listener of movie data, kept in VodDataManager's movieListeners.
 */
public interface VodMovieListener {
}
