/*
 * Adds a contact-by-email offer to the inherited media screen. onCreate overlays a hidden button
 * on the content frame and starts location updates, which onDestroy stops. Each location callback
 * reverse-geocodes the position to a country and reads a JSON config and a stored show count. It
 * then shows the button with Japanese or English text from the config, or hides it. Tapping the
 * button bumps and saves the count, then opens a dialog whose positive choice starts an email
 * composer with the config's address, subject and body.
 */
package com.example.hss2fpv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.example.hss2fpv.email.ConfigBean;
import com.example.hss2fpv.email.ConfigSPUtils;
import com.example.hss2fpv.email.LanguageUtils;
import com.example.hss2fpv.utils.XLocationUtils;
import com.google.gson.Gson;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

public class MyMediaActivity extends MediaActivity {
    private Button button;
    /**
     * How many times the dialog was opened. It is reloaded from ConfigSPUtils on each location
     * callback, saved back on each tap, and compared against the config's show_size.
     */
    private int showCount;
    /**
     * Starts true, so the button stays hidden until a fix resolves to a country outside cn. A null
     * country leaves the previous value in place.
     */
    private boolean isInChina = true;
    /**
     * These four fields are filled only when a language block is chosen and the button is made
     * visible. They stay null until then.
     */
    private String dialogMessage;
    private String sendEmail;
    private String sendSubject;
    private String sendText;

    public static Intent intent(Context context, String path) {
        return intent(context, null, path);
    }

    /**
     * The return class is stored by name and only when given. Both extras use literal string keys,
     * so any reader must use the same spelling.
     */
    public static Intent intent(Context context, Class<? extends Activity> returnActivity, String path) {
        Intent intent = new Intent(context, MyMediaActivity.class);
        intent.putExtra("MEDIA_PATH", path);
        if (returnActivity != null)
            intent.putExtra("RETURN_ACTIVITY", returnActivity.getName());
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentView = findViewById(android.R.id.content);

        // Built in code rather than in a layout, and added to the activity's content frame on top
        // of the inherited screen. It starts hidden until the location callback decides.
        button = new Button(this);
        button.setBackgroundResource(R.drawable.ic_activity_button);
        button.setTextColor(Color.BLACK);
        button.setVisibility(View.GONE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        // The height is 48 dp and the left margin 60 dp, converted to pixels with dp2px so the
        // size holds on any screen density. The width wraps the text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(this, 48));
        layoutParams.leftMargin = ViewUtils.dp2px(this, 60);
        contentView.addView(button, layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is saved before the dialog appears, so a declined dialog still counts.
                // Example: with show_size 3, after three taps the next location callback finds 3 <
                // 3 false and hides the button.
                showCount++;
                ConfigSPUtils.getInstance().setShowCount(showCount);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyMediaActivity.this);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton(R.string.send_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        composeEmail(new String[]{sendEmail}, sendSubject,sendText);
                    }
                });
                builder.setNegativeButton(R.string.send_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // The listener set here drives all of the button's state. Updates are removed in
        // onDestroy.
        locationUtils = new XLocationUtils(this);
        locationUtils.loadLocationUpdates();
        locationUtils.setXLocationListener(mXLocationListener);

    }
    private XLocationUtils locationUtils;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates so the listener no longer touches the button once the activity is
        // destroyed.
        locationUtils.removeLocationUpdates();
    }

    XLocationUtils.XLocationListener mXLocationListener= new XLocationUtils.XLocationListener()
    {

        @Override
        public void onLocationChanged(Location location) {
            Country country = ReverseGeocodingUtils.getCountry(MyMediaActivity.this, location);

            if (country != null) {
                String countryCode = country.getId();
                // Lowercased so that any letter case of the country id matches "cn". Outside cn,
                // the result falls back to AppUtils.isChinese().
                countryCode = countryCode.toLowerCase();
                if (countryCode.equals("cn")) {
                    isInChina = true;
                }else {
                    isInChina = AppUtils.isChinese();
                }
            }
            String json = ConfigSPUtils.getInstance().getJson();
            showCount = ConfigSPUtils.getInstance().getShowCount();
            ConfigBean bean = new Gson().fromJson(json, ConfigBean.class);
            // The button shows only when all three hold: not in China, the config's show flag is
            // on, and the stored count is below show_size.
            if (!isInChina && bean.isShow() && showCount < bean.getShow_size()) {
                // The Japanese block is used when the device language is Japanese and that block
                // has button text. Otherwise the English block is used if it has button text. If
                // neither has text, the button keeps its previous visibility and values.
                if (LanguageUtils.isJapanese() && bean.getJapanese() != null && !TextUtils.isEmpty(bean.getJapanese().getButton_text())){
                    button.setVisibility(View.VISIBLE);
                    ConfigBean.ContentBean japanese = bean.getJapanese();
                    button.setText(japanese.getButton_text());
                    dialogMessage = japanese.getDialog_message();
                    sendEmail = japanese.getEmail();
                    sendSubject = japanese.getEmail_title();
                    sendText = japanese.getEmail_message();
                }else if(bean.getEnglish() != null && !TextUtils.isEmpty(bean.getEnglish().getButton_text())){
                    button.setVisibility(View.VISIBLE);
                    ConfigBean.ContentBean english = bean.getEnglish();
                    button.setText(english.getButton_text());
                    dialogMessage = english.getDialog_message();
                    sendEmail = english.getEmail();
                    sendSubject = english.getEmail_title();
                    sendText = english.getEmail_message();
                }
            } else {
                button.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 发邮件
     * 字段含义
     * recipientArray 收件人
     * subject 邮件主题
     * emailContent 邮件内容
     */
    public void composeEmail(String[] recipientArray, String subject,String emailContent) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps. Recipients, subject
        // and body are passed as extras instead of in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipientArray);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, emailContent);
        startActivity(intent);
    }
}
