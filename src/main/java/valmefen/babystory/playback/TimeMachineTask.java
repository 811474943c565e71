package valmefen.babystory.playback;

import android.os.AsyncTask;

import valmefen.babystory.util.AppHelper;

/**
 * <b>AsyncTask Wrapper
 *  按固定的时间间隔触发监听器的定时器，使用AsyncTask封装
 */
public class TimeMachineTask extends AsyncTask<Void, Void, Void>{
	
	private TimerListener listener = null;
	private int ticks = 0;
	/**
	 * 定时器的周期（触发间隔）
	 */
	private int intervalMs = 1000;
	private Boolean stopped = false;
	
	/**
	 * create a new TimeMachine Task
	 * @param intervalMs 定时器的周期（触发间隔） 
	 * @param listener
	 */
	public TimeMachineTask(int intervalMs, TimerListener listener){
		this.intervalMs = intervalMs;
		this.listener = listener;
	}
	
	/**
	 * Executed on worker thread(s).
	 * @return The result of the operation computed by this task.
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		System.out.println("time machine<"+this +"> is begin. ");
        // An InterruptedException is only logged, so cancel(true) does not end this loop; only
        // setStopped(true) does.
        while(!isStopped()){
            try {
				Thread.sleep(intervalMs);
				// The first tick comes one full interval after execute, e.g. one minute for 60000
				// ms. The stop flag is checked only after each publish, so one more tick may
				// follow setStopped.
				publishProgress((Void[])null);
			} catch (InterruptedException e) {
				AppHelper.logError(e);
			}
        }
		return null;
	}
	
	/**
	 * Executed on the UI thread.
	 * This method is used to display progress information somewhere in the user
	 * interface while the background computation is still executing.
	 */
	@Override
	protected void onProgressUpdate(Void... values){
		// Counted on the UI thread even without a listener, so ticks go 1, 2, 3 in publish order.
		ticks++;
		if(listener!=null)
			listener.onProgress(ticks);
	}
	
	/**
	 * <b>设置定时器任务的终止标志
	 * <b>调用此方法表示需要停止定时器运行
	 * @param stop : true-stop ; false-keep running
	 */
	public void setStopped(Boolean stop){
		synchronized (this) {
			stopped = stop;
		}
	}
	
	/**
	 * whether the timer is stopped.
	 * @return true-stoped; false-running;
	 */
	public boolean isStopped(){
		synchronized (this) {
			return stopped;
		}
	}
	
	/**
	 * Runs on the UI thread after doInbackground()
	 * @param param : The result of the operation computed by doInBackgroud
	 */
	@Override
    protected void onPostExecute(Void param){
    	System.out.println("time machine<"+this +"> is done. ");
    }
}
