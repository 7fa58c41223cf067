/*
 * Starts the app the way the launcher would: it resolves the manifest's launcher activity for the
 * package, builds it with Robolectric, prints the visible text and content descriptions of its
 * view tree to standard output, and checks that the launcher screen is WelcomeActivity and that
 * startup created the hand_res cache folder whose path JNIManage reports.
 */
package com.example.hss2fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.example.hss2fpv.app.MyApplication;
import com.valdelix.macrochip.sdk.JNIManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as Android does: the host creates the manifest's Application, then resolves the
 * launcher intent and opens that activity; what the screen shows is printed.
 * Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startsWelcomeScreen() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // The class name comes from the resolved manifest entry, so a change of launcher activity
        // in the manifest shows up in the assertion below.
        Class<? extends Activity> launch = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launch, launcher).setup().get();
        // Runs the main-thread work the activity posted during setup before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + app.getClass().getSimpleName() + ", screen " + launch.getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");

        assertEquals(WelcomeActivity.class, launch);
        File handRes = new File(app.getCacheDir(), "hand_res");
        assertTrue(handRes.isDirectory());
        // Startup prepares this folder and hands its absolute path to JNIManage; both must agree.
        assertEquals(handRes.getAbsolutePath(), JNIManage.getHandFilePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text in brackets with newlines shown as " / ";
        // otherwise a content description prints in parentheses; a view with neither prints
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText().toString().replace("\n", " / ") + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
