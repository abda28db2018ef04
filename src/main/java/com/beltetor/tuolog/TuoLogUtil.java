/*
 * Sets up Timber logging and ships log files to remote storage. init plants either the
 * console-only debug tree or the file-writing tree, and stores the context that uploadLog later
 * reads. The d/i/w/e helpers forward to Timber, optionally with a one-shot tag. uploadLog zips
 * every file in the external "logs" directory and requests an upload token from the backend. It
 * then uploads the zip with the Qiniu SDK and deletes the local zip when the upload completes.
 */
package com.beltetor.tuolog;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.beltetor.finger.businessthinutil.AccountManager.AccountManager;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class TuoLogUtil {
    /**
     * Every call plants another tree, so repeated calls make each message pass through each
     * planted tree.
     */
    public static void init(Context context, boolean isDebug) {
        if (isDebug) {
            Timber.plant(new TuoDebugTree());
        } else {
            Timber.plant(new TuoFileLogTree());
        }
        // The context is stored in debug mode too, where the debug tree does not use it but
        // uploadLog does.
        TuoFileLogTree.application = context;
    }

    public static void d(String msg){
        Timber.d(msg);
    }
    public static void d(String tag,String msg){
        // Timber.tag applies only to the next log call on the same thread, so it must come right
        // before that call.
        Timber.tag(tag);
        d(msg);
    }

    public static void i(String msg){
        Timber.i(msg);
    }
    public static void i(String tag,String msg){
        Timber.tag(tag);
        i(msg);
    }

    public static void w(String msg){
        Timber.w(msg);
    }
    public static void w(String tag,String msg){
        Timber.tag(tag);
        w(msg);
    }

    public static void e(String msg){
        Timber.e(msg);
    }
    public static void e(String tag,String msg){
        Timber.tag(tag);
        e(msg);
    }

    public static void uploadLog(){
        Context context =  TuoFileLogTree.application;
        String logPath = context.getExternalFilesDir("logs").getAbsolutePath();
        File logDirectory = new File(logPath);
        if(!logDirectory.exists()){
            return;
        }
        File[] files = logDirectory.listFiles();
        // With no files present, the method returns without requesting a token.
        if(files == null || files.length == 0){
            return ;
        }
        String[] filePaths = new String[files.length];
        for(int i=0;i<files.length;i++){
            filePaths[i] = files[i].getAbsolutePath();
        }
        // This is the remote name sent to the server: timestamp, then user id, then "tuoLog.zip";
        // with millis 1000 and user "42" it is "100042tuoLog.zip". The local zip path below reads
        // its own timestamp and has no user id.
        final String fileName = System.currentTimeMillis() + "" + AccountManager.getInstance().getUserId()+"tuoLog.zip";
        String zipPath = context.getExternalFilesDir(null).getAbsolutePath()+"/"+ System.currentTimeMillis()+"tuoLog.zip";
        // An IOException from zipping is only printed, and the method still goes on to request a
        // token.
        try {
            TLogZipManager.zip(filePaths,zipPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final File zipFile = new File(zipPath);
        // The token request completes asynchronously, and the callback later uses the final
        // fileName and zipFile.
        token(fileName, new TuoRequest.RequestResult() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object object) {
              try {
                  // The response is cast to a list whose first map holds "uploadPath", used as the
                  // remote key, and "token". Any cast or index failure is swallowed by the empty
                  // catch below, and the zip then stays on disk.
                  Map<String,Object> map = ((List<Map<String,Object>>)object).get(0);
                  String key = (String) map.get("uploadPath");
                  String token = (String) map.get("token");
                  // Files over 1 MB are sent in 512 KB chunks, so a 1.5 MB zip goes up in three
                  // parts.
                  Configuration config = new Configuration.Builder()
                          .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                          .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                          .connectTimeout(10)           // 链接超时（秒）
                          .useHttps(true)               // 是否使用https上传域名
                          .responseTimeout(60)          // 服务器响应超时（秒）
                          .zone(FixedZone.zoneAs0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                          .build();
                  UploadManager uploadManager = new UploadManager(config);
                  uploadManager.put(zipFile.getPath(), key, token,
                          new UpCompletionHandler() {
                              File uploadedFile = zipFile;
                              @Override
                              public void complete(String key, ResponseInfo info, JSONObject res) {
                                  // The local zip is deleted on completion, whatever the outcome,
                                  // because info is never checked.
                                  uploadedFile.delete();
                              }
                          }, null);
              }catch (Exception e){

              }
            }
            // A failed token request is ignored, and the local zip is left in place.
            @Override
            public void onFailure(TuoThrowable throwable) {

            }
        });
    }

    /**
     * POSTs the file metadata to the storage token endpoint and passes the response to
     * requestResult. fileHash is the MD5 of the file name, not of its contents.
     */
    private static void token(final String fileName,TuoRequest.RequestResult requestResult) {
        TuoRequest request = new TuoRequest();
        final String md5 = md5(fileName);
        Map<String, Object> fileNameMap = new HashMap<String, Object>() {
            {
                this.put("fileName", fileName);
                this.put("relateFileName", fileName);
                this.put("fileHash", md5);
                this.put("fileType", 4);
                this.put("isCover", 0);
            }
        };
        // The "files" entry is a one-element list, and "userId" is added only when the user is
        // logged in.
        request.setBody(new HashMap<String, Object>() {
            {
                this.put("bizType", 6);
                this.put("files", Arrays.asList(new Map[]{fileNameMap}));
                if (AccountManager.getInstance().isLogin()) {
                    this.put("userId", AccountManager.getInstance().getUserId());
                }

            }
        }).setHeader(null).setMethod(TuoRequest.TuoRequestMethod.POST).setVersion("v1.0").setPathExtension("/datastorage/upload/tokens").setRequestResult(requestResult).sendRequest(Map.class);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the text's default-charset bytes, or "" for
     * null or empty input, or when MD5 is unavailable.
     */
    private static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] hash = digest.digest(text.getBytes());
                String result = "";
                for(int index = 0; index < hash.length; ++index) {
                    byte value = hash[index];
                    // Masking with 255 turns a negative byte into 0..255, so -1 becomes "ff".
                    String hex = Integer.toHexString(255 & value);
                    // Pads single-digit values so 0x0a gives "0a", which keeps exactly two
                    // characters per byte.
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    result = result + hex;
                }

                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}
