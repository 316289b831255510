/*
 * Screen that runs network diagnosis on a queue of hosts, one at a time, and shows each result in
 * a text view. onCreate copies the helper's host list into pendingHosts and starts the first
 * diagnosis. Each onDiagnoFinished posts through diagnoHelper a step that writes the result and
 * then starts the next host, so two diagnoses never overlap. The bottom button closes the screen,
 * and onDestroy empties the queue so that no later host is started.
 */
package ray.toolkit.ursuiwidget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;

import java.util.ArrayList;

import ray.toolkit.ursuiwidget.ResourceIds;
import ray.toolkit.ursuiwidget.tool.NetDiagnoHelper;

@Instrumented
public class NEURSNetworkActivity extends Activity implements OnClickListener, OnNetDiagnoListener {

	private TextView echoView;

	NetDiagnoHelper diagnoHelper;

	/**
	 * False until the first result arrives. That result replaces the placeholder header, and later
	 * results are appended.
	 */
	boolean diagnosing = false;
	/**
	 * Its own copy of the host list, consumed from the front.
	 */
	ArrayList<String> pendingHosts;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.layout.activity_neursnetwork);

		diagnoHelper = new NetDiagnoHelper();

		echoView = (TextView) findViewById(ResourceIds.id.echo);

		findViewById(ResourceIds.id.btnBottom).setOnClickListener(this);

		echoView.setText(String.format("网络诊断id:%s\r\n诊断中。。。\r\n", NetDiagnoHelper.getDiagnoId()));

		pendingHosts = new ArrayList<String>();
		if (NetDiagnoHelper.getHosts() != null) {
			pendingHosts.addAll(NetDiagnoHelper.getHosts());
		}
		startNextDiagnosis();
		TraceMachine.exitMethod();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onDiagnoFinished(final String result) {
		// The posted step first checks isDestroyed, so a result that arrives after the screen has
		// closed touches no views and starts nothing more.
		diagnoHelper.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) {
					return;
				}
				// The pattern matches a literal backslash followed by n. Each such pair becomes a
				// real line break.
				String content = result.replaceAll("\\\\n","\n");
				if (!diagnosing) {
					diagnosing = true;
					echoView.setText(String.format("网络诊断id:%s\r\n\r\n%s\r\n", NetDiagnoHelper.getDiagnoId(), content));
				} else {
					echoView.setText(String.format("%s%s\r\n", echoView.getText(), content));
				}

				startNextDiagnosis();
			}
		});
	}

	// Diagnoses the queued hosts one at a time, skipping empty entries.
	void startNextDiagnosis() {
		// With no diagnoser or an empty queue nothing happens, and that ends the chain of
		// diagnoses.
		if (NetDiagnoHelper.getDiagnoser() != null && pendingHosts.size() > 0) {
			String host = pendingHosts.get(0);
			pendingHosts.remove(0);
			if (TextUtils.isEmpty(host)) {
				startNextDiagnosis();
				return;
			}
			NetDiagnoHelper.getDiagnoser().netDiagno(host, "安卓诊断", this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
	}

	@Override
	protected void onDestroy() {
		// Emptying the queue makes any later startNextDiagnosis call do nothing.
		pendingHosts.clear();
		super.onDestroy();
	}

}
