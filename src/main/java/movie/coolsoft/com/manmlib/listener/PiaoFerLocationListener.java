/*
 * Whoever wants a location passes an UpdateCallBack to updateLocation, and the host answers
 * through resetLocation with a boolean.
 */
package movie.coolsoft.com.manmlib.listener;

/**
 * Set by the host app to give the ticket pages a fresh location when they ask for one.
 */
public interface PiaoFerLocationListener {

    void updateLocation(UpdateCallBack callBack);

    interface UpdateCallBack {
        void resetLocation(boolean ret);
    }
}
