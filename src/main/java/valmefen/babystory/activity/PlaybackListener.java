package valmefen.babystory.activity;

import java.util.EventListener;

/**
 * Subclasses receive the new media's name, path and playing flag.
 */
public abstract class PlaybackListener implements EventListener {

    public abstract void onMediaChanged(String name, String path, boolean playing);

}
