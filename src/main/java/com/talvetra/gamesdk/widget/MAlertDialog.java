/*
 * Builds and shows a styled AlertDialog whose whole window content is a layout looked up by name,
 * holding an optional message text, an optional caller view, a title row, a close icon and confirm
 * and cancel buttons. The flag setters must be called before customViewDialog, because it reads
 * the flags once while building. It also stores the icon and both buttons in fields. setTitleIcon
 * and the button-listener setters write through those fields, so before the first customViewDialog
 * call they find them null. The listener fields themselves are read at click time, so a listener
 * set after showing still runs.
 */
package com.talvetra.gamesdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 自定义样式的AlertDialog
 */

public class MAlertDialog {
	private ImageView titleIcon;
	private Context context;
	private Button btnCancel;
	private Button btnConfirm;
	private boolean isHideCancelBtn;
	private boolean isShowTitle = true;
	private boolean isShowTitleIcon = true;
	private boolean isCancelable = true;
	private boolean isBlockKeyCode = false;
	private OnConfirmButtonListener mOnConfirmButtonListener;
	private OnCancelButtonListener mOnCancelButtonListener;

	public MAlertDialog(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Overloads funnel into the three-argument form, passing null for the missing title and
	 * content view.
	 */
	public AlertDialog customViewDialog(CharSequence instertText) {
		return customViewDialog(null, instertText);
	}

	public AlertDialog customViewDialog(CharSequence title,
			CharSequence instertText) {
		return customViewDialog(null, title, instertText);
	}

	public AlertDialog customViewDialog(View contentView,
			CharSequence title, CharSequence instertText) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogLayout = inflater.inflate(MResource.getIdByName(context,
				"layout", "sdk_dialog_layout"), null);
		LinearLayout contentLayout = (LinearLayout) dialogLayout
				.findViewById(MResource.getIdByName(context, "id",
						"id_content_layout"));
		// The message view is added only for non-empty text, and the LinkMovementMethod makes
		// links in spanned text clickable.
		if (!StringUtils.isEmpty(instertText)) {
			TextView mContent = new TextView(context);
		     mContent.setTextSize(11);
		     mContent.setTextColor(0xff555555);
			mContent.setText(instertText);
			mContent.setGravity(Gravity.CENTER);
			mContent.setEms(10);
			contentLayout.addView(mContent);
			mContent.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Added after the message, so a caller view sits below the text.
		if (contentView != null) {
			contentLayout.addView(contentView);
		}
		// The title row is only switched to visible here, so with the flag off it keeps whatever
		// visibility the layout gives it; a null or empty title falls back to a fixed default
		// label.
		if (getIsShowTitle()) {
			  TextView mDialogTitle = (TextView) dialogLayout.findViewById(MResource.getIdByName(context, "id",
                      "id_dialog_title_tv"));
          
              mDialogTitle.setVisibility(View.VISIBLE);
              dialogLayout.findViewById(MResource.getIdByName(context, "id",
      				"id_dialog_title_line")).setVisibility(View.VISIBLE);
              if (!StringUtils.isEmpty(title)) {
                  mDialogTitle.setText(title);
              }else{
                  mDialogTitle.setText("提示");
              }
           
       
		}
		titleIcon = (ImageView) dialogLayout.findViewById(MResource.getIdByName(
				context, "id", "id_title_icon"));
		// The dialog is created before the icon listener is set so that the close icon can dismiss
		// it.
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this.context)
				.create();
		if ( getIsShowTitleIcon()) {
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAlertDialog.dismiss();
				}
			});
		} else {
			titleIcon.setVisibility(View.GONE);
		}
		Window window = mAlertDialog.getWindow();
		// show() runs first because AlertDialog installs its own content when it is first shown;
		// the setContentView call further down then replaces it with dialogLayout, and calling it
		// before show would be overwritten.
		mAlertDialog.show();
		mAlertDialog.setCancelable(this.isCancelable);
		// The key listener consumes every key, including back, so keys can never close the dialog
		// whatever the cancelable flag says.
		if (this.isBlockKeyCode) {
			mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		}
		// Clearing both flags lets focusable views in the caller's content take focus and
		// soft-keyboard input, and the soft input mode asks for the keyboard to show.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(MResource.getIdByName(context,
				"color", "sdk_white_trans_0"));
		window.setContentView(dialogLayout);
		
		btnConfirm = ((Button)dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_confirm_btn")));
        // The default label is written only when no listener is stored yet; otherwise the freshly
        // inflated button keeps its layout text.
        if(mOnConfirmButtonListener == null) {
            btnConfirm.setText("确  定");
        }
		btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    // Runs the listener first and then dismisses, so each click both calls back
				    // and closes the dialog.
				    if(mOnConfirmButtonListener != null) {
				        mOnConfirmButtonListener.onConfirmListener();
				    }
					mAlertDialog.dismiss();
				}
			});
		btnCancel = ((Button)dialogLayout.findViewById(MResource.getIdByName(context, "id", "id_dialog_cancel_btn")));
		if(mOnCancelButtonListener == null) {
		    btnCancel.setText("取  消");
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    if(mOnCancelButtonListener != null) {
                     mOnCancelButtonListener.onCancelListener();
                 }				    
				mAlertDialog.dismiss();
			}
		});
		// Visibility is set in both branches, so the button follows the flag value held at build
		// time.
		if(this.isHideCancelBtn) {
		    btnCancel.setVisibility(View.GONE);
		}else {
		    btnCancel.setVisibility(View.VISIBLE);
		}
		return mAlertDialog;
	}

	/**
	 * Acts on the icon from the most recent customViewDialog call and forces it visible even when
	 * setIsShowTitleIcon(false) hid it, loading the drawable by resource name.
	 */
	public void setTitleIcon(String resName) {
		titleIcon.setVisibility(View.VISIBLE);
		titleIcon.setBackgroundResource(MResource.getIdByName(this.context,
				"drawable", resName));
	}

	public void setIsShowTitleIcon(boolean isShowTitleIcon) {
		this.isShowTitleIcon = isShowTitleIcon;
	}

	public boolean getIsShowTitleIcon() {
		return this.isShowTitleIcon;
	}

	public void setIsShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	private boolean getIsShowTitle() {
		return this.isShowTitle;
	}

	/**
	 * Like the other flag setters, this affects only the next customViewDialog call, not a dialog
	 * already shown.
	 */
	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public void setBlockKeyCode(boolean isBlockKeyCode) {
		this.isBlockKeyCode = isBlockKeyCode;
	}

	public void setIsHideCancelBtn(boolean isHideCancelBtn) {
		this.isHideCancelBtn = isHideCancelBtn;
	}

	public interface OnConfirmButtonListener {
        public void onConfirmListener();
    }
	/**
	 * Resets the label on the current button and stores the listener, which the click handler
	 * reads when clicked.
	 */
	public void setOnConfirmButtonListener(OnConfirmButtonListener listener) {
        btnConfirm.setText("确  定");
        this.mOnConfirmButtonListener = listener;
    }
	public void setOnConfirmButtonListener(String text,OnConfirmButtonListener listener) {
        btnConfirm.setText(text);
        this.mOnConfirmButtonListener = listener;
    }
	
	public interface OnCancelButtonListener {
        public void onCancelListener();
    }
    public void setOnCancelButtonListener(OnCancelButtonListener listener) {
        btnCancel.setText("取  消");
        this.mOnCancelButtonListener = listener;
    }
    public void setOnCancelButtonListener(String text,OnCancelButtonListener listener) {
        btnCancel.setText(text);
        this.mOnCancelButtonListener = listener;
    }	
    
}
