/*
 * Handles the love, cancel, done and download buttons of favorite rows, reading the row's
 * MediaEntity from the clicked view's tag. It rewrites the media host before acting so that cancel
 * and download use the same URL key as FavoriteAdapter and tab.itemMap. Removing a favorite calls
 * tab.refreshList, while downloads and cancels are sent as requests to DownloadService.
 */
package valmefen.babystory.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;

import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;

class FavoriteClickListener implements View.OnClickListener {
    final FavoriteAdapter adapter;

    FavoriteClickListener(final FavoriteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        final MediaEntity item = (MediaEntity) view.getTag();
        // 替换下载服务器地址
        String url = item.url;
        if (item.url.toLowerCase().indexOf("http://" + "media.example") >= 0) {
            url = item.url.replace("media.example", adapter.tab.mediaServerHost);
        }

        switch (view.getId()) {
        // 移出收藏
        case R.id.btnLove:
            MediaEntity media = (MediaEntity) view.getTag();
            adapter.tab.app.removeFavorite(media.id);
            adapter.tab.refreshList();
            break;
        // 取消下载
        case R.id.btnCancel:
            if (adapter.tab.itemMap.containsKey(url)) {
                // 若是正在下载则需要询问用户是否取消
                if (((Download) adapter.tab.itemMap.get(url)).state == 1) {
                    AppHelper.showYesNo(
                            adapter.tab,
                            adapter.tab.getString(R.string.alert_cancel_download),
                            new CancelDownloadListener(this, url), null);
                } else {
                    adapter.cancelDownload(url);
                }
            }
            else {
                adapter.cancelDownload(url);
            }
            break;
        // 下载完成
        case R.id.btnDone:
            AppHelper.showToast(adapter.tab, "该故事文件已下载到本地",
                    Toast.LENGTH_SHORT);
            break;
        // 下载
        case R.id.btnDownload:
            // 是否处于高峰时段
            if (adapter.tab.app.isFastigiumTime()) {
                AppHelper
                        .showAlert(
                                adapter.tab,
                                adapter.tab
                                        .getString(
                                                R.string.alert_fastigium_nodownload)
                                        .replace(
                                                "{0}",
                                                String.valueOf(StoryApplication.fastigiumStartHour))
                                        .replace(
                                                "{1}",
                                                String.valueOf(StoryApplication.fastigiumEndHour)));
                break;
            }

            // 是否已达到下载最大值
            int itemCount = adapter.tab.app.getTodayDownloadCount();
            AppHelper.log("getDownloadCount=" + itemCount);
            // For example with a limit of 3, a new download is refused once 3 are counted;
            // FavoriteHandler raises that count when a download succeeds, not when one is started
            // here.
            if (itemCount >= StoryApplication.freeDownloadOnDay) {
                AppHelper
                        .showAlert(
                                adapter.tab,
                                adapter.tab
                                        .getString(
                                                R.string.alert_download_restricted,
                                                StoryApplication.freeDownloadOnDay));
                break;
            }

            // 若已经存在同名文件，则首先删除此档案
            String fileName = FileUtils.getFileName(url);
            File destFile = new File(AppHelper.appDir + fileName);
            // A leftover file with the same name is deleted first so the download writes a fresh
            // file.
            if (destFile.exists()) {
                destFile.delete();
            }

            Intent service = new Intent(adapter.tab, DownloadService.class);
            // Action add takes the rewritten URL, the full save path under AppHelper.appDir, and
            // the title.
            service.setAction("add");
            service.putExtra("Url", url); // 要下载的Url
            service.putExtra("SaveAs", AppHelper.appDir + fileName); // 要保存到的档案名（全路径）
            service.putExtra("Title", item.title); // 媒体标题
            adapter.tab.startService(service);
            break;

        default:
            break;
        }
    }

}
