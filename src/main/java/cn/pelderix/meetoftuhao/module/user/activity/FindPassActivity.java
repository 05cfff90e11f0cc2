/*
 * Drives the first step of password recovery: requesting a verification code for a login name,
 * then checking that code with the server. Sending a code fires request 100 and starts a
 * once-per-second Timer countdown. Its background ticks are posted to countdownHandler, which
 * updates the on-screen seconds and finally re-enables the send button. A failed code reply, or
 * onStatus for request 100, stops the timer and restores the button early. A successful check
 * (request 101) stores the login name and code through NetUtil and opens ResetPassActivity.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;

import frame.http2.JsonResult;
import frame.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPassActivity extends BaseActivity {
    private EditText loginNameEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button nextButton;
    /**
     * Remaining seconds shown to the user; the timer thread writes it and countdownHandler reads
     * it on the main thread.
     */
    public int countdownSeconds;
    /**
     * At most one timer runs at a time: each path that stops the countdown cancels it and nulls
     * the field, and startCountdown cancels any previous one first.
     */
    public Timer countdownTimer;

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * activity; the Timer thread changes views only through messages 144 (tick) and 145
     * (finished).
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 144:
                    // A tick that arrives with a negative count hides the countdown area instead
                    // of printing the number.
                    if (countdownSeconds >= 0) {
                        timeText.setText("" + countdownSeconds);
                    } else {
                        timeLayout.setVisibility(View.GONE);
                    }
                    break;
                case 145:
                    // Message 145 is sent once the count drops below zero; it ends the countdown
                    // by making the send button usable again.
                    sendCodeButton.setEnabled(true);
                    timeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private LinearLayout timeLayout;
    private TextView timeText;

    public FindPassActivity() {
        countdownTimer = null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yh_user_findpass);
        loginNameEdit = findViewById(R.id.findpass_loginname_et);
        codeEdit = findViewById(R.id.findpass_code_et);
        sendCodeButton = findViewById(R.id.findpass_yzm_btn);
        nextButton = findViewById(R.id.findpass_next_btn);
        timeLayout = findViewById(R.id.findpass_time_ly);
        timeText = findViewById(R.id.findpass_time_tx);
        TopBarView topbarview = new TopBarView(getActivity(), findViewById(R.id.yh_top));
        topbarview.setup(Integer.valueOf(R.drawable.x_yh_top_back), StringDecoder.decode(""));
        topbarview.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty before the check request is sent; each empty case
                // shows its own toast and stops there.
                String loginName = readText(loginNameEdit);
                if (loginName.length() == 0) {
                    showToast(StringDecoder.decode(""));
                } else {
                    String code = readText(codeEdit);
                    if (code.length() == 0) {
                        showToast(StringDecoder.decode(""));
                    } else {
                        showCustomDialog(StringDecoder.decode(""));
                        RequestFactory.buildFindPassCheckRequest(loginName, code).execute(getActivity(), 101, StringDecoder.decode(""));
                    }
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String loginName = readText(loginNameEdit);
                if (loginName.length() == 0) {
                    showToast(StringDecoder.decode(""));
                    return;
                } else {
                    // The request is fired before the countdown starts. The button is disabled at
                    // once, so further taps cannot send another code until the countdown ends or
                    // the request is reported back.
                    RequestFactory.buildFindPassCodeRequest(loginName).execute(getActivity(), 100, StringDecoder.decode(""));
                    timeLayout.setVisibility(View.VISIBLE);
                    // Starting at 61, the first tick runs immediately, decrements to 60 and shows
                    // 60. The display then counts down to 0, and the next tick at -1 stops the
                    // timer and sends 145, about 61 seconds after the tap.
                    countdownSeconds = 61;
                    sendCodeButton.setEnabled(false);
                    startCountdown();
                    return;
                }

            }
        });
    }

    @Override
    public void onStatus(int requestId) {
        super.onStatus(requestId);
        // Only the code request is handled here: after the base class has processed the status,
        // the countdown is cut short and the button and countdown area are restored.
        if (requestId == 100) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            sendCodeButton.setEnabled(true);
            timeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(JsonResult jsonresult, int requestId) {
        switch (requestId) {
            default:
                break;
            case 100:
                JSONObject jsonobject = jsonresult.getJsonObject();
                // For request 100 only a non-zero result code needs handling: the server message
                // is shown and the countdown is undone so a new code can be requested. A zero code
                // leaves the countdown running.
                if (jsonobject.optInt(StringDecoder.decode("")) != 0) {
                    showToast(jsonresult.getString(StringDecoder.decode("")));
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    sendCodeButton.setEnabled(true);
                    timeLayout.setVisibility(View.GONE);
                }
                break;
            case 101:
                dismissLoading();
                if (jsonresult.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
                    // The login name and code are read again from the fields when the reply
                    // arrives, not taken from what was sent, and are saved before the reset page
                    // opens.
                    NetUtil.save(StringDecoder.decode(""), readText(loginNameEdit));
                    NetUtil.save(StringDecoder.decode(""), readText(codeEdit));
                    openPage(ResetPassActivity.class);
                } else {
                    showToast(jsonresult.getString(StringDecoder.decode("")));
                }
                break;
        }
    }

    @Override
    public boolean handleKeyDown(int keycode, KeyEvent keyevent) {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the Timer thread from posting further ticks once the activity is
        // being destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }


    public void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // Fixed-delay schedule with no initial delay and a one-second period; the task runs on the
        // Timer's own thread, so it only changes the count and sends messages.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownSeconds = countdownSeconds - 1;
                if (countdownSeconds < 0) {
                    // The task cancels its own Timer once the count goes negative, but the field
                    // still points at it; later cancel calls on the same Timer have no further
                    // effect.
                    countdownTimer.cancel();
                    countdownHandler.sendEmptyMessage(145);
                    return;
                } else {
                    countdownHandler.sendEmptyMessage(144);
                    return;
                }
            }
        }, 0L, 1000L);
    }
}
