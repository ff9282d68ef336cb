// Stands in for the tracking library's Android tracker (com.tracking.Tracker): it tracks nothing; links and
// the store page open through the platform context.
package com.tracking;

import android.content.Intent;
import android.net.Uri;

import com.d.a_2;
import com.dralevia.deeptown.platform.AndroidPlatformContext;

public class Tracker implements a_2 {
    private final AndroidPlatformContext platformContext;

    public Tracker(AndroidPlatformContext platformContext) {
        this.platformContext = platformContext;
    }

    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        platformContext.getContext().startActivity(intent);
    }

    @Override
    public void openMarket() {
        openUrl("market://details?id=" + platformContext.getContext().getPackageName());
    }

    @Override
    public void rateApp() {
        openMarket();
    }
}
