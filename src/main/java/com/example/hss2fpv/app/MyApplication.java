package com.example.hss2fpv.app;

import com.example.hss2fpv.utils.AnalysisUtils;
import com.example.hss2fpv.utils.HandRecUtils;
import com.example.hss2fpv.utils.VoiceUtils;
import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAlbum();
        HandRecUtils.initHandFile(this);
        VoiceUtils.initVoiceFile(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }


    @Override
    public void onTcpReceiveData(byte[] bytes) {
        super.onTcpReceiveData(bytes);
        String rec = ObjectUtils.bytesToHexString(bytes);
        // Only runs when a listener is set and the hex text holds the 5a5f header somewhere;
        // packets without it are dropped.
        if (analysisListener != null && rec.contains("5a5f")) {
            // Each frame starts with the header at a byte boundary and ends where its length byte
            // says, so a header pattern inside a payload or across two bytes starts no frame.
            int start = rec.indexOf("5a5f");
            try {
                while (start >= 0) {
                    // At an odd hex offset the pattern spans two bytes and is no header.
                    if (start % 2 == 0) {
                        String dataStr = rec.substring(start);
                        // Frame length in hex characters: 8 for the four leading bytes, plus two per
                        // byte counted in the third byte. A count byte of 05 gives 8 + 10 = 18
                        // characters, or 9 bytes. A header with no length byte counts as short.
                        int dataSize = dataStr.length() < 6 ? 6 : 4 + 4 + Integer.parseInt(dataStr.substring(4, 6), 16) * 2;
                        // A frame that checks out is passed on and skipped whole; short pieces are
                        // only logged.
                        if (dataStr.length() >= dataSize) {
                            byte[] realData = ObjectUtils.hexStringToByte(dataStr.substring(0, dataSize));
                            if (AnalysisUtils.check(realData)) {
                                AnalysisUtils.sjrc(analysisListener, realData);
                                start += dataSize - 1;
                            }
                        } else {
                            LogUtils.i("数据不正常 不解析 " + dataStr + "\n 完整：" + rec);
                        }
                    }
                    start = rec.indexOf("5a5f", start + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAlbum() {
        Setting.init(Locale.getDefault(), null, null, false, true);
    }
}
