// Stand-in for the native 2D game's activity (a game engine's host, not in this repo): it shows
// the launch data it got and keeps BatteryReceiver registered while it lives, as the game does.
package com.zalvidor.shentu.subprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvidor.game.broadcastReceiver.BatteryReceiver;

public class STGameActivity extends Activity {

    private final BatteryReceiver batteryReceiver = new BatteryReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder launchData = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                launchData.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        TextView textView = new TextView(this);
        textView.setText(launchData);
        setContentView(textView);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }
}
