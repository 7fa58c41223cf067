/*
 * Prepares the hand-recognition resources for the native library. Encrypted files under
 * assets/hand_file are decrypted with AES into a hand_res folder in the app cache, and that
 * folder's absolute path is then passed to JNIManage. initHandFile decides whether a copy is
 * needed, copyAssets walks the asset tree and writes each file through a CipherOutputStream, and
 * initAESCipher builds the decrypting cipher from the fixed key and IV constants.
 * MyApplication.onCreate calls initHandFile.
 */
package com.example.hss2fpv.utils;

import android.content.Context;

import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HandRecUtils {
    //资源文件加密的密码，不能轻易更改，否则会加载解压失败
    private static final String PASSWORD_STRING = "PLACEHOLDER_KEY_";
    //在cache目录的保存解压文件的目录
    private static final String OUT_DIR = "hand_res";
    //AES加密的向量指，用于对数据的解密
    private static final String VIPARA = "0102030405060708";

    /**
     * 加载资源文件
     * 把assets/hand_file目录下的资源文件解密到cache目录下，并把该目录路径交给JNI
     *
     * @param context 上下文对象
     */
    public static void initHandFile(Context context) {
        // The system can clear the cache directory, so this check runs on each start and copies
        // again whatever has gone.
        File file = new File(context.getCacheDir(), OUT_DIR);
        if (file.exists()) {
            File[] files = file.listFiles();
            // For a non-empty folder only the top-level asset names are checked, so a changed
            // file, or a file missing inside a subfolder, goes unnoticed. One missing name
            // triggers a full copy of every file.
            if (files != null && files.length != 0) {
                //已解压过，缺少文件时重新复制
                try {
                    // If listing fails, the existing files are kept and the path is still passed
                    // to JNI.
                    String[] assetsList = context.getResources().getAssets().list("hand_file");
                    for (String fileName : assetsList) {
                        File file2 = new File(file, fileName);
                        if (!file2.exists()) {
                            copyAssets(context, "hand_file", file.getPath());
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                copyAssets(context, "hand_file", file.getPath());
            }
        } else {
            copyAssets(context, "hand_file", file.getPath());
        }
        // Runs whichever branch was taken, including after a copy that failed.
        JNIManage.initHandFilePath(file.getAbsolutePath());
    }

    /**
     * 解密复制assets下dirPath目录中的所有文件到outDir目录，子目录递归处理
     * 已存在的文件会被替换
     *
     * @param dirPath 以assets为根目录的fileA所的路径，例如："HK"， "data/ooo"
     */
    private static void copyAssets(Context context, String dirPath, String outDir) {

        String[] files;
        try {
            // If the asset path cannot be listed, nothing is copied.
            files = context.getResources().getAssets().list(dirPath);
        } catch (IOException e) {
            return;
        }
        File mWorkingPath = new File(outDir);
        if (!mWorkingPath.exists()) { // 如果文件路径不存在
            mWorkingPath.mkdirs(); // 创建文件夹
        }
        for (String s : files) {
            try {
                // Names containing a dot are treated as files and all other names as subfolders to
                // recurse into. Each output file keeps its asset name.
                if (s.contains(".")) {
                    File outFile = new File(mWorkingPath, s);
                    if (outFile.exists()) {
                        // Deleting first ensures a second run replaces the file.
                        outFile.delete();
                    }
                    InputStream in;
                    // An empty dirPath means the assets root, so no slash is put in front of the
                    // name.
                    if (dirPath.length() != 0) {
                        in = context.getAssets().open(dirPath + "/" + s);
                    } else {
                        in = context.getAssets().open(s);
                    }

                    // Each file gets a fresh cipher because each one is decrypted as its own CBC
                    // stream with padding, and the cipher's state ends with that file.
                    Cipher cipher = initAESCipher(PASSWORD_STRING, Cipher.DECRYPT_MODE);

                    OutputStream fos = new FileOutputStream(outFile); // if file not exists , create it .
                    CipherOutputStream cos = new CipherOutputStream(fos, cipher);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // Data passes through in 1024-byte chunks. CipherOutputStream decrypts as it
                    // goes and holds back the last block until close, where the padding is checked
                    // and removed.
                    while ((len = in.read(buf)) > 0) {
                        cos.write(buf, 0, len);
                    }
                    cos.flush();
                    // The final decrypted block is only written here, so the file is complete only
                    // after close.
                    cos.close();
                    in.close();
                    fos.close();
                } else {
                    if (dirPath.length() == 0) {
                        // Recurses with the asset path and the output path both extended by the
                        // folder name, so hand_file/x is written to hand_res/x.
                        copyAssets(context, s, new File(outDir, s).getPath());
                    } else {
                        copyAssets(context, dirPath + "/" + s, new File(outDir, s).getPath());
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化AES对象
     */
    private static Cipher initAESCipher(String password, int opmode) {
        // Returns null if the algorithm, padding, key or IV is rejected; the error is only
        // printed.
        Cipher cipher = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(VIPARA.getBytes());
            // The key and the IV both come from String.getBytes in the platform's default charset.
            // AES needs a 16, 24 or 32-byte key and CBC a 16-byte IV; any other length makes init
            // throw, and null is returned.
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, key, iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher;
    }
}
