/*
 * Fetches one category's story list off the main thread, then shows it or reports why it could
 * not. doInBackground unwraps the RequestData arguments. loadInBackground posts them through an
 * HttpRequester to the application's HTTP host, and a MediaLoadCallback fills an ApiResult.
 * onPostExecute hands that result to publishLoadResult on the main thread. There it ends in
 * exactly one outcome: an error toast, a log line for unchanged data, a list passed to
 * TabCategory.showStoryList, or a parse-failure toast.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.util.AppHelper;

import java.util.List;

/**
 * 加载当前分类数据的异步操作类。
 * 
 * @see AsyncTask
 */
class StoryLoadTask extends AsyncTask {
    /**
     * The tab that shows the toasts and receives the list; typeId and typeName go back to it
     * unchanged together with the items.
     */
    final TabCategory category;
    int typeId;
    String typeName;

    /**
     * 创建 StoryLoadTask 实例对象。
     * 
     * @param typeId
     *            分类ID
     * @param typeName
     *            分类名称
     */
    public StoryLoadTask(final TabCategory category, final int typeId,
            final String typeName) {
        this.category = category;
        this.typeId = typeId;
        this.typeName = typeName;
    }

    /**
     * 在后台进行与服务器通信，获取数据并返回。
     * 
     * @param params
     *            传入请求数据
     * @return 若服务成功返回，未发生异常，则返回结果包含列表数据；若发生异常，则返回内容为错误响应实体对象。
     */
    protected ApiResult loadInBackground(RequestData... params) {
        // Only the first RequestData is used, and an empty array throws here.
        RequestData data = params[0];
        // Created empty here and shared with the callback, which is given this task as well.
        final ApiResult result = new ApiResult();
        HttpRequester requester = new HttpRequester(StoryApplication
                .getInstance().getHttpServerHost());
        // The callback fills result. It is returned as soon as post returns.
        requester.post(data, new MediaLoadCallback(this, result));
        return result;
    }

    /**
     * 将异步操作结果呈现给用户。操作在主程中进行。
     * 
     * @param result
     *            操作结果
     */
    protected void publishLoadResult(final ApiResult result) {
        // entity must be tested first, because text is assigned only when the response was not an
        // error body.
        if (result.entity != null) { // 接口请求出错
            AppHelper.showToast(category, result.entity.message,
                    Toast.LENGTH_LONG);
        } else if (result.text.trim().length() <= 0) { // JSON数据没有变化
            // Blank or all-whitespace text means the server had nothing newer, so the list already
            // shown stays as it is.
            AppHelper.log("local medias is the last version");
        } else if (result.data != null) { // 成功获取媒体数据
            // Unchecked cast: when parsing succeeded, data holds MediaEntity items.
            List<MediaEntity> items = (List<MediaEntity>) result.data;
            category.showStoryList(typeId, typeName, items);
        } else { // JSON解析失败
            AppHelper.showToastRes(category, R.string.error_parsejson_fail,
                    Toast.LENGTH_LONG);
        }
        // The progress dialog is dismissed on every outcome.
        AppHelper.dismissProgress();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // This cast holds only if execute was given a RequestData[] itself. Separate arguments
        // would arrive as an Object[] and fail the cast.
        return loadInBackground((RequestData[]) params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the result is never
        // published and only this log line marks it.
        super.onCancelled();
        AppHelper.log("AsyncTaskRequest Canceled");
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the main thread, so publishLoadResult may show toasts and touch views.
        publishLoadResult((ApiResult) result);
    }

}
