/*
 * Runs a BaseRequest's execute on the AsyncTask thread pool and reports back on the main thread.
 * Listener mode, built with a RequestListener, can show a modal progress dialog and calls onResult
 * with the parsed result or onError. Callback mode passes the task parameters and the request
 * itself to a ResultCallback, which must check the outcome itself.
 */
package com.jalvador.net;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.RejectedExecutionException;

public class RequestTask extends AsyncTask <Object, Void, Object> {
	BaseRequest request;
	int requestCode;
	RequestListener listener;
	ProgressDialog progressDialog;
	ResultCallback callback = null;
	
	public interface ResultCallback {
		public void onRequestResult(Object result, Object data);
	}
	
	/**
	 * When non-zero, the dialog text is read from this string resource instead of the default
	 * message.
	 */
	static int messageResId=0;
	public RequestTask(BaseRequest r,RequestListener l,int rc,boolean ns){
		configure(r, l,rc,ns);
	}
	
	public RequestTask(BaseRequest r, ResultCallback rc){
		request = r;
		listener = null;
		callback = rc;
		progressDialog = null;
	}
	
	private void configure(BaseRequest r,RequestListener l,int rc,boolean ns){
		request = r;
		listener = l;
		requestCode = rc;
		// ns true means no progress dialog; otherwise the listener's context is used to build one.
		if(ns){
			progressDialog = null;
		}else{
			progressDialog = new ProgressDialog(l.getContext());		
			String msg = "Please Wait...";
			
			if(messageResId!=0){
				msg = l.getContext().getResources().getString(messageResId);
			}
			progressDialog.setMessage(msg);
			
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);			
		}
	}
	
	public void start(Object param){
		try{
			// the task is only started on HONEYCOMB and later
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// use the new AsyncTask API
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param );
			}
		} catch(RejectedExecutionException rejectedException) {
			// The request never ran, so it reports as failed, as a finished task would.
			onPostExecute(new Object[]{param});
		}
	}
	
	protected void updateProgress(Void... values) {
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// cached requests run at a slightly higher priority
		Process.setThreadPriority(request.useCache?-1:Process.THREAD_PRIORITY_BACKGROUND);
		request.execute();
		// The parameters come back as the result, which is how ImageLoader recovers its
		// PendingImage in callback mode.
		return params;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if(listener == null ){
			// report the result to the callback
			if(callback != null) {
				callback.onRequestResult(result, request);
			}
		} else if (request == null || !(request.isSuccess()) || listener == null){
			listener.onError(requestCode);			
		}else{
			listener.onResult(request.result,requestCode);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.progressDialog != null){
			progressDialog.show();		
		}
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}
	
}
