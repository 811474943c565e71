/*
 * Refreshes the owning apps adapter when an image download finishes for a url its view no longer
 * shows.
 */
package valmefen.babystory.activity;

class AdapterRefreshCallback extends ImageViewListener {
    final AppsAdapter adapter;

    AdapterRefreshCallback(AppsAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
	public void onImageLoaded(String url, String path, boolean shown) {
    	if(!shown)
        	this.adapter.notifyDataSetChanged();
	}
}
