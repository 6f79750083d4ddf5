/*
 * Shows a rolling time-based login code and, in a second mode, answers login requests pushed over
 * a WebSocket. A TokenTask timer fires every 50 ms, recomputes the code from a key derived from
 * the stored serial plus a stored clock offset, and posts text and progress updates to handler.
 * Timer threads, the socket thread and AsyncTask callbacks all change state, but view changes run
 * on the main thread through handler or onPostExecute. onResume starts a 5-second check timer that
 * sends heartbeats and opens the socket, and incoming JSON reaches handleLoginRequest, which shows
 * the request and starts a 1-second countdown. Accept or decline sends the answer through
 * AnswerRequestTask, and its result moves loginStatus to accept, decline or error;
 * resetStatusLater then returns the screen to no request after 3 seconds, and onPause stops the
 * checks and closes the socket.
 */
package com.zalrerio.one_time_pass_demo.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zalrerio.one_time_pass_demo.R;
import com.zalrerio.one_time_pass_demo.httpUitl.Result;
import com.zalrerio.one_time_pass_demo.model.UserCorrect;
import com.zalrerio.one_time_pass_demo.model.UserRecover;
import com.zalrerio.one_time_pass_demo.model.UserService;
import com.zalrerio.one_time_pass_demo.model.UserWebSocket_PostReturnInfo;
import com.zalrerio.one_time_pass_demo.model.UserWebSocket_Result;
import com.zalrerio.one_time_pass_demo.view.TOTP;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTokenActivity extends BaseActivity {
    private TextView textToken;
    private TextView textPinCode;
    private TextView textStatus;
    private TextView textTitle;
    private TextView textProperty;
    private RoundCornerProgressBar progressToken;
    private ImageView iv_show_token_back;
    private ImageView iv_circle_icon;

    private Button btnAccept;
    private Button btnDecline;
    private Button btnCopy;
    private Button btnSwitch;
    private Button btnMenu;

    private TokenTask refreshTokenTask;
    /**
     * Stays null until the first code is computed. TokenTask recomputes whenever it is null, so
     * the first tick always produces a code, and the copy and answer buttons read the latest value
     * from here.
     */
    private String strToken = null;
    /**
     * Set once in onCreate from getKey and reused for every code computation.
     */
    private String strKey;
    /**
     * Offset-adjusted second at which the code was last computed. A gap of more than 5 seconds
     * forces a new code even when the current second is not a step boundary, for example when the
     * timer was stopped and restarted.
     */
    private long lastTime = 0;

    /**
     * Holds one of the STATUS_ values and starts at 0, which is STATUS_NO_REQUEST. It is written
     * from the main thread, the timer threads and the socket callbacks.
     */
    private int loginStatus;
    private String loginSource;
    private String loginLocation;
    /**
     * Deadline taken from the "time" field of a login request, in the same offset-adjusted epoch
     * seconds as the clock. The countdown shows this value minus the current adjusted second.
     */
    private long loginLimitTime = 0;
    private String pinCode;
    /**
     * Seconds added to the device clock before any time comparison. It defaults to 0 and is read
     * again from storage each time a new code is computed.
     */
    private long timeOffset;

    /**
     * The server in use. CheckRequestTask switches it to the second address after repeated failed
     * checks, and the shown code never switches it back.
     */
    private String curWebSocketServer = "wss://ws1.example";
    private String serial;
    /**
     * The wake-up text goes out when the socket opens, and the heartbeat text goes out on each
     * 5-second check. Both are built in onCreate with the bound serial.
     */
    private String strWakeupRequest;
    private String strHeartbeatRequest;

    public  WebSocketConnection wsC = new WebSocketConnection();
    /**
     * Stays null until the background thread in wsStart2 creates it, and it is replaced on each
     * call to wsStart2.
     */
    private WebSocketClient mSocketClient = null;
    /**
     * Number of consecutive 5-second checks that found the socket not open. It is reset to 0 when
     * the socket opens, when a heartbeat reply arrives, and after it passes 3.
     */
    private int connectLostTime = 0;
    private JSONObject websocketObject;

    private Timer refreshTokenTimer;
    private Timer refreshLeftTimer;
    private Timer resetStatusTimer;
    private RefreshLeftTask refreshLeftTask;
    private Timer checkRequestTimer;
    private CheckRequestTask checkRequestTask;

    /**
     * "1" means accept and "2" means decline. The button listeners set it just before they pass it
     * to AnswerRequestTask.
     */
    private String allow;
    /**
     * Blocks a second answer while one is in flight. The accept and decline listeners set it, and
     * AnswerRequestTask.onPostExecute clears it on both success and failure.
     */
    private boolean isSendingResponse;

    /**
     * Length of one code step in seconds. The code counter is the adjusted epoch second divided by
     * 40, and the progress bar position is that second modulo 40.
     */
    private final long period = 40;
    private UserCorrect userCorrect;

    private UserWebSocket_Result user;

    //动画所需要的
    private Timer animtimer;
    private AnimTask animationTask;
    //动画
    class AnimTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = MESSAGE_REFRESH_ANIM;
            handlerAnim.sendMessage(message);
        }
    }

    private String strErrorMsg = null;
    private int viewMode;

    /**
     * What values for both handlers. Any other value falls through to default and is ignored.
     */
    private final int
            MESSAGE_REFRESH_PROGRESS = 0x1,
            MESSAGE_REFRESH_TOKEN = 0x2,
            MESSAGE_REFRESH_LEFT_TIME = 0x3,
            MESSAGE_REFRESH_ANIM = 0x4,
            MESSAGE_RESET_STATUS = 0x5,
            MESSAGE_WEBSOCKET = 0x6,
            MESSAGE_CLEAR_REQUEST = 0x7,
            MESSAGE_SET_STATUS_ACCEPT = 0x8,
            MESSAGE_SET_STATUS_DECLINE = 0x9,
            MESSAGE_SET_STATUS_ERROR = 0xa;

    private final int
            MODE_SHOW_CODE = 0,
            MODE_ONE_KEY_ENTER = 1;

    /**
     * loginStatus moves from no request to waiting answer on a login message. From there it goes
     * to accept, decline or error after an answer, or back to no request on timeout or cancel.
     */
    private final int
            STATUS_NO_REQUEST = 0x0,
            STATUS_WAIT_ANSWER = 0x1,
            STATUS_ACCEPT = 0x2,
            STATUS_DECLINE = 0x3,
            STATUS_ERROR = 0x4;

    @SuppressLint("HandlerLeak")
    private final Handler handlerAnim = new Handler() {
        // Each tick builds a 1.5-second linear full-turn rotation around the view centre, combined
        // with the doubleani resource.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_ANIM:
                    AnimationSet animationSet = new AnimationSet(true);
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(1500);
                    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    Animation itemAnimation = AnimationUtils.loadAnimation(ShowTokenActivity.this, R.anim.doubleani);
                    animationSet.addAnimation(rotateAnimation);
                    animationSet.addAnimation(itemAnimation);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        // Runs on the main thread. Timer tasks and the socket thread post message codes here so
        // that all text and visibility changes happen on the UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_PROGRESS:
                    // 进度条刷新
                    float pos = (float) ((System.currentTimeMillis() / 1000.0 + ShowTokenActivity.this.timeOffset) % period);
                    progressToken.setProgress((float) (4 + pos*0.9));
                    break;
                case MESSAGE_REFRESH_TOKEN:
                    //刷新显示的数字
                    textToken.setText(strToken);
                    break;
                case MESSAGE_REFRESH_LEFT_TIME:
                    //每秒钟需要显示的信息
                    int left_time = msg.arg1;
                    String str_interval_left_time = "\n请您在"+left_time+"秒内确认";
                    String str_login_property  = loginSource + "从" + loginLocation + "申请登录"+str_interval_left_time;
                    textProperty.setText(str_login_property);
                    break;
                case MESSAGE_RESET_STATUS:
                    //将显示状态设置为 没有登录请求状态
                    textStatus.setText("没有登录请求");
                    refreshView();
                    break;
                case MESSAGE_WEBSOCKET:
                    // obj is the JSONObject parsed in the socket thread. It is handled here so the
                    // view changes in handleLoginRequest run on the main thread.
                    handleLoginRequest((JSONObject) msg.obj);
                    break;
                case MESSAGE_CLEAR_REQUEST:
                    //清除登录请求
                    loginStatus = STATUS_NO_REQUEST;
                    textStatus.setText("没有登录请求");
                    textProperty.setText("游戏已经下载了么");
                    if (MODE_ONE_KEY_ENTER == viewMode) {
                        textStatus.setVisibility(View.VISIBLE);
                        iv_show_token_back.setImageResource(R.drawable.back_no_request);
                        iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_no_request);
                    }
                    textPinCode.setVisibility(View.INVISIBLE);
                    btnAccept.setVisibility(View.INVISIBLE);
                    btnDecline.setVisibility(View.INVISIBLE);
                    break;
                case MESSAGE_SET_STATUS_ACCEPT:
                    //已同意授权界面显示，textProperty无内容
                    //btnAccept、btnDecline不显示；btnSwitch显示
                    //显示“已经同意授权字样”
                    loginStatus = STATUS_ACCEPT;
                    iv_show_token_back.setImageResource(R.drawable.back_accept);
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_accept);
                    textStatus.setText("已同意授权");
                    textProperty.setText(null);
                    btnAccept.setVisibility(View.INVISIBLE);
                    btnDecline.setVisibility(View.INVISIBLE);
                    textPinCode.setVisibility(View.INVISIBLE);
                    textStatus.setVisibility(View.VISIBLE);
                    // Each outcome screen stays for 3 seconds before the status returns to no
                    // request.
                    resetStatusLater();
                    break;
                case MESSAGE_SET_STATUS_DECLINE:
                    //已拒绝授权界面显示，textProperty无内容
                    //btnAccept、btnDecline不显示；btnSwitch显示
                    //显示“已经拒绝登录”字样
                    loginStatus = STATUS_DECLINE;
                    iv_show_token_back.setImageResource(R.drawable.back_decline);
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_decline);
                    textStatus.setText("已拒绝授权");
                    textProperty.setText(null);
                    btnAccept.setVisibility(View.INVISIBLE);
                    btnDecline.setVisibility(View.INVISIBLE);
                    textPinCode.setVisibility(View.INVISIBLE);
                    textStatus.setVisibility(View.VISIBLE);
                    resetStatusLater();
                    break;
                case MESSAGE_SET_STATUS_ERROR:
                    //页面上显示错误界面
                    loginStatus = STATUS_ERROR;
                    iv_show_token_back.setImageResource(R.drawable.back_error);
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_error);
                    // The error reason was put into strErrorMsg before this message was posted, so
                    // textProperty shows the current failure.
                    textPinCode.setText(null);
                    textStatus.setText("本次授权失败");
                    textProperty.setText(strErrorMsg);
                    btnAccept.setVisibility(View.INVISIBLE);
                    btnDecline.setVisibility(View.INVISIBLE);
                    textPinCode.setVisibility(View.INVISIBLE);
                    textStatus.setVisibility(View.VISIBLE);
                    resetStatusLater();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showtoken);

        isSendingResponse = false;
        textTitle = (TextView) findViewById(R.id.text_show_token_title);
        textToken = (TextView) findViewById(R.id.text_show_token_number);
        textPinCode = (TextView) findViewById(R.id.text_show_token_pin);
        textStatus = (TextView) findViewById(R.id.text_show_token_status);
        textProperty = (TextView) findViewById(R.id.text_show_token_property);

        iv_show_token_back = (ImageView) findViewById(R.id.iv_show_token_back);
        iv_circle_icon = (ImageView) findViewById(R.id.iv_circle_icon);

        btnMenu = (Button) findViewById(R.id.btn_show_token_menu);
        btnMenu.setOnClickListener(new OnBtnMenuClickListener());

        btnCopy = (Button) findViewById(R.id.btn_show_token_copy);
        btnCopy.setOnClickListener(new OnBtnCopyClickListener());

        btnSwitch = (Button) findViewById(R.id.btn_show_token_switch);
        btnSwitch.setOnClickListener(new OnBtnSwitchClickListener());

        progressToken = (RoundCornerProgressBar) findViewById(R.id.view_show_token_progress);

        btnDecline = (Button) findViewById(R.id.btn_show_token_decline);
        btnDecline.setOnClickListener(new OnBtnDeclineClickListener());

        btnAccept = (Button) findViewById(R.id.btn_show_token_accept);
        btnAccept.setOnClickListener(new OnBtnAcceptClickListener());

        // The serial is empty when nothing is bound. It is reused in the socket requests, the
        // answer requests and, through getKey, the code key.
        SharedPreferences boundData = getSharedPreferences("BoundData", Context.MODE_PRIVATE);
        serial = boundData.getString("serial", "");
        strWakeupRequest = "{\"app\":\"anquanling\",\"action\":\"reg\",\"serial\":" + "\"" + serial + "\"" + "}";
        strHeartbeatRequest = "{\"app\":\"anquanling\",\"action\":\"heartbeat\",\"serial\":" + "\"" + serial + "\"" + "}";

        strKey = getKey();
        timeOffset = getTimeOffset();

        refreshTokenTimer = new Timer();
        // refreshTokenTask is always null at this point in onCreate. The cancel keeps the pattern
        // used in onRestart, where an old task may exist.
        if(null!=refreshTokenTask) {
            refreshTokenTask.cancel();
        }
        refreshTokenTask=	new TokenTask();
        // 每50毫秒刷新一次
        refreshTokenTimer.schedule(refreshTokenTask, 0, 50);

        textPinCode.setVisibility(View.INVISIBLE);
        btnAccept.setVisibility(View.INVISIBLE);
        btnDecline.setVisibility(View.INVISIBLE);
        // The screen opens in one-key mode with no request; loginStatus is still at its default of
        // 0.
        viewMode = MODE_ONE_KEY_ENTER;
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume opens a fresh check cycle. That also reconnects the socket if it is missing
        // or closed.
        startCheckRequest();
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the heartbeats and closes the socket, so requests are only received while
        // the screen is in front.
        stopCheckRequest();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh timer replaces the previous one for the token task.
        refreshTokenTimer.cancel();
        refreshTokenTimer = new Timer();
        if(null!=refreshTokenTask) {
            refreshTokenTask.cancel();
        }
        refreshTokenTask=	new TokenTask();
        // 每50毫秒刷新一次
        refreshTokenTimer.schedule(refreshTokenTask, 0, 50);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket was already closed in onPause; the timers still running stop here.
        refreshTokenTimer.cancel();
        if (null != refreshLeftTimer)
            refreshLeftTimer.cancel();
        if (null != animtimer)
            animtimer.cancel();
        if (null != resetStatusTimer)
            resetStatusTimer.cancel();
    }


    /* 刷新界面的显示效果 */
    private void refreshView() {
        // Show-code mode shows the code, progress bar and copy button, and hides every
        // login-request view.
        if (MODE_SHOW_CODE == viewMode) {
            btnSwitch.setText("点此使用一键安全令");
            textTitle.setText("动态口令");
            progressToken.setVisibility(View.VISIBLE);
            textToken.setVisibility(View.VISIBLE);
            btnCopy.setVisibility(View.VISIBLE);

            iv_show_token_back.setImageResource(R.drawable.back_manual_token);
            iv_circle_icon.setVisibility(View.INVISIBLE);

            textPinCode.setVisibility(View.INVISIBLE);
            textStatus.setVisibility(View.INVISIBLE);
            textProperty.setVisibility(View.INVISIBLE);
            btnAccept.setVisibility(View.INVISIBLE);
            btnDecline.setVisibility(View.INVISIBLE);

            // The old animation timer is cancelled before a new one is created, so repeated
            // refreshes never leave two tick sources running.
            if (null != animtimer) {
                animtimer.cancel();
            }
            animtimer = new Timer();
            if (null != animationTask) {
                animationTask.cancel();
            }
            animationTask = new AnimTask();
            animtimer.schedule(animationTask, 0, 1000);

            startAnimate();
        } else if (MODE_ONE_KEY_ENTER == viewMode) {
            btnSwitch.setText("点此手动输入验证码");
            textTitle.setText("一键安全令");
            // One-key mode picks the images and visible views from loginStatus. The texts
            // themselves are set elsewhere by handler or handleLoginRequest.
            switch(loginStatus) {
                case STATUS_NO_REQUEST:
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_no_request);
                    iv_show_token_back.setImageResource(R.drawable.back_no_request);
                    textStatus.setVisibility(View.VISIBLE);
                    textProperty.setText("游戏已经下载了么");
                    break;
                case STATUS_WAIT_ANSWER:
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_wait_answer);
                    iv_show_token_back.setImageResource(R.drawable.back_wait_answer);

                    textPinCode.setVisibility(View.VISIBLE);
                    btnAccept.setVisibility(View.VISIBLE);
                    btnDecline.setVisibility(View.VISIBLE);
                    break;
                case STATUS_ACCEPT:
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_accept);
                    iv_show_token_back.setImageResource(R.drawable.back_accept);

                    textStatus.setVisibility(View.VISIBLE);
                    break;
                case STATUS_DECLINE:
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_decline);
                    iv_show_token_back.setImageResource(R.drawable.back_decline);
                    textStatus.setVisibility(View.VISIBLE);
                    break;
                case STATUS_ERROR:
                    iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_error);
                    iv_show_token_back.setImageResource(R.drawable.back_error);
                    textStatus.setVisibility(View.VISIBLE);
                    break;
            }

            // Leaving show-code mode stops the per-second animation ticks.
            if (null != animationTask) {
                animationTask.cancel();
            }

            progressToken.setVisibility(View.INVISIBLE);
            textToken.setVisibility(View.INVISIBLE);
            btnCopy.setVisibility(View.INVISIBLE);

            textProperty.setVisibility(View.VISIBLE);
            iv_circle_icon.setVisibility(View.VISIBLE);
        }
    }

    /* 生成验证口令时需要的密钥：序列号倒序后两两交换相邻字符 */
    private String getKey() {
        // Reads the same serial as onCreate, so the key is empty when no serial is bound.
        SharedPreferences settings = getSharedPreferences("BoundData", Context.MODE_PRIVATE);
        String str = settings.getString("serial", "");
        char[] data = str.toCharArray();
        char[] result = str.toCharArray();
        // First pass reverses the serial. For example, "ABCDE" becomes "EDCBA".
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - i - 1];
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            sb.append(result[i]);
        }
        str = sb.toString();
        data = str.toCharArray();
        char[] swapped = str.toCharArray();
        // Second pass swaps each adjacent pair, stepping i by two. "EDCBA" becomes "DEBCA"; with
        // an odd length, the last character stays in place.
        for (int i = 0; i < data.length - 1; i++) {
            swapped[i] = data[i + 1];
            swapped[i + 1] = data[i];
            i++;
        }
        result = swapped;
        sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            sb.append(result[i]);
        }
        return sb.toString();
    }

    /* 获取存储的时间补偿值 */
    private long getTimeOffset() {
        // Returns 0 when no correction has been stored, which leaves the device clock unchanged.
        SharedPreferences settings = getSharedPreferences("CorrectData", Context.MODE_PRIVATE);
        long data = settings.getLong("data", 0);
        return data;
    }

    /* 检查本手机的绑定状态 */
    private void checkBound() {
        // Runs RecoverTask with the stored serial and password, and falls back to empty strings
        // when either is missing.
        SharedPreferences settings = getSharedPreferences("BoundData", Context.MODE_PRIVATE);
        RecoverTask recoverTask = new RecoverTask();
        recoverTask.execute(settings.getString("serial", ""), settings.getString("password", ""));
    }

    /* 口令与进度条刷新任务 */
    private class TokenTask extends TimerTask {
        /**
         * rounds runs 1, 2, …, 10, 0 and then repeats. The rounds%10 test therefore passes on two
         * consecutive ticks out of every eleven, about every 550 ms, and on every tick while
         * strToken is still null.
         */
        private int rounds = 0;
        public void run() {
            rounds = (rounds >= 10) ? 0 : (rounds+1);
            if ((0 == (rounds % 10)) || (null == strToken)) {
                // 动态口令每40秒更新一次
                long timeCounter = System.currentTimeMillis() / 1000 + ShowTokenActivity.this.timeOffset;
                long pos = (timeCounter % period);
                // A new code is made on a step boundary, or when more than 5 seconds have passed
                // since the last one. At an adjusted time of 1000, pos is 0 and the counter is
                // 1000/40 = 25, passed as the hex text "19". On the first run lastTime is 0, so
                // the gap test always passes.
                if ((0 == pos) || ((timeCounter - lastTime) > 5)) {
                    // The offset is read again so that a stored correction applies from this
                    // computation on.
                    timeOffset = getTimeOffset();
                    String stTime = Long.toHexString(timeCounter / period);
                    // TOTP.generateTOTP receives the derived key, the hex step count, "8" and
                    // "HmacSHA1".
                    strToken = TOTP.generateTOTP(strKey, stTime, "8", "HmacSHA1");
                    lastTime = timeCounter;

                    Message message = new Message();
                    message.what = MESSAGE_REFRESH_TOKEN;
                    handler.sendMessage(message);
                }
            }
            // Progress is posted on every tick, about 20 times a second, so the bar moves
            // smoothly.
            Message message = new Message();
            message.what = MESSAGE_REFRESH_PROGRESS;
            handler.sendMessage(message);
        }
    }

    /* 校验绑定状态，失败时解除绑定并回到登录页 */
    class RecoverTask extends AsyncTask<String, Void, Result<UserRecover>> {
        String serial;
        String password;

        @Override
        protected Result<UserRecover> doInBackground(String... params) {
            // The serial and password are passed to UserService.recoverPassword on the background
            // thread, and the result is checked on the main thread.
            serial = params[0];
            password = params[1];
            return UserService.recoverPassword(serial, password);
        }

        protected void onPostExecute(Result<UserRecover> result) {
            super.onPostExecute(result);
            // A failed check clears the uid and the bound serial and password. It then closes all
            // activities and opens the login page.
            if (!result.isSuccess()) {
                Toast.makeText(getApplicationContext(), "解绑成功！", Toast.LENGTH_SHORT).show();
                clearBinding();
            }
        }
    }

    /* 检查登录请求任务 */
    private class CheckRequestTask extends TimerTask {
        public void run() {
            // Runs every 5 seconds on the timer thread. While the socket is open, a heartbeat goes
            // out only in one-key mode with no request or a pending one, so accepted, declined and
            // error screens send nothing.
            if(mSocketClient.isOpen()) {
                if (MODE_ONE_KEY_ENTER == viewMode) {
                    if(STATUS_NO_REQUEST == loginStatus || STATUS_WAIT_ANSWER == loginStatus){
                        mSocketClient.send(strHeartbeatRequest);
                        Log.d("ShowTokenActivity", "SendHeartbeat");
                    }
                }
            } else {
                connectLostTime++;
                // The fourth consecutive closed check, about 20 seconds after the first, moves to
                // the second server. If the second server also fails four checks, the screen falls
                // back to show-code mode.
                if (connectLostTime > 3) {
                    Log.e("websocketLostTime", "3");
                    connectLostTime = 0;

                    if (curWebSocketServer.equals("wss://ws1.example")) {
                        curWebSocketServer = "wss://ws2.example";
                        wsStart2();
                    } else {
                        // viewMode changes on the timer thread, but the redraw happens on the main
                        // thread when handler receives MESSAGE_RESET_STATUS.
                        viewMode = MODE_SHOW_CODE;
                        Message message = new Message();
                        message.what = MESSAGE_RESET_STATUS;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }

    /* 开始检查登录请求时调用的功能函数 */
    private void startCheckRequest() {
        // stopCheckRequest always sets checkRequestTimer to null, so the branch below runs on
        // every call. The first check comes 1 second after the call and then every 5 seconds.
        stopCheckRequest();
        if (checkRequestTimer == null) {
            checkRequestTimer = new Timer();
            checkRequestTask = new CheckRequestTask();
            checkRequestTimer.schedule(checkRequestTask, 1000, 5000); // 1 秒后开始，每 5 秒检查一次登录请求

            if(mSocketClient==null||!mSocketClient.isOpen()){
                wsStart2();
            }
        }
    }

    /* 停止检查登录请求时调用的功能函数 */
    private void stopCheckRequest() {
        // Every step checks for null first, so this can run before any start or several times in a
        // row.
        if (checkRequestTask != null)
            checkRequestTask.cancel();
        if (checkRequestTimer != null) {
            checkRequestTimer.cancel();
            checkRequestTimer = null;
        }
        if (mSocketClient != null) {
            if(mSocketClient.isOpen()) {
                mSocketClient.close();
            }
        }
    }

    /* 发起登录应答请求 */
    class AnswerRequestTask extends AsyncTask<String, Void, Result<UserWebSocket_Result>> {
        String serial;
        String pinCode;
        String allow;
        String totp_code;
        String source;

        @Override
        protected Result<UserWebSocket_Result> doInBackground(String... params) {
            // Parameters arrive in a fixed order: serial, pin code, allow flag, current code and
            // login source.
            serial = params[0];
            pinCode = params[1];
            allow = params[2];
            totp_code = params[3];
            ShowTokenActivity.this.loginSource = params[4];

            // The countdown is stopped before the answer is posted, so it cannot post
            // MESSAGE_CLEAR_REQUEST while the reply is still pending.
            if (null != refreshLeftTimer) {
                refreshLeftTimer.cancel();
                refreshLeftTimer = null;
            }
            return UserService.WebSocketPOST(serial, pinCode, allow, totp_code, ShowTokenActivity.this.loginSource);
        }

        @Override
        protected void onPreExecute(){
            // The buttons stay disabled until onPostExecute, so the user can neither answer again
            // nor switch mode mid-request.
            btnAccept.setEnabled(false);
            btnDecline.setEnabled(false);
            btnSwitch.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Result<UserWebSocket_Result> result) {
            super.onPostExecute(result);
            btnAccept.setEnabled(true);
            btnDecline.setEnabled(true);
            btnSwitch.setEnabled(true);

            Message message;
            // Status 1 with allow "1" shows accepted, status 1 with allow "2" shows declined, and
            // status 401 shows the server's message as the error. Any other status posts nothing,
            // which leaves the waiting screen up with the buttons enabled again.
            if (result.isSuccess()) {
                isSendingResponse = false;
                // 反馈成功
                // 获取反馈结果
                user = result.getReturnObj();
                int status = user.getStatus();
                // 根据反馈值进行相关操作
                if (status == 1 && allow.equals("1")) {
                    // 同意授权成功
                    message = new Message();
                    message.what = MESSAGE_SET_STATUS_ACCEPT;
                    handler.sendMessage(message);
                } else if (status == 1 && allow.equals("2")) {
                    // 拒绝授权成功
                    message = new Message();
                    message.what = MESSAGE_SET_STATUS_DECLINE;
                    handler.sendMessage(message);
                } else if (status == 401) {
                    // 授权失败
                    message = new Message();
                    message.what = MESSAGE_SET_STATUS_ERROR;
                    String str_err_msg = user.getMessage();
                    strErrorMsg = "抱歉，本次授权失败！原因：" + str_err_msg;
                    handler.sendMessage(message);
                }
            } else {
                // 提交失败，允许再次应答
                isSendingResponse = false;
                // A failed request shows the error screen with the message from the result.
                // isSendingResponse was cleared above, so the user can answer again.
                message = new Message();
                message.what = MESSAGE_SET_STATUS_ERROR;
                strErrorMsg = "抱歉，本次授权失败！原因：" + result.getMsg();
                handler.sendMessage(message);
            }
        }
    }

    class HttpPollTask extends AsyncTask<String, Void, Result<UserWebSocket_PostReturnInfo>> {
        String serial;

        @Override
        protected Result<UserWebSocket_PostReturnInfo> doInBackground(String... params) {
            serial = params[0];
            // Asks UserService.WebSocketQuery for a pending request for this serial. On success
            // the request is shown as in handleLoginRequest, and on failure the no-request screen
            // is shown.
            return UserService.WebSocketQuery(serial);
        }

        protected void onPostExecute(Result<UserWebSocket_PostReturnInfo> result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                UserWebSocket_PostReturnInfo userR = result.getReturnObj();
                String code = userR.getSource_Code();
                Long time = userR.getTime();
                String source = userR.getSource();
                String location = userR.getLocation();

                loginStatus = STATUS_WAIT_ANSWER;

                textStatus.setVisibility(View.INVISIBLE);
                textPinCode.setVisibility(View.VISIBLE);
                btnAccept.setVisibility(View.VISIBLE);
                btnDecline.setVisibility(View.VISIBLE);
                iv_show_token_back.setImageResource(R.drawable.back_wait_answer);
                iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_wait_answer);
                // Seconds left come from a 90-second window that opens at the request time. With a
                // request time of 1000 and an adjusted now of 1030, 60 seconds remain; at zero or
                // below the prompt line stays empty.
                long interval = 90 - (System.currentTimeMillis() / 1000 + timeOffset - time);
                long countdown = interval;
                String str_interval = "\n";

                if (countdown > 0) {
                    str_interval = "\n请您在" + countdown + "秒内确认";
                }

                String str_login_property = source + "从" + location + "申请登录" + str_interval;
                textPinCode.setText(code);
                TextPaint tp = textProperty.getPaint();
                tp.setFakeBoldText(true);
                textProperty.setText(str_login_property);
                pinCode = code;

            } else {
                loginStatus = STATUS_NO_REQUEST;
                textStatus.setText("没有登录请求");
                iv_show_token_back.setImageResource(R.drawable.back_no_request);
                iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_no_request);
                textProperty.setText("游戏已经下载了么");
                textStatus.setVisibility(View.VISIBLE);
                textPinCode.setVisibility(View.INVISIBLE);
                btnAccept.setVisibility(View.INVISIBLE);
                btnDecline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /* 每秒刷新 “X秒内确认”的任务 */
    private class RefreshLeftTask extends TimerTask {
        public void run() {
            // Runs every second. With loginLimitTime 1100 and an adjusted now of 1090, it posts
            // 10.
            long time_now = (long) (System.currentTimeMillis() / 1000.0 + timeOffset);
            long leftSeconds = loginLimitTime - time_now;
            // Once time runs out, or the status has already dropped to no request, the task
            // cancels its own timer and posts a clear. handleLoginRequest can then start a new
            // countdown, because the timer field is null again.
            if (leftSeconds > 0 && STATUS_NO_REQUEST != loginStatus) {
                Message message = new Message();
                message.what = MESSAGE_REFRESH_LEFT_TIME;
                message.arg1 = (int) leftSeconds;
                handler.sendMessage(message);
            } else {
                // 剩余时间小于等于0 清空登录状态
                if (null != refreshLeftTimer) {
                    refreshLeftTimer.cancel();
                    refreshLeftTimer = null;
                }

                Message msg = new Message();
                msg.what = MESSAGE_CLEAR_REQUEST;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Returns to STATUS_NO_REQUEST in 3 seconds, replacing a reset already waiting.
     */
    private void resetStatusLater() {
        // A second outcome within 3 seconds cancels the earlier reset, so the screen always stays
        // 3 seconds after the latest one.
        if (null != resetStatusTimer) {
            resetStatusTimer.cancel();
        }
        resetStatusTimer= new Timer();
        resetStatusTimer.schedule(new ResetStatusTask(), 3000);
    }

    /**
     * 状态重置任务
     */
    private class ResetStatusTask extends TimerTask {
        public void run() {
            // loginStatus changes here on the timer thread. The views follow when handler
            // processes MESSAGE_RESET_STATUS.
            loginStatus = STATUS_NO_REQUEST;
            Message message = new Message();
            message.what = MESSAGE_RESET_STATUS;
            handler.sendMessage(message);
        }
    }

    /**
     * 复制按钮处理
     */
    private class OnBtnCopyClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Copies the code currently stored in strToken, which TokenTask may replace on its
            // next computation.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(strToken);
            Toast.makeText(getApplicationContext(), "已将口令复制到剪贴板", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 切换按钮处理
     */
    private class OnBtnSwitchClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Flips between the two modes. refreshView then redraws the screen and starts or stops
            // the animation ticks.
            if (MODE_ONE_KEY_ENTER == viewMode){
                viewMode = MODE_SHOW_CODE;
            } else {
                viewMode = MODE_ONE_KEY_ENTER;
            }
            refreshView();
        }
    }

    /**
     * 菜单按钮功能
     */
    private class OnBtnMenuClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ShowTokenActivity.this, MenuActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 同意按钮功能处理
     */
    private class OnBtnAcceptClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Taps are ignored while an answer is in flight. The request carries the current code
            // along with the pin and source from the last login request.
            if (!isSendingResponse) {
                isSendingResponse = true;
                allow = "1";
                new AnswerRequestTask().execute(serial, pinCode, allow, strToken, loginSource);
            }
        }
    }

    /**
     * 拒绝按钮功能
     */
    private class OnBtnDeclineClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Same flow as accept, with allow set to "2".
            if (!isSendingResponse) {
                isSendingResponse = true;
                allow = "2";
                new AnswerRequestTask().execute(serial, pinCode, allow, strToken, loginSource);
            }
        }
    }

    /**
     * 开始动画
     */
    private void startAnimate(){
        //设置旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void toastLog(String str){
        // Shows the given text as a short toast on this activity.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void wsStart(){
        // On open, this connection sends the wake-up request and resets the lost-connection count.
        // Messages longer than 3 characters are parsed and handled directly, but only in one-key
        // mode with no request or one pending.
        try {
            Log.d("ShowTokenActivity", "connect "+curWebSocketServer);
            wsC.connect(curWebSocketServer, new WebSocketHandler() {
                @Override
                public void onOpen() {
                    wsC.sendTextMessage(strWakeupRequest);
                    connectLostTime=0;
                    Log.d("ShowTokenActivity", "SendWakeup");
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d("ShowTokenActivity","Receive:"+payload);
                    try {
                        if(payload.length()>3) {
                            JSONObject jsonObject = new JSONObject(payload);
                            if(MODE_ONE_KEY_ENTER == viewMode)
                                if(STATUS_NO_REQUEST == loginStatus || STATUS_WAIT_ANSWER == loginStatus)
                                    handleLoginRequest(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClose(int code, String reason) {
                }
            } );
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    private void wsStart2(){

        try {
            // Parses the address on the calling thread. A bad address is only printed here, and
            // the same parse fails again in the thread below.
            new URI(curWebSocketServer);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                    // The client is built and connected on a new thread, so onResume and the check
                    // timer never block on the network.
                    mSocketClient = new WebSocketClient(new URI(curWebSocketServer),
                            new Draft_6455()) {
                        @Override
                        public void onOpen(ServerHandshake handshakedata) {
                            Log.d("socket_log", "打开通道"+handshakedata.getHttpStatus());
                            // Each open sends the wake-up request with the serial and clears the
                            // lost-connection count.
                            mSocketClient.send(strWakeupRequest);
                            connectLostTime=0;
                            Log.d("ShowTokenActivity", "SendWakeup");
                        }

                        @Override
                        public void onMessage(String message) {
                            Log.d("socket_log", "接收消息"+message);
                            try {
                                // Messages of 3 characters or fewer are ignored. Others are parsed
                                // here and passed on only while no request exists or one is
                                // pending, so outcome screens are not interrupted.
                                if(message.length()>3) {
                                    // The parsed message travels with its own handler message,
                                    // so a later one cannot replace it before it is handled.
                                    websocketObject = new JSONObject(message);
                                    if(STATUS_NO_REQUEST == loginStatus || STATUS_WAIT_ANSWER == loginStatus) {
                                        Message msg=new Message();
                                        msg.what=MESSAGE_WEBSOCKET;
                                        msg.obj=websocketObject;
                                        handler.sendMessage(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            Log.d("socket_log", "通道关闭");
                        }

                        @Override
                        public void onError(Exception ex) {
                            Log.d("socket_log", "链接错误");
                        }
                    };
                    mSocketClient.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void handleLoginRequest(JSONObject jsonObj) {
        // Runs on the main thread. It expects a message shaped like
        // {"status":"1","data":{"msgtype":...}}, where a status that is absent or not 1 resets the
        // screen to no request.
        String status = null;
        try {
            status = jsonObj.getString("status");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // 请求成功
        if ((status != null) && (Integer.parseInt(status) == 1)) {
            // 获取请求具体内容
            JSONObject data = null;
            String msgType = null;
            try {
                data = jsonObj.getJSONObject("data");
                msgType=data.getString("msgtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 如果是登录请求
            if (msgType.equals("login") ) {
                // 如果当前是动态口令窗口，则切换
                if (viewMode != MODE_ONE_KEY_ENTER) {
                    viewMode = MODE_ONE_KEY_ENTER;
                    refreshView();
                }
                loginStatus = STATUS_WAIT_ANSWER;
                String code = null;
                textStatus.setVisibility(View.INVISIBLE);
                textPinCode.setVisibility(View.VISIBLE);
                btnAccept.setVisibility(View.VISIBLE);
                btnDecline.setVisibility(View.VISIBLE);
                iv_show_token_back.setImageResource(R.drawable.back_wait_answer);
                iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_wait_answer);

                try {
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    code = jsonData.getString("rnd");
                    loginSource = jsonData.getString("source");
                    loginLocation = jsonData.getString("location");
                    loginLimitTime = jsonData.getLong("time");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Seconds left are the deadline minus the adjusted now. A deadline of 1100 at an
                // adjusted now of 1070 shows 30; at zero or below, the prompt line is left empty.
                long time_now = (long) (System.currentTimeMillis() / 1000.0 + timeOffset);
                long leftTime = loginLimitTime - time_now;
                String str_interval_left_time = "\n";
                if (leftTime > 0) {
                    str_interval_left_time = "\n请您在" + leftTime + "秒内确认";
                }

                String str_login_property = loginSource + "从" + loginLocation + "申请登录" + str_interval_left_time;
                textPinCode.setText(code);
                TextPaint tp = textProperty.getPaint();
                tp.setFakeBoldText(true);
                textProperty.setText(str_login_property);
                pinCode = code;

                // A countdown starts only if none is running. A second request during a countdown
                // keeps the existing timer, which then reads the new loginLimitTime.
                if (refreshLeftTimer == null) {
                    refreshLeftTimer = new Timer();
                    refreshLeftTask = new RefreshLeftTask();
                    refreshLeftTimer.schedule(refreshLeftTask, 1000, 1000); // 1 秒后开始，1 秒更新一次，直到剩余时间到0
                }
            } else if(msgType.equals("login_cancel")) {
                // A cancel acts only while a request is waiting. It stops the countdown and clears
                // the screen through handler.
                if( loginStatus == STATUS_WAIT_ANSWER ) {
                    if (null != refreshLeftTimer) {
                        refreshLeftTimer.cancel();
                        refreshLeftTimer = null;
                    }
                    Message message = new Message();
                    message.what = MESSAGE_CLEAR_REQUEST;
                    handler.sendMessage(message);
                }
            } else if(msgType.equals("heartbeat")){
                // A heartbeat reply counts as a live connection and clears the lost-connection
                // count.
                connectLostTime=0;
            }
        } else {
            // An error status or a missing status shows the no-request screen and drops any
            // pending request from the display.
            loginStatus = STATUS_NO_REQUEST;
            textStatus.setText("没有登录请求");
            iv_show_token_back.setImageResource(R.drawable.back_no_request);
            iv_circle_icon.setBackgroundResource(R.drawable.circle_icon_no_request);
            textProperty.setText("游戏已经下载了么");
            textStatus.setVisibility(View.VISIBLE);
            textPinCode.setVisibility(View.INVISIBLE);
            btnAccept.setVisibility(View.INVISIBLE);
            btnDecline.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The first back press shows a hint. A second press within 2 seconds calls
        // ActivityCollector.finishAll and opens the home screen. Held-key repeats are skipped, and
        // true is returned so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            if ((System.currentTimeMillis() - exitTime) > 2000){
                String applicationName = getResources().getString(R.string.app_name);
                String msg= "再按一次返回键，退出"+applicationName;
                Toast.makeText(this,msg,
                        Toast.LENGTH_SHORT).show(); exitTime = System.currentTimeMillis();
            } else { ActivityCollector.finishAll();

                //回到桌面
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
