/*
 * Keeps one shared object storage client, creates local folders, and downloads visible-light
 * pictures. getOSSClient holds the client and the endpoint it was built for in static fields, and
 * rebuilds the client whenever Constants.SERVER_URL no longer matches. getVisObject prepares the
 * target folder, starts a background download through that client, and copies the object's stream
 * to the local path when it arrives.
 */
package com.selvino.mobileir.mobileirparts.yun;

import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 云相册的对象存储：客户端（地址取自服务器设置，请求以登录 token 签名）、本地文件目录、可见光图片下载
 */
public class OSSHelper {
    private static final String TAG = "OSSHelper";
    public static final String BUCKET = "guideir";
    /**
     * These hold the client and the address it was built with, and are read and replaced only
     * inside the synchronized getOSSClient.
     */
    private static OSS ossClient;
    private static String endpoint;

    public static synchronized OSS getOSSClient() {
        // Comparing against the stored endpoint means a changed server address gets a new client
        // on the next call, instead of the old client being reused.
        if (ossClient == null || !Constants.SERVER_URL.equals(endpoint)) {
            endpoint = Constants.SERVER_URL;
            // An address given as an IP is reached path style and needs its Host header named
            ClientConfiguration conf = new ClientConfiguration();
            conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
            ossClient = new OSSClient(MainApp.getContext(), endpoint, new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    // The token is read each time a request is signed, so a new login takes effect
                    // without rebuilding the client. The token is passed as both key arguments of
                    // OSSUtils.sign.
                    String token = SharePreferenceUtil.getToken(MainApp.getContext());
                    return OSSUtils.sign(token, token, content);
                }
            }, conf);
        }
        return ossClient;
    }

    /** Creates the folders the file at this path goes into. */
    public static void makeParentDirs(String path) {
        File dir = new File(path).getParentFile();
        // An existing folder is left alone, and a path with no parent folder does nothing.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Downloads the visible-light companion of a picture to localPath; nothing is left on failure. */
    public static void getVisObject(String objectKey, final String localPath) {
        makeParentDirs(localPath);
        // This call returns at once and the result arrives through the callback, so the file may
        // not exist yet when getVisObject returns.
        getOSSClient().asyncGetObject(new GetObjectRequest(BUCKET, objectKey), new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try (InputStream in = result.getObjectContent(); FileOutputStream out = new FileOutputStream(localPath)) {
                    byte[] buffer = new byte[8192];
                    // The data is copied in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    new File(localPath).delete();
                    Log.e(TAG, "vis download failed", e);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failure is only logged. The caller gets no signal, and localPath is never
                // created, because the output stream is opened only on success.
                Log.d(TAG, "no vis object " + request.getObjectKey());
            }
        });
    }
}
