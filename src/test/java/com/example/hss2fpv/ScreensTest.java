/*
 * Tests three secondary screens directly with Robolectric, without the control harness: the
 * support links, the image help pager with its hidden path to the log, and the log list.
 * WelcomeTest.idle advances the main looper clock so that pager changes and other posted work
 * settle before the views are checked.
 */
package com.example.hss2fpv;

import static com.example.hss2fpv.WelcomeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void supportLinksSendMailOpenWebAndDial() {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        // Takes the first child of the content frame as the screen's root. The loop below treats
        // children 1 to 3 as the mail, web and phone links, in that order, and skips child 0.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_DIAL};
        String[] schemes = {"mailto", "https", "tel"};
        // Each link must start an intent with the paired action and scheme: SENDTO with mailto,
        // VIEW with https, and DIAL with tel.
        for (int i = 0; i < 3; i++) {
            root.getChildAt(i + 1).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            assertEquals(schemes[i], intent.getData().getScheme());
        }
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpPagesSwitchArrowsAndEightTapsOpenTheLog() {
        ImageHelpActivity activity = Robolectric.setupActivity(ImageHelpActivity.class);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        // On the last page the left arrow shows and the right one is gone; on the first page it is
        // the other way round. idle(1000) lets each page change finish first.
        activity.viewPager.setCurrentItem(1);
        idle(1000);
        assertEquals(View.VISIBLE, activity.leftIv.getVisibility());
        assertEquals(View.GONE, activity.rightIv.getVisibility());
        activity.viewPager.setCurrentItem(0);
        idle(1000);
        assertEquals(View.GONE, activity.leftIv.getVisibility());
        assertEquals(View.VISIBLE, activity.rightIv.getVisibility());

        View page = activity.viewPager.getChildAt(0);
        // Eight taps on the first page start nothing, and the ninth tap starts LogListActivity.
        for (int i = 0; i < 8; i++) {
            page.performClick();
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        page.performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), log.getComponent().getClassName());

        activity.backBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logListShowsTheLogFilesAndTheirText() {
        // Writes one line through LogUtils first, so the list has a log file to show that contains
        // this line.
        LogUtils.i("rotor check 42");
        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one log file is expected in the list.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking that entry must open an AlertDialog whose message holds the file's text. The
        // text also serves as the failure message.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("rotor check 42"));
    }
}
