/*
 * Callback type for image loads: a subclass implements onImageLoaded to learn where a fetched
 * image was stored and whether it was displayed.
 */
package valmefen.babystory.activity;

import java.util.EventListener;

/**
 * Subclasses receive a downloaded image's url, its local path and whether the view showed it; a
 * view that has moved on to another url leaves it unshown.
 */
public abstract class ImageViewListener implements EventListener {

    public abstract void onImageLoaded(String url, String path, boolean shown);

}
