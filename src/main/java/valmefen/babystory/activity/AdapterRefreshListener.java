package valmefen.babystory.activity;

class AdapterRefreshListener extends PlaybackListener {
    final CategoryAdapter adapter;

    AdapterRefreshListener(final CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMediaChanged(String url, String title, boolean cached) {
        // Only an image that was not cached triggers a redraw of the whole list.
        if (!cached)
            adapter.notifyDataSetChanged();
    }

}
