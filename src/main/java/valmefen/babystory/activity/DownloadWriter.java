/*
 * Callback for a streaming file download. Each progress chunk updates the task's download record,
 * appends the chunk to task.output and posts the record to every handler registered in
 * DownloadService.handlers. A failure stores an ErrorResponse on the task, with a code and
 * localized message chosen by exception type.
 */
package valmefen.babystory.activity;

import android.os.Handler;
import android.os.Message;

import com.valmefen.android.babystoryjxih.R;

import java.io.IOException;
import java.util.Collection;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.network.ServerErrorException;

class DownloadWriter extends ResponseCallback {
	final FileDownloadTask task;
	
	DownloadWriter(FileDownloadTask task) {
		this.task = task;
	}
	
	@Override
	public void onProgress(Object tag, int content_length, int current_bytes, int sum_bytes, byte[] buffer, int length)
			throws IOException {
		task.download.total = content_length;
		// sum_bytes is the running total received so far; length is the size of this chunk only,
		// which is all that is written.
		task.download.progress = sum_bytes;
		// An IOException from the write propagates to the caller, and no handler is notified for
		// this chunk.
		task.output.write(buffer, 0, length);
		// Notify every registered handler of the download progress
		for(Handler handler:(Collection<Handler>) DownloadService.handlers.values()) {
	        // A fresh Message is needed for each handler because a Message cannot be sent twice.
	        Message message = Message.obtain();
	        message.arg1 = 4;
	        message.obj = task.download;
	        handler.sendMessage(message);
		}
	}
	@Override
	public void onError(Object tag, RequestData params, Exception exception) {
		task.error = new ErrorResponse();
		// This is an exact class match, so a subclass of ServerErrorException falls into the
		// network-error branch.
		if(exception.getClass().equals(ServerErrorException.class)) {
			task.error.code = R.string.error_ServerErr;
			task.error.message = task.service.getString(R.string.error_ServerErr);
		} else {
			task.error.code = R.string.error_NetWorkErr;
			task.error.message = task.service.getString(R.string.error_NetWorkErr);
		}
	}
}
