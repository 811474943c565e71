/*
 * Runs one child-category request off the UI thread and applies the outcome back on it.
 * doInBackground posts the first RequestData with a CategoryLoadCallback that fills a shared
 * ApiResult, and onPostExecute hands that result to onLoaded, which shows an error, logs that the
 * list is current, or opens the category grid.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.CategoryEntity;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

/**
 * Loads a category's child categories in the background and shows them when the request finishes.
 */
class CategoryLoadTask extends AsyncTask {
    final TabCategory category;
    int categoryId;
    String title;

    public CategoryLoadTask(TabCategory category, int catId, String title) {
        this.category = category;
        this.categoryId = catId;
        this.title = title;
    }

    protected ApiResult fetchItems(RequestData... reqData) {
        ApiResult result = new ApiResult();
        // onLoaded reads result right after post returns, so it relies on the callback having
        // filled it by then; only reqData[0] is sent, and an empty array throws.
        new HttpRequester(StoryApplication.getInstance().getHttpServerHost()).post(reqData[0], new CategoryLoadCallback(this, result));
        return result;
    }

    protected void onLoaded(ApiResult result) {
        // Branch order matters: an error entity wins, then a blank body, and only then is
        // result.data used.
        if (result.entity != null) {
            AppHelper.showToast(this.category, result.entity.message, Toast.LENGTH_LONG);
        } else if (result.text.trim().length() <= 0) {
            AppHelper.log("local is the last version");
        } else {
            List<CategoryEntity> items = (List<CategoryEntity>) result.data;
            if (items != null) {
                this.category.showCategoryGrid(this.categoryId, this.title, items);
            } else {
                AppHelper.showToastRes(this.category, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
            }
        }
        AppHelper.dismissProgress();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchItems((RequestData[]) params);
    }

    @Override
    protected void onCancelled() {
        // When a task is cancelled, AsyncTask calls this instead of onPostExecute, so onLoaded
        // does not run.
        super.onCancelled();
        AppHelper.log("AsyncTaskRequest Canceled");
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoaded((ApiResult) result);
    }
}
