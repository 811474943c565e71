package valmefen.babystory.network;

import java.io.IOException;
import java.util.EventListener;

/**
 * Http回调函数
 * 
 * 
 */
public abstract class ResponseCallback implements EventListener {
	public boolean cancelled = false;
	
	public void cancel(){
		this.cancelled=true;
	}

	// 发送前操作
	public void onStart(Object sender, RequestData request) {
		// download calls this after a cancel, so the flag resets and the callback can be reused.
		this.cancelled = false;
	}

	// 远程服务器响应
	public void onSuccess(Object sender, RequestData request, Object data) {
	}

	// 下载数据进度
	public void onProgress(Object sender, int totalLen, int index, int loaded,
			byte[] data, int readed) throws IOException {
	}


	// 发送/下载失败
	public abstract void onError(Object sender, RequestData request,
			Exception ex);

	/**
	 * 字符串响应
	 * 
	 * @param sender
	 * @param request
	 * @param response
	 */
	public void onStringResponse(Object sender, RequestData request,
			String response) {
		org.json.simple.parser.JSONParser p = new org.json.simple.parser.JSONParser();
		Object obj = null;
		try {
			// If parsing fails, onError gets the ParseException and onSuccess does not run.
			obj = p.parse(response);
		} catch (org.json.simple.parser.ParseException en) {
			// 位置和异常
			System.err.println("position: " + en.getPosition());
			System.err.println(en);
			onError(sender, request, en);
			return;
		}
		onSuccess(sender, request, obj);
	}

	
}
