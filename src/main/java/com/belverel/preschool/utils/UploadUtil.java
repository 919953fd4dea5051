/*
 * Sends form fields and an optional bitmap as one multipart POST on a new thread and reports to a
 * listener. uploadFile captures the current listener and starts the thread; toUploadFile builds
 * the entity, reports its total length through initUpload, counts written bytes through
 * onUploadProcess while the client streams the body, then passes the HTTP status and body text to
 * onUploadDone. Every callback runs on the upload thread, not the caller's.
 */
package com.belverel.preschool.utils;

import android.graphics.Bitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 上传图片和表单字段，在自己的线程里执行，并把进度和结果告诉监听器
 */
public class UploadUtil {

    /**
     * Created lazily by getInstance, so every caller shares one listener field.
     */
    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * 以 multipart 方式 POST 表单字段，图片放在 fileKey 下
     */
    public void uploadFile(final Bitmap bitmap, final String fileKey, final String requestURL,
                           final Map<String, String> param) {
        // Read before the thread starts, so a later setOnUploadProcessListener call doesn't
        // redirect an upload already under way.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(bitmap, fileKey, requestURL, param, listener);
            }
        }).start();
    }

    private void toUploadFile(Bitmap bitmap, String fileKey, String requestURL,
                              Map<String, String> param, final OnUploadProcessListener listener) {
        try {
            MultipartEntity entity = new MultipartEntity();
            // Each field becomes a UTF-8 text part; param must not be null, since its entries are
            // iterated.
            for (Map.Entry<String, String> field : param.entrySet()) {
                entity.addPart(field.getKey(), new StringBody(field.getValue(), Charset.forName("UTF-8")));
            }
            if (bitmap != null) {
                ByteArrayOutputStream picture = new ByteArrayOutputStream();
                // The bitmap is sent as JPEG at quality 90, named after fileKey, so key headpath
                // gives headpath.jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picture);
                entity.addPart(fileKey, new ByteArrayBody(picture.toByteArray(), "image/jpeg", fileKey + ".jpg"));
            }
            // The length is known before sending because both part kinds are held in memory.
            listener.initUpload((int) entity.getContentLength());

            HttpPost post = new HttpPost(requestURL);
            post.setEntity(new HttpEntityWrapper(entity) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    super.writeTo(new FilterOutputStream(out) {
                        private int sent = 0;

                        // Each block written adds its len to sent, and the running total goes to
                        // onUploadProcess after every block.
                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                            sent += len;
                            listener.onUploadProcess(sent);
                        }
                    });
                }
            });
            HttpResponse response = new DefaultHttpClient().execute(post);
            // Any status is passed on, including error codes such as 400; the body is read as
            // UTF-8 text.
            listener.onUploadDone(response.getStatusLine().getStatusCode(),
                    EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // -1 stands apart from HTTP codes and marks a failure before or during the request,
            // with the exception message appended.
            listener.onUploadDone(-1, "上传失败：" + e.getMessage());
        }
    }

    public interface OnUploadProcessListener {
        /**
         * 上传完成：服务器的响应码和内容
         */
        void onUploadDone(int responseCode, String message);

        /**
         * 已上传的字节数
         */
        void onUploadProcess(int uploadSize);

        /**
         * 准备上传：总字节数
         */
        void initUpload(int fileSize);
    }
}
