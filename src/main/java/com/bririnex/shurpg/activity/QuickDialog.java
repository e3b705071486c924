/*
 * Builds a styled dialog with up to two buttons and tracks its visibility on the application.
 * DialogBuilder collects a title, a message or custom view, and button texts with their listeners.
 * create() inflates the shared dialog layout, hides any button that has no text and wires
 * listeners that receive the dialog itself. The built dialog sets flag22 on start and on focus
 * gain, and clears it on dismiss and on focus loss. It records the time at creation, on start and
 * on each focus change.
 */
package com.bririnex.shurpg.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;

/**
 * Dialog that keeps the application's focus flag (flag22) in step with whether it is shown and
 * focused.
 */
public class QuickDialog extends Dialog {

	/**
	 * The theme id is passed straight to Dialog; create() always uses R.style.dialog.
	 */
	public QuickDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * flag22 is cleared only after super.dismiss() returns, so it stays true while the dismiss
	 * itself runs.
	 */
	@Override
    public void dismiss(){
		super.dismiss();
		CalnoroApplication.getInstance().flag22=false;
	}
	/**
	 * Marks the dialog as shown as soon as it starts, before any focus change arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();
		CalnoroApplication.setDurationMillis( System.currentTimeMillis());
		CalnoroApplication.getInstance().flag22=true;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus also resets flag1..flag21 to false. Losing focus only clears flag22 (the
		// focus flag) and records the time.
		if (hasFocus) {
			CalnoroApplication.setDurationMillis( System.currentTimeMillis());
			CalnoroApplication.getInstance().flag22=true;
			CalnoroApplication.getInstance().flag1=false;
			CalnoroApplication.getInstance().flag2=false;
			CalnoroApplication.getInstance().flag3=false;
			CalnoroApplication.getInstance().flag4=false;
			CalnoroApplication.getInstance().flag5=false;
			CalnoroApplication.getInstance().flag6=false;
			CalnoroApplication.getInstance().flag7=false;
			CalnoroApplication.getInstance().flag8=false;
			CalnoroApplication.getInstance().flag9=false;
			CalnoroApplication.getInstance().flag10=false;
			CalnoroApplication.getInstance().flag11=false;
			CalnoroApplication.getInstance().flag12=false;
			CalnoroApplication.getInstance().flag13=false;
			CalnoroApplication.getInstance().flag14=false;
			CalnoroApplication.getInstance().flag15=false;
			CalnoroApplication.getInstance().flag16=false;
			CalnoroApplication.getInstance().flag17=false;
			CalnoroApplication.getInstance().flag18=false;
			CalnoroApplication.getInstance().flag19=false;
			CalnoroApplication.getInstance().flag20=false;
			CalnoroApplication.getInstance().flag21=false;

		} else {
			CalnoroApplication.getInstance().flag22=false;
			CalnoroApplication.setDurationMillis( System.currentTimeMillis());
		}
	}

	/**
	 * Each setter overwrites the previous value and returns the builder, so a later setMessage
	 * replaces an earlier setMessageRes. Nothing is built until create() is called.
	 */
	public static class DialogBuilder {
		private Context context;
		private View contentView;
		private String titleText;
		private String messageText;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;

		private DialogInterface.OnClickListener negativeListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * The resource variants resolve the text at once and cast it to String, so the resource
		 * must be plain text; styled text comes back as a Spanned, which the cast rejects.
		 */
		public DialogBuilder setMessageRes(int messageRes) {
			this.messageText = (String) context.getText(messageRes);
			return this;
		}

		public DialogBuilder setTitleRes(int titleRes) {
			this.titleText = (String) context.getText(titleRes);
			return this;
		}

		public DialogBuilder setPositiveButtonRes(int res, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(res);
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButtonRes(int res, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(res);
			this.negativeListener = listener;
			return this;
		}
		public DialogBuilder setView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public DialogBuilder setMessage(String message) {
			this.messageText = message;
			return this;
		}

		public DialogBuilder setTitle(String title) {
			this.titleText = title;
			return this;
		}

		public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Builds a new QuickDialog from the fields as they stand now. A message takes precedence:
		 * the custom view is used only when no message is set, and it then replaces everything in
		 * the content container.
		 */
		public QuickDialog create() {
			CalnoroApplication.setDurationMillis( System.currentTimeMillis());
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final QuickDialog dialog = new QuickDialog(context, R.style.dialog);
			View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.title)).setText(titleText);

			// set the confirm button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
				// A button with text but no listener is shown but does nothing when clicked. The
				// listener gets the dialog and BUTTON_POSITIVE, and the click itself does not
				// dismiss the dialog, so a listener that should close it must call dismiss.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// A button without text is set to GONE, so it takes no space in the layout.
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
				// Wired the same way as the positive button, but passes BUTTON_NEGATIVE.
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the content message
			if (messageText != null) {
				((TextView) layout.findViewById(R.id.message)).setText(messageText);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
