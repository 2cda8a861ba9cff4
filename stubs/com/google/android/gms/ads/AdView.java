// Stand-in for the Google Mobile Ads SDK: a plain banner that loads on the main thread after the
// call, and whose click stands for the user leaving the app for the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener adListener = new AdListener();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FFD54F"));
        paint.setTextSize(40);
        setOnClickListener(v -> adListener.onAdLeftApplication());
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        postDelayed(() -> adListener.onAdLoaded(), 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("Ad banner", 20, getHeight() / 2 + 15, paint);
    }
}
