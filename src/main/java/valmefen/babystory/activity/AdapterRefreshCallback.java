package valmefen.babystory.activity;

class AdapterRefreshCallback extends PlaybackListener {
    final AppsAdapter adapter;

    AdapterRefreshCallback(AppsAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
	public void onMediaChanged(String id, String filePath, boolean isOver) {
    	if(!isOver)
        	this.adapter.notifyDataSetChanged();
	}
}
