package valmefen.babystory.activity;

class AdapterRefreshListener extends ImageViewListener {
    final CategoryAdapter adapter;

    AdapterRefreshListener(final CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(String url, String path, boolean shown) {
        // Only an image that its view no longer shows triggers a redraw of the whole list.
        if (!shown)
            adapter.notifyDataSetChanged();
    }

}
