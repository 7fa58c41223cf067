/*
 * Robolectric tests of MyMediaActivity, the album that lists saved photos and videos, opens them,
 * returns on back and shows a gift button whose text, visibility and mail draft depend on the
 * device locale, a reverse-geocoded country and the JSON config held by ConfigSPUtils. Each test
 * opens the activity through MyMediaActivity.intent with MyApplication.SAVE_PATH, and giftButton
 * feeds it a location whose country comes from a shadow Geocoder placed in ReverseGeocodingUtils.
 * setUp resets the ConfigSPUtils singleton so stored config from one test cannot reach the next,
 * and tearDown restores the default locale that some tests change.
 */
package com.example.hss2fpv;

import static com.example.hss2fpv.WelcomeTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.example.hss2fpv.app.MyApplication;
import com.example.hss2fpv.email.ConfigSPUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The test application; it is the context for every intent these tests build and it owns the
     * location service whose listeners are checked.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // ConfigSPUtils keeps a static instance; clearing it by reflection makes the next
        // getInstance build a fresh one for the application Robolectric creates for this test, so
        // show counts and JSON stored by an earlier test do not leak in.
        Field instance = ConfigSPUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // each test has an app of its own
        // Sets MyApplication.SAVE_PATH, the folder the album lists and the tests write files into.
        MyApplication.getInstance().initMainSaveFilePath();
        // Location permission lets the album register for location updates, which the gift button
        // and the destroy test depend on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so a test that switches to Japan or China would otherwise
        // change the language for later tests.
        Locale.setDefault(Locale.US);
    }

    /**
     * setup() drives the activity through create, start and resume, so its list and location
     * request exist on return.
     */
    private MyMediaActivity open(Intent intent) {
        return Robolectric.buildActivity(MyMediaActivity.class, intent).setup().get();
    }

    /**
     * The album's content root: child 0 is the ListView and child 1 the gift button.
     */
    private ViewGroup content(MyMediaActivity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Test
    public void listsPhotosAndVideosNewestFirstAndOpensOne() throws Exception {
        // With an empty save folder the list must have no rows.
        MyMediaActivity empty = open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH));
        assertEquals(0, ((ListView) content(empty).getChildAt(0)).getAdapter().getCount());
        File photo = new File(MyApplication.SAVE_PATH, "IMG_1.jpg");
        File video = new File(MyApplication.SAVE_PATH, "VID_2.MP4");
        // notes.txt is neither a photo nor a video, so the list below is expected to count two
        // rows, not three.
        assertTrue(photo.createNewFile() && video.createNewFile() && new File(MyApplication.SAVE_PATH, "notes.txt").createNewFile());
        photo.setLastModified(1_700_000_000_000L);
        // The video gets the later timestamp, so newest-first order puts it at row 0 and the photo
        // at row 1.
        video.setLastModified(1_800_000_000_000L);

        MyMediaActivity activity = open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH));
        ListView list = (ListView) content(activity).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's text starts with the file name and a newline, with more text after it.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("VID_2.MP4\n"));
        // The photo's row also shows its date, and the test expects the year of its timestamp,
        // 2023, in that text.
        assertTrue(list.getAdapter().getItem(1).toString().contains("2023"));
        // Tapping a row starts an ACTION_VIEW intent whose MIME type follows the file's extension;
        // the upper-case .MP4 still gives video/mp4.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(view.getData().toString().endsWith("IMG_1.jpg"));
        shadowOf(list).performItemClick(0);
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void backReturnsToTheControlScreenOnlyWhenOpenedFromIt() {
        // This intent overload records ControlActivity as the caller, so back starts
        // ControlActivity and then finishes.
        MyMediaActivity fromControl = open(MyMediaActivity.intent(app, ControlActivity.class, MyApplication.SAVE_PATH));
        fromControl.onBackPressed();
        assertEquals(ControlActivity.class.getName(), shadowOf(fromControl).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromControl.isFinishing());
        // Without a caller back only finishes, and no activity is started.
        MyMediaActivity fromWelcome = open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH));
        fromWelcome.onBackPressed();
        assertNull(shadowOf(fromWelcome).getNextStartedActivity());
        assertTrue(fromWelcome.isFinishing());
    }

    @Test
    public void closingTheAlbumEndsItsLocationUpdates() {
        // destroy must remove the album's location listener, or the LocationManager would keep
        // calling into a closed screen.
        Robolectric.buildActivity(MyMediaActivity.class, MyMediaActivity.intent(app, MyApplication.SAVE_PATH)).setup().destroy();
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    /**
     * The album's free-gift button after a fix in the given country.
     */
    private Button giftButton(MyMediaActivity activity, String country) throws Exception {
        // Only the country code matters; the shadow Geocoder returns this address for any
        // coordinates.
        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode(country);
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address)); // the host's geocoding service
        Field field = ReverseGeocodingUtils.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        // ReverseGeocodingUtils holds its Geocoder in a static field; replacing it makes the
        // album's lookup use the shadow above.
        field.set(null, geocoder);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        // The coordinates are arbitrary; the simulated location reaches the album's listener,
        // which looks up the country and sets the button, and the looper is idled before the
        // button is read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(0);
        return (Button) content(activity).getChildAt(1);
    }

    @Test
    public void giftButtonAsksAndDraftsTheMailInTheDeviceLanguage() throws Exception {
        MyMediaActivity activity = open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH));
        // With a US country and the US locale the button shows the English text.
        Button button = giftButton(activity, "US");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Get Extra One Free", button.getText().toString());
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("To CLAIM it,send “Get Extra One Free” to us", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog drafts a mail: ACTION_SENDTO on mailto:, with one recipient
        // address and the button text as body.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"claims@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Get Extra One Free", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The label follows the device language: with Locale.JAPAN and a JP country the button
        // shows the Japanese text.
        Locale.setDefault(Locale.JAPAN);
        activity = open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH));
        assertEquals("パーツ無料", giftButton(activity, "JP").getText().toString());
    }

    @Test
    public void giftButtonHiddenInChinaWhenOffAndAfterShowSizeTaps() throws Exception {
        // Four cases each hide the button: a CN country, a Chinese locale even with a US country,
        // a show count of 10, and a config whose show flag is false.
        assertEquals(View.GONE, giftButton(open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH)), "CN").getVisibility());
        Locale.setDefault(Locale.CHINA);
        assertEquals(View.GONE, giftButton(open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH)), "US").getVisibility());
        Locale.setDefault(Locale.US);
        ConfigSPUtils.getInstance().setShowCount(10);
        assertEquals(View.GONE, giftButton(open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH)), "US").getVisibility());
        // Resetting the count first means the last case is hidden only by "show":false.
        ConfigSPUtils.getInstance().setShowCount(0);
        ConfigSPUtils.getInstance().updateJson("{\"show\":false,\"english\":{\"button_text\":\"Gift\"}}");
        assertEquals(View.GONE, giftButton(open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH)), "US").getVisibility());
    }

    @Test
    public void remoteConfigIsStoredWhenNewAndValid() throws Exception {
        // WelcomeActivity receives the remote config; its private handler is taken by reflection
        // so messages can be fed to it directly.
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Field field = WelcomeActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(welcome);
        String config = "{\"show\":true,\"show_size\":2,\"english\":{\"button_text\":\"Gift\"}}";
        ConfigSPUtils.getInstance().setShowCount(5);
        // Message what 2 carries a config string; a new, valid JSON is stored and the show count
        // goes back to 0, here from 5 to 0.
        handler.sendMessage(Message.obtain(handler, 2, config));
        idle(0);
        assertEquals(config, ConfigSPUtils.getInstance().getJson());
        assertEquals(0, ConfigSPUtils.getInstance().getShowCount());
        ConfigSPUtils.getInstance().setShowCount(1);
        handler.sendMessage(Message.obtain(handler, 2, config));
        // Sending the same JSON again and then malformed JSON leaves the stored string unchanged
        // and the count at 1, so neither counts as new and valid.
        handler.sendMessage(Message.obtain(handler, 2, "{not json"));
        idle(0);
        assertEquals(config, ConfigSPUtils.getInstance().getJson());
        assertEquals(1, ConfigSPUtils.getInstance().getShowCount());
        // The album reads english.button_text from the stored config, so the US button reads Gift.
        assertEquals("Gift", giftButton(open(MyMediaActivity.intent(app, MyApplication.SAVE_PATH)), "US").getText().toString());
    }
}
