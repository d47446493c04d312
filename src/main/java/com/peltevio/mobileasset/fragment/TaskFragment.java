/*
 * Runs web requests and background Runnables for its host activity, optionally behind a progress
 * dialog that marks one foreground operation at a time. executeRequest hands a BaseRequest and
 * codec to a RequestExecutor with this fragment as listener; onWebRequestComplete then clears the
 * dialog state on the main thread and forwards the response to the activity when it implements
 * WebRequestCompleteListener. executeTask wraps a Runnable in an AsyncTask and posts a
 * TaskCompletionEvent on the bus when it finishes. The instance is retained, and the stored
 * message, cancellable flag and cancel listener let onActivityCreated rebuild the dialog for a
 * recreated activity.
 */
package com.peltevio.mobileasset.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peltevio.mobileasset.callback.WebRequestCompleteListener;
import com.peltevio.mobileasset.codec.BaseCodec;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.TaskCompletionEvent;
import com.peltevio.mobileasset.request.BaseRequest;
import com.peltevio.mobileasset.response.BaseResponse;
import com.peltevio.mobileasset.transport.RequestExecutor;
import com.peltevio.mobileasset.util.Logger;
import com.peltevio.mobileasset.util.Utils;

public class TaskFragment extends Fragment implements WebRequestCompleteListener {

	private static final String TAG = "TaskFragment";

	/** Indicates whether or not a foreground task is running */
	boolean foregroundTaskRunning;

	/** Request executor */
	RequestExecutor foregroundRequestExecutor;

	/** Invoked upon completion of web request execution */
	WebRequestCompleteListener executorListener;

	/** Progress dialog */
	ProgressDialog progressDialog;

	/** Progress dialog message */
	private String progressMessage;

	/** Indicates whether or not progress dialog can be cancelled */
	boolean progressCancellable;

	/** Progress dialog cancellation listener */
	private DialogInterface.OnCancelListener progressDialogCancelListener;

	/**
	 * Created in onCreate, which runs on the main thread, so Runnables posted from
	 * notifyExecutorListener run there.
	 */
	Handler handler;

	/**
	 * Holds the task last started by executeTask; its cancel listener cancels whatever this holds
	 * at that moment, and onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, with its executor, task and dialog state, through configuration
		// changes instead of creating a fresh fragment.
		setRetainInstance(true);
		handler = new Handler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only an activity implementing the callback is stored; otherwise executorListener keeps
		// its earlier value, and completion with a null listener is just logged.
		if (activity instanceof WebRequestCompleteListener) {
			this.executorListener = (WebRequestCompleteListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A dialog from the destroyed activity can't be reused, so a new one is built for
		// getActivity() from the saved message, cancellable flag and cancel listener.
		if (this.foregroundTaskRunning) {
			if (this.progressCancellable) {
				progressDialog = Utils.getCancellableProgressDialog(getActivity(),
						this.progressDialogCancelListener, this.progressMessage);
			} else {
				progressDialog = Utils.getNonCancellableProgressDialog(getActivity(),
						this.progressMessage);
			}
			progressDialog.show();
		}
	}

	/**
	 * Same as the five-argument form, with the text Utils.getString returns for progress_loading.
	 */
	public void executeRequest(BaseRequest webRequest, BaseCodec codec, boolean blockTouchInput,
			boolean cancellable) {
		executeRequest(webRequest, codec, blockTouchInput,
				cancellable,
				Utils.getString(getActivity(), "progress_loading"));
	}

	public void executeRequest(BaseRequest webRequest, BaseCodec codec, boolean blockTouchInput,
			boolean cancellable, String progressMessage) {
		// Rejecting other threads keeps dialog creation and the unsynchronized state fields on the
		// main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(
					"TaskFragment.executeRequest() should be invoked on UI thread");
		}

		// Only one blocking operation may run; a non-blocking request skips this check and shows
		// no dialog.
		if (blockTouchInput && this.foregroundTaskRunning) {
			throw new IllegalStateException("A foreground task is alreading running");
		}

		final RequestExecutor requestExecutor = new RequestExecutor(getActivity(), this,
				webRequest, codec);
		// State is stored before the dialog is shown so onActivityCreated can recreate it if the
		// activity is rebuilt while the request runs.
		if (blockTouchInput) {
			this.foregroundTaskRunning = true;
			this.progressMessage = progressMessage;
			this.foregroundRequestExecutor = requestExecutor;
			this.progressCancellable = cancellable;
			FragmentActivity activity = getActivity();
			if (cancellable) {
				this.progressDialogCancelListener = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Null means completion already cleared the state, so a late cancel does
						// nothing; otherwise the executor is cancelled and the fields reset,
						// allowing a new blocking request at once.
						if (TaskFragment.this.foregroundRequestExecutor != null) {
							TaskFragment.this.foregroundRequestExecutor.cancel(true);
							TaskFragment.this.foregroundTaskRunning = false;
							TaskFragment.this.progressDialog = null;
							TaskFragment.this.progressDialogCancelListener = null;
							TaskFragment.this.progressMessage = null;
							TaskFragment.this.foregroundRequestExecutor = null;
						}
					}
				};
				progressDialog = Utils.getCancellableProgressDialog(activity,
						progressDialogCancelListener, progressMessage);
			} else {
				progressDialog = Utils.getNonCancellableProgressDialog(activity, progressMessage);
			}
			progressDialog.show();
		}
		requestExecutor.execute();
	}

	public void executeTask(final Runnable runnable, final String taskId,
			final boolean blockTouchInput, final boolean cancellable) {
		executeTask(runnable, taskId, blockTouchInput, cancellable,
				Utils.getString(getActivity(), "progress_loading"));
	}

	public void executeTask(final Runnable runnable, final String taskId,
			final boolean blockTouchInput, final boolean cancellable, final String progressMessage) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(
					"TaskFragment.executeRequest() should be invoked on UI thread");
		}

		if (blockTouchInput && this.foregroundTaskRunning) {
			throw new IllegalStateException("A foreground task is alreading running");
		}

		// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
		// thread, all sharing the fragment's fields.
		task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Foreground state is set here rather than before execute(); AsyncTask calls
				// onPreExecute on the main thread inside execute(), so isForegroundTaskRunning is
				// already true when executeTask returns.
				if (blockTouchInput) {
					FragmentActivity activity = getActivity();
					TaskFragment.this.foregroundTaskRunning = true;
					TaskFragment.this.progressMessage = progressMessage;
					TaskFragment.this.progressCancellable = cancellable;
					if (cancellable) {
						progressDialogCancelListener = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// A cancelled AsyncTask gets onCancelled instead of onPostExecute,
								// so this listener resets the foreground fields itself.
								if (task != null) {
									task.cancel(true);
								}
								TaskFragment.this.foregroundTaskRunning = false;
								TaskFragment.this.progressDialog = null;
								TaskFragment.this.progressDialogCancelListener = null;
								TaskFragment.this.progressMessage = null;
							}
						};
						progressDialog = Utils.getCancellableProgressDialog(activity,
								progressDialogCancelListener, progressMessage);
					} else {
						progressDialog = Utils.getNonCancellableProgressDialog(activity,
								progressMessage);
					}
					progressDialog.show();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				Logger.debug(TAG, "Starting task [" + taskId + "]");
				runnable.run();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Clears the same state as the cancel listener plus the task reference, so the
				// next blocking call passes the running check.
				TaskFragment.this.foregroundTaskRunning = false;
				if (TaskFragment.this.progressDialog != null
						&& TaskFragment.this.progressDialog.isShowing()) {
					TaskFragment.this.progressDialog.dismiss();
				}
				TaskFragment.this.progressDialog = null;
				TaskFragment.this.progressDialogCancelListener = null;
				TaskFragment.this.progressMessage = null;
				TaskFragment.this.task = null;

				// The event carries the taskId so subscribers can tell which task finished.
				if (!isCancelled()) {
					TaskCompletionEvent taskCompletionEvent = new TaskCompletionEvent();
					taskCompletionEvent.taskId = taskId;
					Logger.debug(TAG, "Posting task completion event [taskId = "
							+ taskCompletionEvent.taskId + "]");
					BusProvider.getBusInstance().post(taskCompletionEvent);
				}
			};
		};
		task.execute();
	}

	/**
	 * Lets callers check before a blocking call, since a second blocking executeRequest or
	 * executeTask throws IllegalStateException.
	 */
	public boolean isForegroundTaskRunning() {
		return this.foregroundTaskRunning;
	}

	/**
	 * Notifies listener upon request execution completion.
	 */
	private void notifyExecutorListener(final BaseResponse baseResponse, final boolean completed) {
		// Posting through handler moves the cleanup and callback onto the main thread whatever
		// thread reports completion, and the dialog is gone before the activity sees the response.
		handler.post(new Runnable() {

			@Override
			public void run() {
				TaskFragment.this.foregroundTaskRunning = false;
				if (TaskFragment.this.progressDialog != null
						&& TaskFragment.this.progressDialog.isShowing()) {
					TaskFragment.this.progressDialog.dismiss();
				}
				TaskFragment.this.progressDialog = null;
				TaskFragment.this.progressDialogCancelListener = null;
				TaskFragment.this.progressMessage = null;
				TaskFragment.this.foregroundRequestExecutor = null;
				if (TaskFragment.this.executorListener == null) {
					Logger.w(TAG, "executorListener is null");
					return;
				}

				TaskFragment.this.executorListener.onWebRequestComplete(baseResponse);
			}
		});

	}

	/**
	 * Reference to this method should be made from {@link Activity#onDestroy()} in order to
	 * dismiss progress dialog if it was being shown at the moment of call to onDestroy().
	 */
	public void onActivityDestroy() {
		Logger.v(TAG, "onActivityDestroy()");

		// Only dismisses; the foreground fields stay set, so if work is still running
		// onActivityCreated shows a new dialog on the next activity.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void onWebRequestComplete(BaseResponse baseResponse) {
		// Reached from the RequestExecutor that executeRequest created with this fragment as its
		// listener.
		notifyExecutorListener(baseResponse, true);
	}
}
