/*
 * Turns the response to a child-category request into the ApiResult that CategoryLoadTask reads
 * once the request returns. Transport failures and server error bodies set result.entity with a
 * localized message, a blank body leaves entity and data null, and a JSON body is parsed into
 * CategoryEntity objects, cached through task.category.app together with its version, and stored
 * in result.data. Strings and messages come from task.category, the TabCategory that started the
 * task.
 */
package valmefen.babystory.activity;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;
import valmefen.babystory.entity.CategoryEntity;
import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.util.AppHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

class CategoryLoadCallback extends ResponseCallback {
    final CategoryLoadTask task;
    private final ApiResult result;

    CategoryLoadCallback(final CategoryLoadTask task,
            final ApiResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onError(final Object sender, final RequestData data,
            final Exception error) {
        result.entity = new ErrorResponse();
        // The class must match exactly, so a subclass of ServerErrorException is reported as a
        // network error.
        if (error.getClass().equals(ServerErrorException.class)) {
            result.entity.code = R.string.error_ServerErr;
            result.entity.message = task.category
                    .getString(R.string.error_ServerErr);
        } else {
            result.entity.code = R.string.error_NetWorkErr;
            result.entity.message = task.category
                    .getString(R.string.error_NetWorkErr);
        }
    }

    @Override
    public void onStringResponse(final Object sender, final RequestData data,
            final String response) {
        // A non-null result means the body was an error response, and it is kept as is with no
        // further parsing.
        result.entity = ErrorResponse.parse(response);
        if (result.entity == null) {
            result.text = response;
            // A blank body leaves result.data null, which CategoryLoadTask reads as the local copy
            // being current.
            if (result.text.trim().length() > 0) {

                // 解析JSON文本
                try {
                    // Malformed JSON, or a missing or non-numeric field, becomes an error response.
                    JSONObject json = (JSONObject) new JSONParser()
                            .parse(result.text);
                    int version = Integer.parseInt(json.get("Version")
                            .toString());

                    JSONArray children = (JSONArray) json.get("Items");
                    List<CategoryEntity> entities = new ArrayList<CategoryEntity>();
                    // One bad child aborts the whole list, because the exception skips the caching
                    // after the loop, so nothing partial is saved or returned.
                    for (int i = 0; i < children.size(); i++) {
                        JSONObject child = (JSONObject) children.get(i);
                        CategoryEntity category = new CategoryEntity();
                        category.id = Integer.parseInt(child.get("Id")
                                .toString());
                        // Title and IconUrl are cast, not parsed: a missing key gives null, but a
                        // non-string value throws ClassCastException, which is caught below.
                        category.title = (String) child.get("Title");
                        category.total = Integer.parseInt(child.get("Total")
                                .toString());
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case, so any other value, such as 1, becomes false.
                        category.hasChild = Boolean.parseBoolean(child.get(
                                "HasChild").toString());
                        category.iconUrl = (String) child.get("IconUrl");
                        category.version = Integer.parseInt(child
                                .get("Version").toString());
                        entities.add(category);
                    }
                    // 将本分类下的子分类列表缓存起来
                    task.category.app.saveCategoryChildren(task.categoryId,
                            children.toJSONString());
                    // The version is stored only with the list it belongs to.
                    task.category.app.saveCategoryVersion(task.categoryId,
                            version);

                    // result.data is set only after both saves, so a failure while caching leaves
                    // data null and only the error entity set.
                    result.data = entities;
                } catch (ParseException | RuntimeException e) {
                    // The cause is logged before being replaced by the parse-failure entity,
                    // because the user-facing message does not show it.
                    AppHelper.logError(e);
                    result.entity = new ErrorResponse();
                    result.entity.code = R.string.error_parsejson_fail;
                    result.entity.message = task.category
                            .getString(R.string.error_parsejson_fail);
                }
            }
        }
    }
}
