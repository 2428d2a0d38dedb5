/*
 * Shows the splash layout, then opens HomeActivity and finishes. The switch happens 2 seconds
 * after the main thread's message queue first becomes idle.
 */
package com.valvano.hdgenius.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    private Handler mHandler=new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Waiting for idle lets the first frame be drawn before the delay starts.
        Looper.myQueue().addIdleHandler(() -> {
            mHandler.postDelayed(this::goHomePage,2000);
            // Returning false removes the idle handler after one run, so the delayed move is
            // posted only once.
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay is over cancels the move to HomeActivity.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void goHomePage() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
