/*
 * Shows a progress dialog for a database transfer whose title and progress message depend on the
 * type given at construction, DOWNLOAD or UPLOAD. Views are looked up in onCreate, so
 * setLoadingMessage and setProgress do nothing until the dialog has been created. The dialog
 * cannot be cancelled by the back key or outside touches; its cancel button only forwards to the
 * DatabaseCancelListener and does not dismiss the dialog itself.
 */
package com.peltevio.mobileasset.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.callback.DatabaseCancelListener;
import com.peltevio.mobileasset.util.Utils;

public class DBDownloadProgressDialog extends Dialog implements View.OnClickListener
{
	private TextView				progressMessageText;
	private DatabaseCancelListener	cancelListener;
	private Button					cancelBtn;
	private ProgressBar				progressBar;
	private TextView				loadingMessageText;
	/**
	 * Any value other than DOWNLOAD or UPLOAD leaves the layout's own title and progress message
	 * untouched.
	 */
	private int						type;

	public static final int			DOWNLOAD	= 1;
	public static final int			UPLOAD		= 2;

	public DBDownloadProgressDialog(Context context, DatabaseCancelListener cancelListener, int type)
	{
		super(context);
		this.cancelListener = cancelListener;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_progress_dialog);
		// With cancelling off, the dialog closes only when the caller dismisses it, for example
		// after the cancel listener runs.
		setCancelable(false);
		loadingMessageText = (TextView) findViewById(R.id.loading_dialog_loading_message_text);
		progressMessageText = (TextView) findViewById(R.id.loading_dialog_progress_message_text);
		progressBar = (ProgressBar) findViewById(R.id.loading_dialog_progressbar);
		cancelBtn = (Button) findViewById(R.id.loading_dialog_cancel_btn);

		cancelBtn.setText(Utils.getString(getContext(), "CANCEL_BUTTON"));
		cancelBtn.setOnClickListener(this);

		if (type == DOWNLOAD)
		{
			progressMessageText.setText(Utils.getString(getContext(), "IPSYNC_PROGRESS_GET_MOBILE_ASSET_DATA"));
			setTitle(Utils.getString(getContext(), "DOWNLOAD"));
		}
		else if (type == UPLOAD)
		{
			progressMessageText.setText(Utils.getString(getContext(), "IPSYNC_PROGRESS_UPLOADING"));
			setTitle(Utils.getString(getContext(), "MOBILEASSET_PPC_MAIN_MENU_UPLOAD"));
		}
	}

	public void setLoadingMessage(String message)
	{
		if (loadingMessageText != null)
		{
			loadingMessageText.setText(message);
		}
	}

	public void setProgress(int progress)
	{
		// Both views are assigned together in onCreate, so this check only guards against calls
		// made before creation; just the bar is updated.
		if (progressBar != null && progressMessageText != null)
		{
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Only the cancel button registers this dialog as its click listener, and a missing
		// listener makes the click do nothing.
		if (view == cancelBtn)
		{
			if (cancelListener != null)
			{
				cancelListener.onDatabaseCancel();
			}
		}
	}
}
