/*
 * Shows the page given by the "url" intent extra in a WebView with JavaScript enabled. Links
 * followed from that page are loaded in the same view. The left title-bar button closes the
 * screen. onCreate is bracketed by TraceMachine enter and exit calls, and onStart and onStop
 * report to ApplicationStateMonitor.
 */
package ray.toolkit.ursuiwidget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import ray.toolkit.ursuiwidget.ResourceIds;

@Instrumented
public class WebviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with TraceMachine.exitMethod as the last step of onCreate.
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.layout.activity_webview);

		findViewById(ResourceIds.id.layout_titlebar_menu_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebviewActivity.this.finish();
			}
		});
		// The extras are expected to carry the target address as a string under "url".
		Bundle bundle = this.getIntent().getExtras();
		final String url = bundle.getString("url");
		
		WebView webView = (WebView) this.findViewById(ResourceIds.id.urs_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		TraceMachine.exitMethod();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports to ApplicationStateMonitor after the platform's own onStart has run.
		ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
	}

}
