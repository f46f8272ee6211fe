/*
 * Hosts ExchangeFragment. In a freeform window, onCreate launches Calculator and finishes, but the
 * rest of onCreate still runs after finish(). The activity can show above the lock screen until
 * the screen turns off. onCreate fixes the orientation, sets up the toolbar and replaces any
 * existing fragments with the exchange fragment. The screen-off receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.android.bbkcalculator.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.android.bbkcalculator.Calculator;
import com.android.bbkcalculator.R;
import com.torviria.widget.toolbar.VToolbar;

import java.util.Iterator;
import java.util.List;

import app.util.CalculatorUtils;
import app.util.DeviceUtils;

public class ExchangeActivity extends BaseActivity {

    FragmentManager fragmentManager;

    ExchangeFragment exchangeFragment = null;

    private void initToolbar() {
        VToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.exchange));
        toolbar.setNavigationIcon(3909);
        // The navigation button behaves like the back key.
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        toolbar.setCustomVToolBarBackground(
                getDrawable(R.color.calculator_toolbar_bg));
    }

    private void onNavigateUp(View view) {
        onBackPressed();
    }

    /**
     * Once the screen turns off, the activity stops being shown above the lock screen.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setShowWhenLocked(false);
            }
        }
    };

    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    /**
     * Removes every non-null fragment the manager holds, including any restored after recreation,
     * so only the fragment added next remains.
     */
    private void removeFragments() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Iterator<Fragment> it = fragmentList.iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    private void showExchangeFragment() {
        // Any back-stack entry is popped synchronously before the field's fragment instance is
        // created or reused and added.
        fragmentManager.popBackStackImmediate();
        if (exchangeFragment == null) {
            exchangeFragment = new ExchangeFragment();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content_fragment, exchangeFragment);
        fragmentTransaction.commit();
    }

    private void unregisterScreenOffReceiver() {
        try {
            // Exceptions are ignored here, for example when the receiver is not registered.
            unregisterReceiver(this.screenOffReceiver);
        } catch (Exception ignored) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CalculatorUtils.isFreeformWindow) {
            Intent freeformIntent = new Intent(this, Calculator.class);
            startActivity(freeformIntent);
            finish();
        }

        registerScreenOffReceiver();
        setShowWhenLocked(true);

        // Foldables used as tablets may rotate; other devices stay in portrait.
        if (DeviceUtils.isFoldScreenAsPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_exchange);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fragmentManager = this.getSupportFragmentManager();
        initToolbar();
        // Removal must come before showExchangeFragment, or restored fragments would sit alongside
        // the new one.
        removeFragments();
        showExchangeFragment();

    }

    @Override
    protected void  onDestroy() {
        super.onDestroy();
        unregisterScreenOffReceiver();
    }

}
