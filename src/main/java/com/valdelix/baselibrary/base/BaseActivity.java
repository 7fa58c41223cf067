/*
 * Base for the app's screens with small helpers: full-screen window setup, the activity as a
 * Context, starting another activity by class, and a short toast.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends Activity {

    /**
     * Call before super.onCreate: no title bar and no status bar.
     */
    protected void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The mask limits the change to FLAG_FULLSCREEN and leaves other window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
