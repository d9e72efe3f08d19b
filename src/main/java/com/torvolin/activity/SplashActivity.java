/*
 * Splash screen that plays a move animation on its root layout and, after a fixed 3-second delay,
 * opens HomeActivity and finishes itself. The timing is independent of the animation: the
 * AnimationListener callbacks take no action, so navigation happens on the delay whether or not
 * the animation has ended.
 */
package com.torvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torvolin.videostatusmaker.R;

public class SplashActivity extends AppCompatActivity implements Animation.AnimationListener  {
    Context context;
    RelativeLayout splashLayout;
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        context = SplashActivity.this;
        ImageView imgSplash = (ImageView) findViewById(R.id.ivSplash);
        splashLayout = (RelativeLayout) findViewById(R.id.rlyMain);

        //  Move animation
        animation = AnimationUtils.loadAnimation(context, R.anim.move);
        animation.setAnimationListener(SplashActivity.this);
        splashLayout.startAnimation(animation);
        // The delay is tied to creation rather than the animation; if the animation runs longer
        // than 3000 ms, the screen still closes mid-animation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
            }

        }, 3000);
    }

    /**
     * Registered as the listener, but every callback is empty, so animation progress never affects
     * navigation.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
