/*
 * Launch screen that decides whether the app may start and where it goes next. onCreate first
 * checks that the WebView class can be loaded; without it a blocking dialog ends the process. On a
 * first run the privacy dialog must be agreed to, which stores isFirstRun=false in the "share"
 * preferences; later runs go straight on. proceedToNextScreen then sets up crash reporting and app
 * services, enables the pattern-code manager, and after 2 seconds forwards the launch extras to
 * either pattern verification (action 1) or the add-mobile-account page before finishing itself.
 */
package com.netease.urs.android.accountmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.urs.android.accountmanager.AppCreator;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.AppInfoReporter;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.BaseActivity;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;
import com.netease.urs.android.accountmanager.widgets.UserPrivacyDialog;

import ray.toolkit.pocketx.tool.DelayTask;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class StartupActivity extends BaseActivity{

    /**
     * Set to true on whichever intent this activity launches next.
     */
    public static final String PASS_FLAG_EXTRA = "_IK_StartupActivity_PASS_FLAG";
    /**
     * Pending 2-second hand-off, kept so onDestroy can cancel it.
     */
    private DelayTask delayTask;
    /**
     * Created in onCreate and used by the privacy dialog's agree callback to persist the first-run
     * flag.
     */
    private SharedPreferences.Editor editor;

    private void initCrashReporter(){
        if(AppEnv.isReleaseEnv()){// 测试环境不统计crash
            Context mContext = getApplicationContext();
            UserStrategy strategy = new UserStrategy(mContext);
            strategy.setChannel(AppEnv.getChannel());
            strategy.setBreadcrumbCount(10); // 本地操作日志大小

            // The channel is compared case-insensitively; only "urs" gets the fixed version suffix
            // on crash reports.
            if("urs".equalsIgnoreCase(AppEnv.getChannel())){
                strategy.setVersionSuffix(".22102001");
            }

            CrashHandler.init(mContext, strategy);
            CrashHandler.leaveBreadcrumb("URSAM");
        }
    }

    /**
     * Probes for WebView by touching its class; any Throwable, such as a class-loading error when
     * WebView is absent, yields false. The println exists only to force the class reference.
     */
    boolean isWebViewAvailable(){
        try{
            System.out.println(WebView.class.getSimpleName());
        } catch(Throwable ex){
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        // The flag defaults to true when the key was never written, so a fresh install always
        // shows the privacy dialog.
        SharedPreferences settings = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        editor = settings.edit();
        if(isWebViewAvailable()){
            if(isFirstRun){
                showPrivacyDialog();
            } else{
                proceedToNextScreen();
            }
        } else{
            Tracker.logErrorMessage("Critical", "WebViewNotFound");
            showWebViewMissingDialog();
        }
    }

    void showPrivacyDialog(){
        UserPrivacyDialog dialog = new UserPrivacyDialog(this);
        dialog.setOnActionListener(new UserPrivacyDialog.OnActionListener(){

            @Override
            public void onOpenAgreement(String url){
                // Null or empty links are ignored; anything else opens in WebViewActivity.
                if(TextUtils.isEmpty(url))
                    return;
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }

            @Override
            public void onAgree(){
                // commit writes synchronously, so the flag is stored before moving on; choosing
                // exit leaves it true and the dialog returns next launch.
                editor.putBoolean("isFirstRun", false);
                editor.commit();
                proceedToNextScreen();
            }

            @Override
            public void onExit(){
                finish();
            }
        });
        dialog.show();
    }

    void showWebViewMissingDialog(){
        // The close button is the only way out: it finishes and ends the process, since the app
        // cannot proceed without WebView.
        DialogBuilder builder = new DialogBuilder(this).setMessage("您的系统没有安装WebView，请安装后再使用").addPositiveButton(getString(R.string.close), new DialogBuilder.OnClickListener(){
            @Override
            public boolean onClick(View v, DialogBuilder dialog){
                finish();
                System.exit(0);
                return false;
            }
        });
        builder.show();
    }

    void proceedToNextScreen(){
        // Reached only after consent or on a later launch, so crash and app-info reporting start
        // only after the privacy dialog was accepted once.
        initCrashReporter();

        AppCreator.init(getApplicationContext());
        new AppInfoReporter(getApplicationContext()).reportAppInfo();

        PatternCodeManager.getInstance().setEnabled(true);
        delayTask = new DelayTask(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                Intent mIntent;
                // A stored pattern code routes through verification with action 1, which makes
                // PatternVerifyActivity initialize push; otherwise the user goes to add a mobile
                // account.
                if(PatternCodeManager.getInstance().hasPatternCode()){
                    mIntent = new Intent(getApplicationContext(), PatternVerifyActivity.class);
                    mIntent.putExtra("_IK_PATTERN_VERIFIED_ACTION", 1);
                } else{
                    mIntent = new Intent(getApplicationContext(), PageAddMobileAccount.class);
                }
                mIntent.putExtra(PASS_FLAG_EXTRA, true);
                // Launch extras are copied after PASS_FLAG_EXTRA, so an incoming extra with the
                // same key overrides it.
                if(getIntent().getExtras() != null){
                    mIntent.putExtras(getIntent().getExtras());
                }
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                finish();
                return false;
            }
        });
        delayTask.schedule(2000L);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels the pending hand-off so a destroyed activity does not launch the next screen;
        // the task is null when consent was never given.
        if(delayTask != null){
            delayTask.cancel();
        }
    }
}
