/*
 * Builds favorite-story rows showing title, duration, favorite state and download status, and
 * routes every row button click to one shared FavoriteClickListener. Download status comes from
 * two places: a file already in AppHelper.appDir, and tab.itemMap, a map keyed by download URL
 * that FavoriteHandler replaces before redrawing. Each row's progress bar is tagged with its URL
 * so FavoriteHandler can update progress in place without a full redraw. cancelDownload sends a
 * cancel request to DownloadService.
 */
package valmefen.babystory.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.StringUtils;

/**
 * 收藏列表的适配器类。
 * 
 */
public class FavoriteAdapter extends BaseAdapter {
    final TabFavorite tab;
    private List items;
    private LayoutInflater inflater;

    private int selectedIndex = 0;
    private View.OnClickListener clickListener = new FavoriteClickListener(this);

    public FavoriteAdapter(final TabFavorite tab, final List items) {
        this.tab = tab;
        this.inflater = tab.getLayoutInflater();
        this.items = items;
    }

    /** 取消下载。 */
    final void cancelDownload(final String url) {
        // Sends action cancel with the URL in the Url extra; both callers pass the URL after the
        // media host rewrite.
        AppHelper.log("cancelDownload:" + url);
        Intent service = new Intent(tab, DownloadService.class);
        service.setAction("cancel");
        service.putExtra("Url", url); // 要取消下载的Url
        tab.startService(service);
    }

    public List getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MediaEntity item = (MediaEntity) items.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.item_favorite, null);
        }

        // A new holder is built and every listener reattached on each call, including for recycled
        // views; the holder is never stored in the view's tag.
        final FavoriteViewHolder holder = new FavoriteViewHolder(this);
        holder.titleLabel = (TextView) view.findViewById(R.id.labTitle);
        holder.durationLabel = (TextView) view
                .findViewById(R.id.labdurable);
        holder.loveButton = (Button) view.findViewById(R.id.btnLove);
        holder.loveButton.setOnClickListener(clickListener);
        holder.downloadButton = (Button) view
                .findViewById(R.id.btnDownload);
        holder.downloadButton.setOnClickListener(clickListener);
        holder.cancelButton = (Button) view.findViewById(R.id.btnCancel);
        holder.cancelButton.setOnClickListener(clickListener);
        holder.doneButton = (Button) view.findViewById(R.id.btnDone);
        holder.doneButton.setOnClickListener(clickListener);
        holder.progressBar = (ProgressBar) view
                .findViewById(R.id.prsDownload);

        // Each button carries its MediaEntity, since one listener serves every row and reads the
        // item from the clicked view.
        holder.loveButton.setTag(item);
        holder.downloadButton.setTag(item);
        holder.cancelButton.setTag(item);
        holder.doneButton.setTag(item);

        if (tab.app.isFavorite(item.id)) { // 已经收藏
            holder.loveButton.setBackgroundResource(R.drawable.btn_love_1);
        } else {
            holder.loveButton.setBackgroundResource(R.drawable.btn_love_0);
        }

        holder.titleLabel.setText(item.title);
        holder.durationLabel
                .setText(StringUtils.formatDuration(item.duration));

        // Everything starts hidden because a recycled view may still show the buttons and bar of
        // the row it held before.
        holder.downloadButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.doneButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        // Clearing the tag keeps a downloaded row from being matched by FavoriteHandler's
        // findViewWithTag for progress updates.
        holder.progressBar.setTag(null);

        // 检查本地是否存在
        String fileName = AppHelper.appDir
                + FileUtils.getFileName(item.url);
        // The local file check uses the item's own URL, while the download list below is looked up
        // by the rewritten URL.
        if (FileUtils.fileExists(fileName)) {
            holder.doneButton.setVisibility(View.VISIBLE);
            holder.durationLabel.setTextColor(tab.getResources().getColor(
                    R.color.list_item_durable_light));

        } else {
            holder.durationLabel.setTextColor(tab.getResources().getColor(
                    R.color.list_item_durable_general));

            // 若是未下载完成，则显示已有进度
            String url = item.url;
            // 替换下载服务器地址
            if (item.url.toLowerCase().indexOf("http://" + "media.example") >= 0) {
                url = item.url.replace("media.example", tab.mediaServerHost);
            }
            holder.progressBar.setTag(url);
            if (tab.itemMap.containsKey(url)) {
                Download download = (Download) tab.itemMap.get(url);
                // States outside 0 to 3 match no case and leave every button and the bar hidden.
                switch (download.state) {
                case 0: // 等待下载
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // A waiting download shows an empty bar with maximum 0 until progress messages
                    // set real values.
                    holder.progressBar.setMax(0);
                    holder.progressBar.setProgress(0);
                    break;
                case 1: // 正在下载
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // For example total 4000 and progress 1000 fill a quarter of the bar.
                    holder.progressBar
                            .setMax(download.total);
                    holder.progressBar
                            .setProgress(download.progress);
                    break;
                case 2: // 下载成功
                    holder.doneButton.setVisibility(View.VISIBLE);
                    break;
                case 3: // 下载失败
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
            } else {
                // A story that is neither on disk nor in the download list gets the download
                // button.
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
