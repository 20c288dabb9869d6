/*
 * Hosts the game's main Android activity. It builds a full-screen, immersive layout around a view
 * that a subclass supplies. It then passes each lifecycle, key, sensor, result and intent callback
 * on to that view, to the event bus from ServiceLocator, and to the ZjSdkApi singleton. A static
 * flag lets only one instance per process act as the main one; any later instance finishes at
 * once, and its hooks skip the forwarding. Push extras from the launch intent or a new intent are
 * copied into static ZPushes fields before the view sees the intent. The SDK is started only after
 * a stored or freshly given consent, and destroying the main instance ends the process.
 */
package com.zf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.unifysdk.common.cp.callback.ZjInitCallBack;
import com.ss.unifysdk.usdk.ZjSdkApi;
import com.zf.pushes.ZPushes;
import com.zf3.core.ApplicationState;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.core.events.ActivityResultReceived;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;
import com.zf3.core.events.NewIntentReceived;
import com.zf3.deviceinfo.AndroidDeviceInfo;
import com.zf3.threads.IThreadManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Subclasses must implement createView and may override setUpIntentInterpreter. The activity is
 * its own accelerometer listener, registered in onResume and removed in onPause.
 */
public abstract class ZActivity extends FragmentActivity implements SensorEventListener {

    private static final String TAG = "ZActivity";
    /**
     * Created once by the main instance in onCreate. It stays null in an instance that finishes
     * early.
     */
    public ZView view;
    /**
     * Set only after the guard in onCreate passes, so the lifecycle hooks forward only for the
     * instance that owns the view.
     */
    protected boolean isMainActivity = false;
    /**
     * Shared by all instances in the process. The first onCreate sets it and that instance's
     * onDestroy clears it, so a second launch while the first is alive finishes itself.
     */
    protected static boolean main = false;
    /**
     * Set by a back key press and consumed by the matching release, so a release whose press never
     * reached this activity goes to default handling.
     */
    private boolean isBackButtonPressed = false;

    /**
     * Holds the task built by setFullScreen. It stays null below API 16, which makes every later
     * re-apply do nothing.
     */
    private Runnable immersiveRunnable = null;

    /**
     * Must run before setContentView, because requestWindowFeature on the pre-16 branch is only
     * accepted before content is set; onCreate keeps that order.
     */
    private void setFullScreen()
    {
        if (Build.VERSION.SDK_INT >= 16)
        {
            // Starts from the decor view's current flags and ORs more in, so bits that are already
            // set are kept.
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            // Below API 19 only the status bar is hidden. From 19 the navigation bar is hidden
            // too, layout extends under both bars, and the sticky flag makes bars shown by a swipe
            // hide again.
            if (Build.VERSION.SDK_INT >= 19)
            {
                uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            final int finalUiFlags = uiFlags;
            // The combined value is captured once so that focus gain, dialog dismissal and bar
            // reappearance can re-apply it without recomputing it.
            immersiveRunnable = new Runnable() {
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(finalUiFlags);
                }
            };

            immersiveRunnable.run();
        }
        else
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= 28)
        {
            WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
            windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        final Runnable finalImmersiveRunnable = immersiveRunnable;
        // Fires re-application only when visibility is exactly SYSTEM_UI_FLAG_VISIBLE (zero),
        // meaning every hide flag was cleared. Below API 16 the captured task is null and nothing
        // runs.
        if(Build.VERSION.SDK_INT >= 11) getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            if (finalImmersiveRunnable != null) finalImmersiveRunnable.run();
                        }
                    }
                }
        );
    }

    /**
     * Turns an incoming intent into an event code that readIntentData queues on the view. When it
     * is null that step is skipped.
     */
    private AbstractIntentInterpreter intentInterpreter;

    /**
     * Works before or after the view exists. When the view is present, the same interpreter is
     * also handed to it.
     */
    public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter) {
        this.intentInterpreter = intentInterpreter;
        if (view!=null) {
            view.setIntentInterpreter(this.intentInterpreter);
        }
    }

    /**
     * Called by onCreate after createView and before the launch intent is read, so an override
     * that installs an interpreter sees the first intent. The default installs none.
     */
    protected void setUpIntentInterpreter() {
        setIntentInterpreter(null);
    }

    /**
     * Picks which intent supplies push data. If the passed intent is the current one, or the
     * current one lacks hasUnhandledPush=true, the passed intent is used only when it has
     * isPush=true. Otherwise the current intent wins. Example: in onNewIntent the current intent
     * is still the previous one, so an unhandled push on it is taken first.
     */
    private void readIntentData(Intent intent){
        //get not processed push notification from last activity or pass fresh incoming push intent
        Intent lastIntentOrNull = this.getIntent() == intent || !this.getIntent().getBooleanExtra("hasUnhandledPush", false)
                ? (intent.getBooleanExtra("isPush", false) ? intent : null)
                : this.getIntent();
        // Missing extras fall back to the None ordinal for the type and -1 for the id.
        if (lastIntentOrNull != null) {
            //process unhandled push intent
            ZPushes.pushType = lastIntentOrNull.getIntExtra("pushType", ZPushes.PushType.None.ordinal());
            ZPushes.pushId = lastIntentOrNull.getIntExtra("requestCode", -1);
            ZPushes.pushTitle = lastIntentOrNull.getStringExtra("title");
            ZPushes.pushMessage = lastIntentOrNull.getStringExtra("message");
            // Clearing the flag on the chosen intent stops a later call from reporting the same
            // push again.
            lastIntentOrNull.putExtra("hasUnhandledPush", false);
        } else {
            // With no push chosen, the static fields are reset so that values from an earlier push
            // don't linger.
            ZPushes.pushType = ZPushes.PushType.None.ordinal();
            ZPushes.pushId = -1;
            ZPushes.pushTitle = "";
            ZPushes.pushMessage = "";
        }

        // The interpreter always receives the passed intent, even when push data came from the
        // previous one.
        if (intentInterpreter==null) return;
        int appEvent = intentInterpreter.processIntent(intent);
        view.addEvent(appEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZLog.i(TAG,"blood-activity");
        // A second instance created while the main one lives finishes here and skips all setup,
        // leaving view null and isMainActivity false.
        if(main) {
            ZLog.i(TAG,"destroing half-blood-activity");
            finish();
            return;
        }

        setFullScreen();

        // When the system destroys activities as they are left, leaving this one would run
        // onDestroy, which exits the process; so the user is warned.
        tryShowDontKeepActivitiesPopup();

        isMainActivity = true;
        main = true;

        RelativeLayout relativeLayout = new RelativeLayout(this);
        view = createView(relativeLayout);
        // Set up after createView so setIntentInterpreter can reach the view, and before
        // readIntentData so the launch intent is interpreted.
        setUpIntentInterpreter();
        relativeLayout.addView(view);
        readIntentData(getIntent());
        setContentView(relativeLayout);

        Window window = getWindow();
        if(window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The consent dialog does not block, so onCreate goes on and posts its events before the
        // user answers. The SDK is initialized only once consent exists.
        if (isNotAgree()){
            OpenPrivacyPolicy();
        }else{
            initSDK();
        }
        // Registered and posted last, after the view is built and SDK start-up is requested.
        ServiceLocator.instance().set(new ApplicationState());
        ServiceLocator.instance().getEventBus().post(new GameActivityOnCreateCalled());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Other windows taking focus may clear the immersive flags, so the stored flags are
        // applied again whenever focus returns.
        if (hasFocus){
            if (immersiveRunnable != null) {
                immersiveRunnable.run();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // An instance that finished in onCreate still receives start and stop callbacks; this
        // check keeps it away from the null view.
        if(isMainActivity) {
            view.onStart();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnStartCalled());
            ZjSdkApi.getInstance().onStart(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(isMainActivity) {
            view.onStop();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnStopCalled());
            ZjSdkApi.getInstance().onStop(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if(isMainActivity) {
            view.onRestart();
            ZjSdkApi.getInstance().onRestart(this);
        }
    }

    @Override
    public void onPause()
    {
        // Teardown runs before super.onPause, while onResume does its setup after super.onResume.
        // The accelerometer is unregistered here so readings stop while paused.
        if(isMainActivity) {
            view.onPause();
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
            ZjSdkApi.getInstance().onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(isMainActivity) {
            view.onResume();
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Readings arrive at the game rate through onSensorChanged for as long as the activity
            // is resumed.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
            ZjSdkApi.getInstance().onResume(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e)
    {
        // A menu release goes to the view and a search release is swallowed. A back release
        // reaches the view only when onKeyDown recorded its press; otherwise, like any other key,
        // it falls through to default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
        {
            view.onMenuPressed();
            return true;
        }
            case KeyEvent.KEYCODE_SEARCH:
            {
                return true;
            }
            case  KeyEvent.KEYCODE_BACK:
        {
            if(isBackButtonPressed) {
                isBackButtonPressed = false;
                view.onBackPressed();
                return true;
            }
        }
        }
        return super.onKeyUp(keyCode, e);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {

        // Menu, search and back presses are consumed so default handling never sees them. Back is
        // only recorded here and acted on at release.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            {
                return true;
            }
            case  KeyEvent.KEYCODE_BACK:
            {
                isBackButtonPressed = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false keeps the search UI from opening, in line with the swallowed search key.
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each reading is passed along with the display's current rotation constant.
        view.onSensorChanged(sensorEvent, getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onDestroy()
    {
        // The static flag is cleared first so a later launch can become main. After
        // super.onDestroy the view finishes its jobs and the process exits with status 0.
        if(isMainActivity) {
            main = false;
            ZLog.i(TAG,"blood-activity destroyed");
            view.onDestroy();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
            ZjSdkApi.getInstance().onDestroy(this);
        }
        super.onDestroy();
        if(isMainActivity) {
            view.finishJobs();
            System.runFinalization();
            System.exit(0);
        }
    }

    /**
     * Called once from onCreate with the root layout, before the result is added to it. It must
     * return non-null because every forwarding callback uses the view.
     */
    protected abstract ZView createView(final RelativeLayout relativeLayout);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 0, the native ZVideoActivity.nativePlaybackFinished call is queued
        // through the view's queueEvent instead of running here. Every result, code 0 included,
        // then reaches the view, the event bus and the SDK.
        if(requestCode == 0) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ZVideoActivity.nativePlaybackFinished();

                }
            });
        }
        view.onActivityResult(requestCode, resultCode, data);
        ServiceLocator.instance().getEventBus().post(new ActivityResultReceived(requestCode, resultCode, data));
        ZjSdkApi.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        view.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        // An empty bundle skips restoring; saving in onSaveInstanceState is handed entirely to the
        // view.
        if(savedState.isEmpty())
            return;

        view.restoreState(savedState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs before setIntent, so getIntent still returns the previous intent and an unhandled
        // push on it can be picked up. After that the new intent becomes current.
        readIntentData(intent);

        view.onNewIntent(intent);
        this.setIntent(intent);
        ServiceLocator.instance().getEventBus().post(new NewIntentReceived());
        ZjSdkApi.getInstance().onNewIntent(this,intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZjSdkApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void onDialogDismiss() {
        // Posted on the decor view with a 500 ms delay, so the flags are set again on the UI
        // thread shortly after a dialog closes.
        if(immersiveRunnable != null) getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
    }

    private void tryShowDontKeepActivitiesPopup() {
        Map<String, String> titles = new TreeMap<>();
        titles.put("en", "Warning");
        titles.put("ru", "Внимание");
        titles.put("fr", "Attention ");
        titles.put("de", "Warnung");
        titles.put("ko", "경고");
        titles.put("zh", "警告");
        titles.put("ja", "警告");
        titles.put("es", "¡Advertencia!");
        titles.put("it", "Attenzione");
        titles.put("nl", "Let op");
        titles.put("br", "Aviso");
        titles.put("tr", "Uyarı");
        titles.put("he", "אזהרה");
        titles.put("ar", "تحذير");

        Map<String, String> messages = new TreeMap<>();
        messages.put("en", "Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
        messages.put("ru", "В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
        messages.put("fr", "Désactivez l'option \"Ne pas garder les activités\" dans les paramètres de l'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
        messages.put("de", "Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
        messages.put("ko", "장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
        messages.put("zh", "请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
        messages.put("ja", "端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
        messages.put("es", "Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
        messages.put("it", "Disattiva l'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
        messages.put("nl", "Schakel de optie 'Activiteiten niet opslaan' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
        messages.put("br", "Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
        messages.put("tr", "Cihaz ayarlarında (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
        messages.put("he", "בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
        messages.put("ar", "الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");

        String currentLanguage = AndroidDeviceInfo.languageCode();
        // Uses the device language only when it has an entry, else "en". For example, a code with
        // no entry gets the English title and message.
        String language = titles.containsKey(currentLanguage) ? currentLanguage : "en";

        // The always-finish-activities setting is read from Settings.Global on API 17+ and from
        // Settings.System before that. Any nonzero value counts as enabled.
        boolean dontKeepActivitiesEnabled = (Build.VERSION.SDK_INT >= 17
                ? Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)
                : Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0)) != 0;

        if (dontKeepActivitiesEnabled) {
            new AlertDialog.Builder(this)
                    .setTitle(titles.get(language)).setMessage(messages.get(language))
                    .setNeutralButton("Ok", null).show();
        }
    }

    /**
     * Called from onCreate when consent is already stored, from the consent dialog, and again from
     * its own failure paths; each call starts a fresh init with a new callback.
     */
    private void initSDK() {
        ZLog.i(TAG,"initSDK方法");
        ZjSdkApi.getInstance().init(this, new ZjInitCallBack() {
            @Override
            public void onInitSuccess() {
                ZLog.i(TAG,"onInitSuccess");
                // On success the SDK is told the user agreed, then the native success hook is
                // posted to the game thread.
                ZjSdkApi.getInstance().onUserAgreed(ZActivity.this);
                sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        OnOhayooInitSuccess();
                    }
                });
            }

            @Override
            public void onInitFail(String errorCode) {
                // A failure is handled on the UI thread, where its dialog can be shown; the game
                // thread has no Looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One channel id together with error code 7401 brings up a two-button
                        // dialog: cancel kills the process, and confirm calls initSDK again.
                        if ("huawei".equals(ZjSdkApi.getInstance().getChannelId(ZActivity.this))
                                && "7401".equals(errorCode)) {
                            new AlertDialog.Builder(ZActivity.this).setMessage("为提高您的游戏体验，请先同意华为联运隐私协议")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    })
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            initSDK();
                                        }
                                    }).show();
                        }
                        // Separately, error code 907135003 retries init at once. A null code skips
                        // this check.
                        if( errorCode != null ){
                            if (errorCode.equals("907135003")) {
                                initSDK();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Implemented in native code; sendCallback runs it on the game thread.
     */
    public static native void OnOhayooInitSuccess();

    /**
     * Refusing kills the process. Accepting starts SDK init and stores "agree" as false in the
     * "cats" preferences, so isNotAgree returns false on later launches and this dialog is
     * skipped.
     */
    private void OpenPrivacyPolicy() {
        ZLog.i(TAG,"OpenPrivacyPolicy");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText("      ");
        // 设置隐私内容
        Spanned spannedPrivacy = Html.fromHtml("<a href=\"https://static-a.example/privacy.html\">隐私政策</a>");
        textView.append(spannedPrivacy);
        textView.append("     ");
        Spanned spannedConsent = Html.fromHtml("<a href=\"https://static-b.example/agreement.html\">用户协议</a>");
        textView.append(spannedConsent);
        // The channel is read through the activity held by ServiceLocator rather than this one.
        // For one channel, an extra notice and link are appended.
        if ("xiaomi".equals(ZjSdkApi.getInstance().getChannelId(ServiceLocator.instance().getActivity()))) {
            textView.append("                                                                                                     ");
            textView.append("本游戏接入了小米游戏服务SDK，提供登录和支付以及实名制服务，所收集信息请阅读\n");
            Spanned spanned = Html.fromHtml("<a href=\"https://static-b.example/agreement.html\">小米游戏服务隐私政策</a>\n");
            textView.append(spanned);
        }
        // Without LinkMovementMethod, the anchors produced by Html.fromHtml would show but not
        // respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(textView);
        builder.setMessage("欢迎来到喵星大作战，我们非常重视您的个人信息保护在您进入游戏前，请您阅读并同意我们的用户协议和隐私政策。\n" +
                "请点击下方链接查看");
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ZLog.i(TAG,"OpenPrivacyPolicy  initSDK ");
                initSDK();
                SharedPreferences sharedPreferences = getSharedPreferences("cats", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putBoolean("agree",false);
                // commit writes synchronously, so the answer is stored before the click handler
                // returns.
                ed.commit();
            }
        });
        builder.show();
    }

    /**
     * Returns the stored "agree" value, which is true when absent (first run) and false once the
     * dialog was accepted. True therefore means the dialog must be shown.
     */
    private boolean isNotAgree(){
        SharedPreferences sharedPreferences = getSharedPreferences("cats", Context.MODE_PRIVATE);
        boolean agree = sharedPreferences.getBoolean("agree", true);
        ZLog.i(TAG,"agree："+agree);

        return agree;
    }

    /**
     * Uses the IThreadManager registered in ServiceLocator. If none is registered, the runnable is
     * dropped without running.
     */
    private static void sendCallback(Runnable runnable) {
        IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
        if (threadManager == null) {
            return;
        }

        threadManager.runOnGameThread(runnable);
    }
}
