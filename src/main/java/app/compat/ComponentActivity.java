/*
 * Base activity that backs the AndroidX Lifecycle with a LifecycleRegistry and routes key events
 * through KeyEventDispatcher. onCreate injects ReportFragment, which then reports lifecycle events
 * to this activity's Lifecycle. Key and shortcut events first go to pre-dispatch listeners on the
 * decor view. Unconsumed key events travel through KeyEventDispatcher, which calls back into
 * superDispatchKeyEvent to reach the default Activity handling.
 */
package app.compat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import data.ExtraDataStore;
import androidx.core.view.KeyEventDispatcher;

public abstract class ComponentActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

    private ExtraDataStore extraDataStore = new ExtraDataStore();
    /**
     * Takes this activity as its owner. Observers registered on it receive the states set here and
     * those reported by ReportFragment.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate. ReportFragment is what moves the registry through its
        // states.
        ReportFragment.injectIfNeededIn(this);
    }

    /**
     * Marks the lifecycle as {@link Lifecycle.State#CREATED} before the state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This is set before super runs, so observers already see CREATED while the state is being
        // written.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets the decor view handle the event first; otherwise hands it to
     * {@link KeyEventDispatcher#dispatchKeyEvent}.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null
                && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        // Passes this activity as the component, so KeyEventDispatcher can reach the default
        // dispatch through superDispatchKeyEvent.
        return KeyEventDispatcher.dispatchKeyEvent(ComponentActivity.this, decorView, this, event);
    }
    /**
     * Exposes Activity's own dispatch, so KeyEventDispatcher can fall back to it without
     * re-entering the override above and looping.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lets the decor view handle the event first; otherwise calls {@code super}.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null
                && KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }
}
