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
            // Everything before the first header is discarded, then the rest is split on the
            // header, so each piece lacks its header and is re-prefixed below.
            String[] arr = rec.substring(rec.indexOf("5a5f")).substring(4).split("5a5f");
            try {
                int size = arr.length;
                for (int i = 0; i < size; i++) {
                    String dataStr = "5a5f" + arr[i];
                    // Frame length in hex characters: 8 for the four leading bytes, plus two per
                    // byte counted in the third byte. A count byte of 05 gives 8 + 10 = 18
                    // characters, or 9 bytes.
                    int dataSize = 4 + 4 + Integer.parseInt(dataStr.substring(4, 6), 16) * 2;
                    // Characters past dataSize are ignored, and short pieces are only logged.
                    if (dataStr.length() >= dataSize) {
                        byte[] realData = ObjectUtils.hexStringToByte(dataStr.substring(0, dataSize));
                        if (AnalysisUtils.check(realData))
                            AnalysisUtils.sjrc(analysisListener, realData);
                    } else {
                        LogUtils.i("数据不正常 不解析 " + dataStr + "\n 完整：" + rec);
                    }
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
