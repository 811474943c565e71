/*
 * Applies download events to the favorites tab, choosing the event by message.arg1 and reading its
 * payload from message.obj. List changes, successes, failures and code 8 redraw the whole list
 * through its FavoriteAdapter, while progress updates touch only the matching progress bar. Codes
 * 1, 5 and 6 also record analytics events, and code 7 enforces the daily download limit.
 */
package valmefen.babystory.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.valmefen.android.babystoryjxih.R;

import java.util.Map;

import valmefen.babystory.entity.Download;
import valmefen.babystory.util.AppHelper;

class FavoriteHandler extends Handler {
    final TabFavorite tab;

    FavoriteHandler(final TabFavorite tab) {
        this.tab = tab;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes not listed, such as 2, are ignored.
        switch (message.arg1) {
        case 1:
            com.stats.agent.AnalyticsAgent.onEvent(tab, "Download", "Download");
            break;
        case 3: // 下载列表有更新
            // The payload replaces the whole map, keyed by download URL, that FavoriteAdapter
            // reads for each row's state.
            tab.itemMap = (Map) message.obj;
            AppHelper.log("downloadList changed, size:" + tab.itemMap.size());
            // The adapter may not be set yet, so each redraw checks it for null first.
            if (tab.favoriteList.getAdapter() != null) // 刷新列表数据
                ((FavoriteAdapter) tab.favoriteList.getAdapter())
                        .notifyDataSetChanged();
            break;
        case 4: // 正在下载
            Download progress = (Download) message.obj;
            // The bar is found by its URL tag, so a row scrolled off screen, already downloaded,
            // or with a hidden bar is skipped.
            ProgressBar bar = (ProgressBar) tab.favoriteList
                    .findViewWithTag(progress.url);
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                // For example total 2000 and progress 500 show the bar a quarter full.
                bar.setMax(progress.total);
                bar.setProgress(progress.progress);
            }
            break;
        case 5: // 下载成功
            // The daily count rises here, on success, and the redraw then shows the done button
            // for the finished file.
            tab.app.incrementDownloadCount();
            if (tab.favoriteList.getAdapter() != null)
                ((FavoriteAdapter) tab.favoriteList.getAdapter())
                        .notifyDataSetChanged();
            com.stats.agent.AnalyticsAgent.onEvent(tab, "Download", "Success");
            break;
        case 6: // 下载失败
            if (tab.favoriteList.getAdapter() != null)
                ((FavoriteAdapter) tab.favoriteList.getAdapter())
                        .notifyDataSetChanged();
            com.stats.agent.AnalyticsAgent.onEvent(tab, "Download", "Faild");
            break;
        case 7: // 下载数量受限
            // limitReached makes this run once: after the first cancel-all, later messages do
            // nothing, since it is never reset here.
            if (!tab.limitReached
                    && tab.app.getTodayDownloadCount() >= StoryApplication.freeDownloadOnDay) {
                AppHelper.log("cancel all Download");
                Intent service = new Intent(tab,
                        DownloadService.class);
                service.setAction("cancelall"); // 取消所有下载
                tab.startService(service);
                tab.limitReached = true;
                AppHelper.showAlert(
                        tab,
                        tab.getString(
                                R.string.alert_download_restricted,
                                StoryApplication.freeDownloadOnDay));
            }
            break;
        case 8:
            if (tab.favoriteList.getAdapter() != null)
                ((FavoriteAdapter) tab.favoriteList.getAdapter())
                        .notifyDataSetChanged();
            break;
        }
    }
}
