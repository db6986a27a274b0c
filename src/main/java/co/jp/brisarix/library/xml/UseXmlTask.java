/*
 * Runs one read or write job of a UseXmlCoreBase on an AsyncTask worker thread and relays start,
 * progress and finish events to a UseXmlTaskListener. The constructor registers the task as the
 * core's listener, so progress flows from the core to onXmlCoreProgress, then publishProgress,
 * then onProgressUpdate, and on to the listener. The first execute argument picks the mode: read
 * runs doReadXml then doAfterRead, and anything else runs doPreWrite then doWriteXml, with the
 * second step only after success. onPostExecute passes finishCause and the core's finishParamDict
 * to the listener.
 */
package co.jp.brisarix.library.xml;

import android.os.AsyncTask;
import android.os.Handler;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;

import java.util.HashMap;
import java.util.Map;

public class UseXmlTask extends AsyncTask<Integer, Double, Void> implements UseXmlCoreBase.UseXmlCoreListener {

	
	public static final Integer	XML_TASK_MODE_READ	= 1;
	public static final Integer	XML_TASK_MODE_WRITE	= 2;
	
	
	
	private static final String TAG =	"UseXmlTask";
	
	
	
	
	
	public interface UseXmlTaskListener {

		public void onXmlThreadStarted();
		
		public void onXmlThreadProgress(double rate);
		
		public void onXmlThreadFinished(ThreadFinishCause res, Map<String, Object> finishDict);
	}
	
	

	
	private UseXmlTaskListener	mListener				= null;
	
	private UseXmlCoreBase		currentUseCore			= null;
	
	/**
	 * Built without a Looper argument, so it posts to the thread that constructed the task, which
	 * therefore needs a Looper.
	 */
	private Handler				mHandler	= new Handler();
	
	/**
	 * Stays kThreadFinishUnknown when there is no core to run.
	 */
	private ThreadFinishCause	finishCause;
	
	
	
	public UseXmlTask (UseXmlCoreBase useCore)
	{
		this.currentUseCore = useCore;
		this.currentUseCore.setListener(this);
		this.finishCause = ThreadFinishCause.kThreadFinishUnknown;
	}
	
	
	
	
	public void setListener(UseXmlTaskListener listener)
	{
		mListener = listener;
	}

	
	/**
	 * Only asks the core to cancel and does not cancel the AsyncTask, so onPostExecute still runs
	 * and reports the cause the core returns.
	 */
	public void stopThread()
	{
		CommonLogging.logger(1, TAG, "エクスポートスレッド終了");
		if (null != this.currentUseCore) {
			currentUseCore.notifyCancel();
		}
	}
	
	
	
	@Override
	public void onXmlCoreProgress(double doneRate) 
	{
		publishProgress(doneRate);
	}
	
	
	protected void onPreExecute() {
		
	}
	
	
	@Override
	protected Void doInBackground(Integer... param) {
		
		// With no mode argument, the result is kThreadFinishFailed and the started callback is
		// never posted.
		if ((null != param) && (param.length > 0)) {
			
			// doInBackground runs off the handler's thread, so the started callback is posted
			// there rather than called directly.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (null != mListener) {
						mListener.onXmlThreadStarted();
					}
				}
			});

			if (null != this.currentUseCore){
				
				if(param[0] == XML_TASK_MODE_READ) {
					finishCause = currentUseCore.doReadXml();
					if (finishCause == ThreadFinishCause.kThreadFinishSuccess) {
						finishCause = currentUseCore.doAfterRead();
					}
					
				} else {
					finishCause = currentUseCore.doPreWrite();
					if (finishCause == ThreadFinishCause.kThreadFinishSuccess) {
						finishCause = currentUseCore.doWriteXml();
					}
				}
			}
		} else {
			this.finishCause = ThreadFinishCause.kThreadFinishFailed;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Double... values) {
		
		if (null != mListener) {
			mListener.onXmlThreadProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		
		CommonLogging.logger(1, TAG, "エクスポートスレッド終了通知");
		HashMap<String, Object> paramDict = null;
		

		if(null != this.currentUseCore) {
			paramDict = currentUseCore.finishParamDict;
		}
		
		
		if (null != mListener) {
			mListener.onXmlThreadFinished(this.finishCause, paramDict);
		}
	}
	
	
}
