/*
 * Holder for an error entity, raw text and parsed data, all null by default.
 */
package valmefen.babystory.network;

import valmefen.babystory.entity.ErrorResponse;

public class ApiResult {
    public ErrorResponse entity = null;
    public String text = null;
	public Object data =null;
}
