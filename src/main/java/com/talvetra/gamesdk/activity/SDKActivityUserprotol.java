/*
 * Shows one fixed portal page in a WebView below an inflated title bar, with a centred progress
 * spinner while pages load. initViews builds the layout and calls initWebView to set up settings
 * and clients. It then calls loadUrl before setting the content view, and initEvent wires the back
 * button to finish the activity. JavaScript alert, confirm and prompt calls are shown through
 * MAlertDialog, and downloads are passed to other apps as ACTION_VIEW intents. A failed load is
 * replaced by a local error page with a reload control, and the WebView stays hidden until a page
 * first finishes.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnCancelButtonListener;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;

public class SDKActivityUserprotol extends BaseActivity{
	/**
	 * Created in initViews and read again inside initWebView and the client callbacks; it is the
	 * same view that initWebView receives as webView.
	 */
	private WebView mWebView = null;
	private RelativeLayout btnBack = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initEvent();
	}
	
	private void initViews(){
		RelativeLayout mLayout = new RelativeLayout(this);
		
		LayoutParams relLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		mLayout.setLayoutParams(relLayoutParams);
		// Inflated without a parent, so its layout params are supplied separately when it is added
		// to mLayout.
		View titleLayout = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout", "sdk_include_title"), null);
		LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleLayout.setPadding(0, 15, 0, 15);
		// The id set here is what the BELOW rule on webParams refers to; changing one without the
		// other lets the WebView overlap the title bar.
		titleLayout.setId(MResource.getIdByName(this, "id", "mdk_userpotol_title_id"));
		titleLayout.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_blue"));
		
		// Must be found here, because initEvent runs after initViews and dereferences btnBack.
		btnBack = (RelativeLayout)titleLayout.findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
	    
		mLayout.addView(titleLayout,titleLayoutParams);
		
		//web
		LayoutParams webParams= new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		webParams.addRule(RelativeLayout.BELOW, MResource.getIdByName(this, "id", "mdk_userpotol_title_id"));
		mWebView = new WebView(this);
		
		ProgressBar mProgressBar = new ProgressBar(this);
		// Settings and clients are installed before the view is added and before loadUrl, so the
		// very first load already uses them.
		initWebView(mWebView, mProgressBar);
		mLayout.addView(mWebView, webParams);
		
		//progress bar
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner sits in a wrapper, and progressParams is applied again when the wrapper is
		// added, because the CENTER_IN_PARENT rule only takes effect on a child of the
		// RelativeLayout.
		LinearLayout layout = new LinearLayout(this);
		layout.addView(mProgressBar, progressParams);
		mLayout.addView(layout, progressParams);
		
		// Kept hidden until onPageFinished makes it visible, so only the spinner shows during the
		// first load.
		mWebView.setVisibility(View.GONE);
		loadUrl();
		this.setContentView(mLayout);
	}
	
	private void initEvent(){
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SDKActivityUserprotol.this.finish();
			}
		});
	}
	
	private void loadUrl(){
		// Read after initWebView appended the SDK suffix, so the log shows the final user agent.
		String userAgent = mWebView.getSettings().getUserAgentString();
		MoMoLog.w( "userAgent = " + userAgent);
		mWebView.loadUrl("https://sdk-portal.example/?action=eventDetail&post_id=13797");
	}
	
	// Escapes text so it can be placed inside an HTML attribute within a JavaScript string
	private static String escapeForMarkup(String text) {
		// Null in gives null out.
		if (text == null) {
			return null;
		}
		// The ampersand goes first so the entities added by later replacements are not escaped
		// again: "a<b" becomes "a&lt;b", whereas escaping & last would give "a&amp;lt;b".
		// Backslash becomes an entity so it cannot act as an escape inside the surrounding
		// JavaScript string.
		return text.replace("&", "&amp;").replace("\\", "&#92;").replace("\"", "&quot;")
				.replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void initWebView(WebView webView, final View loadingView){
		// Runs before any setting or load, so the first request is made after the cookie clear.
		SDKKit.defaultkit().clearCookies(this);
		WebSettings webSettings = webView.getSettings();
		// With no cache every load goes to the network, so an offline load ends in onReceivedError
		// rather than showing a stored copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setMixedContentMode exists only from Lollipop, so older devices skip the call.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// Extends the default user agent instead of replacing it; mWebView and webView are the
		// same object here.
		webSettings.setUserAgentString(mWebView.getSettings().getUserAgentString()+ " momogame-sdk/1.1.0");
		
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}

			@Override
			public boolean onJsAlert(WebView view, String url, final String message,
					final JsResult result) {
				MoMoLog.i(url+"   弹出alert====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				// Not cancelable, no cancel button and keys blocked, so the alert shows with a
				// single button.
				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.setBlockKeyCode(true);
				mAlertDialog.customViewDialog(message);
			
				// Confirmed right after the dialog is built, so the page's alert() returns without
				// waiting for the user to close it.
				result.confirm();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, final String message,
					final JsResult result){
				MoMoLog.i(url+"   弹出onJsConfirm====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setBlockKeyCode(true);
				// The buttons exist only once the dialog is built, so it is built before their
				// listeners are set.
				AlertDialog alertDialog = mAlertDialog.customViewDialog(message);
				// Returning true makes the app answer the JsResult, so the page's confirm() stays
				// blocked until one of these three listeners calls confirm or cancel.
				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
					
					@Override
					public void onConfirmListener() {
						result.confirm();
					}
				});
				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {
					
					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});
				// Closing the dialog by back key or outside touch counts as a cancel.
				alertDialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				return true;
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				MoMoLog.i(url+"   弹出onJsConfirm====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setBlockKeyCode(true);
				// Single-line field prefilled with the page's default value; confirm hands back
				// whatever text it holds at that moment.
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				AlertDialog alertDialog = mAlertDialog.customViewDialog(et, getString(MResource.getIdByName(SDKActivityUserprotol.this, "string", "mdk_tips")), message);
				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
					
					@Override
					public void onConfirmListener() {
						result.confirm(et.getText().toString());
					}
				});
				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {
					
					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});
				// An outside touch also answers the prompt, so the page's prompt() call returns.
				alertDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				return true;
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Handed to any app that can view the URL, rather than downloaded inside the
				// WebView.
				Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {

			/** 
			 * Shows a toast and replaces the failed page with a local error page.
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// A host lookup failure gets one message and every other error code gets the
				// other.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					Toast.makeText(SDKActivityUserprotol.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SDKActivityUserprotol.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				MoMoLog.i("failingUrl========"+failingUrl);
				// Only when the portal page itself fails is the whole document replaced, with
				// failingUrl as the history URL and a button whose load() navigates back to the
				// portal. Any other failing URL, such as a link followed from inside the page,
				// instead gets its body swapped by a javascript: URL.
				if (!StringUtils.isEmpty(failingUrl)
						&& failingUrl.equals("https://sdk-portal.example/?action=eventDetail&post_id=13797")) {
					MoMoLog.i("1");
					// The reload button loads the portal page again.
					String head = "<head><script type='text/javascript'> function load() { location.href='https://sdk-portal.example/?action=eventDetail&post_id=13797';} </script></head>";
					String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
							+ "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='load()' /></body>";
					String html = "<html>" + head + data + "</html>";
					view.loadDataWithBaseURL(null, html, "text/html", "utf-8", failingUrl);
				} else{
					MoMoLog.i("2");
					// failingUrl is escaped before going into the href, and the markup uses
					// single-quoted attributes so it fits inside the double-quoted string built
					// below.
					String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='"
							+ escapeForMarkup(failingUrl) + "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' "
							+ "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
					String openJsMethod = "javascript:document.body.innerHTML=\""+data+"\"";
					view.loadUrl(openJsMethod);
				}
				if(loadingView != null) {
					// Hidden here as well as in onPageFinished, so the spinner also clears on a
					// failed load.
					loadingView.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("on page started, url = " + url);

				if(loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished, url = " + url);
				// Makes the WebView visible once the first page finishes; nothing hides it again
				// afterwards.
				mWebView.setVisibility(View.VISIBLE);
				if(loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MoMoLog.i("override url loading, url = " + url);
				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			}
		});

	}

}
