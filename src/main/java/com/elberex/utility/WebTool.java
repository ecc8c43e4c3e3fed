/*
 * Wraps the app's HTTP calls to a backend, returning response bodies as strings or passing them to
 * callbacks. Most helpers read "token" and "phone" from SharedData on each call and send them in
 * an Authorization header, so those values should be stored before any request. postActivity sends
 * "user_key" in a "key" header instead, and the two hand-built upload methods send no such header.
 * Synchronous methods block the calling thread and return null on failure; several of them return
 * a canned 502 JSON body on a timeout. The HttpURLConnection methods write multipart bodies by
 * hand, and delete_url decodes its reply through changeInputStream.
 */
package com.elberex.utility;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebTool {
    private static final String TAG = "WebTool";

    /**
     * Blocking GET that returns the body text whatever the HTTP status, since execute() throws
     * only on transport failures and not on 4xx or 5xx replies.
     */
    public static String getResponseString(String url, String parm) {
        Log.e("WebTool", url);
        String string = null;
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        // The header value has the form "Token token=<token>,   phone=<phone>", with three spaces
        // before phone; postFile and delete_url build the same value with no spaces.
        String value = "Token token=" + token + ",   phone=" + phone;

        try {
            Response response = OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("Authorization", value)
                    .build()
                    .execute();
            // Reading the body as a string consumes it, so the response cannot be read a second
            // time.
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // toString() gives the bare class name only when the exception has no message, so only
            // a message-less SocketTimeoutException gets the canned body; any other IOException
            // leaves the result null.
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                // A JSON body shaped like a server reply, with code 502, a message and null data,
                // lets callers parse a timeout the same way as any other error reply.
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }
        return string;
    }


    /**
     * Blocking form POST of the map entries with the stored Authorization header; the result and
     * timeout handling match getResponseString.
     */
    public static String post(String url, Map<String, String> params) {
        String string = null;
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;
        try {


            Response response = OkHttpUtils
                    .post()
                    .url(url)
                    .addHeader("Authorization", value)
                    .params(params)
                    .build()
                    .execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }

        return string;
    }

    /** Form POST of name/value pairs, as post does. */
    public static String postForm(String url, List<NameValuePair> params) {
        // The pairs go into a HashMap, so when two pairs share a name the later value replaces the
        // earlier one; for example, pairs a=1 and a=2 send only a=2.
        HashMap<String, String> map = new HashMap<String, String>();
        for (NameValuePair p : params) {
            map.put(p.getName(), p.getValue());
        }
        return post(url, map);
    }

    /**
     * Form POST that authenticates with the stored "user_key" in a "key" header rather than the
     * token and phone Authorization value.
     */
    public static String postActivity(String url, HashMap<String, String> params) {
        String string = null;
        String user_key = SharedData.getInstance().getString("user_key");
        try {
            Response response = OkHttpUtils.post()
                    .url(url)
                    .addHeader("key", user_key)
                    .params(params)
                    .build()
                    .execute();
            string = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }
        return string;
    }

    /**
     * Asynchronous form POST that returns at once; the result or failure reaches the caller only
     * through the callback.
     */
    public static void asPost(String url, HashMap<String, String> params, Callback callback) {
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;
        OkHttpUtils.post()
                .url(url)
                .addHeader("Authorization", value)
                .params(params)
                .build()
                .execute(callback);

    }

    /**
     * Sends a caller-built body with a fresh OkHttpClient and returns the text only for a 2xx
     * status. Any other status or an IOException yields null, with no timeout substitution.
     */
    public static String postTask(String url, RequestBody postBody) {
        String string = null;
        // A new client per call means no connection pool or settings are shared with the
        // OkHttpUtils-based methods.
        OkHttpClient client = new OkHttpClient();
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .addHeader("Authorization",value)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                string = response.body().string();
            } else {
                // On a failed status the body is closed unread so the connection is released.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * PUT with no caller data. OkHttp rejects a PUT without a request body, so a fixed placeholder
     * string is sent as the body.
     */
    public static String put(String url) {
        String string = null;
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;
        try {


            Response response = OkHttpUtils
                    .put()
                    .url(url)
                    .addHeader("Authorization", value)
                    .requestBody(RequestBody.create(null, "may be something"))
                    .build()
                    .execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }

        return string;
    }

    /** PUT of name/value pairs as a form; null on any IOException. */
    public static String put(String url, List<NameValuePair> params) {
        // FormBody keeps repeated names, unlike postForm, so pairs a=1 and a=2 are both sent.
        FormBody.Builder body = new FormBody.Builder();
        for (NameValuePair p : params) {
            body.add(p.getName(), p.getValue());
        }
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;
        try {
            return OkHttpUtils.put().url(url).addHeader("Authorization", value)
                    .requestBody(body.build()).build().execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking DELETE with an empty request body and the stored Authorization header; the result
     * and timeout handling match getResponseString.
     */
    public static String delete(String url) {
        String string = null;
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + ",   phone=" + phone;


        try {


            Response response = OkHttpUtils
                    .delete()
                    .url(url)
                    .addHeader("Authorization", value)
                    .requestBody("")
                    .build()
                    .execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }

        return string;
    }


    /**
     * Posts a multipart form by hand in three parts, in this order: token, key, then the image
     * bytes. It returns the reply text only for HTTP 200 and returns null for any other status or
     * any exception.
     */
    public static String uploadImage(String strUrl, String token, byte[] imgByte) {

        String stringResult = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "-----------ggyghogo";
        // The stored object path is "/res/ugc/" plus the value from AndroidTool.getImageUUID()
        // plus ".jpg", and it is sent as the "key" field.
        String key = "/res/ugc/" + AndroidTool.getImageUUID() + ".jpg";//用唯一标识
        HttpURLConnection con = null;

        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // This boundary must match the one written before each part below; each separator line
            // is "--" plus the boundary.
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            // <input type="file" name="file"> <!-- 上传文件 -->

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // 传token
            ds.writeBytes(twoHyphens + boundary + end);
            // Each part is a separator line, its headers, an empty line, and then its value.
            ds.writeBytes("Content-Disposition: form-data; name=\"token\";" + end);
            ds.writeBytes(end);
            ds.writeBytes(token + end);
            // 传key
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"key\";" + end);
            ds.writeBytes(end);
            ds.writeBytes(key + end);
            // 按参数名参数值传文件
            ds.writeBytes(twoHyphens + boundary + end);
            // The file part is sent under the field name "file" with the fixed filename "img.jpg",
            // whatever the bytes are.
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; " + "filename=\"img.jpg\"" + end);
            ds.writeBytes("Content-Type:application/octet-stream" + end);
            ds.writeBytes("Content-Transfer-Encoding: binary" + end);
            ds.writeBytes(end);

            int size = imgByte.length;

            Log.e("upload", size + "");
            ds.write(imgByte);
            ds.writeBytes(end);
            // The closing separator adds "--" after the boundary to end the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();

            // Reading the response code sends the request and waits for the server's reply.
            int retcode = con.getResponseCode();
            String retstring = con.getResponseMessage();
            Log.e("upload", retcode + "");
            Log.e("upload", retstring + "");
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                // Each byte read is appended as one char, so the reply is built byte by byte
                // rather than decoded with a charset.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                is.close();
                ds.close();
                Log.e("upload", b.toString());
                stringResult = b.toString();
                return stringResult;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return stringResult;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return stringResult;

    }

    public static String okHttpPostImage(String strUrl, String token, byte[] imgByte) {
        return null;
    }

    /**
     * Posts the bytes as one multipart part named "imgfile" with a JPEG content type, and returns
     * the reply text only for HTTP 200; any other status or any exception gives null.
     */
    public static String uploadFile(String strUrl, byte[] imgByte) {
        String end = "\r\n";
        HttpURLConnection con = null;
        try {
            String twoHyphens = "--";
            String boundary = "*****";
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            // 根据服务器定义的参数名称拼
            // <input type="file" name="imgfile"> <!-- 上传文件 -->

            DataOutputStream ds = new DataOutputStream(
                    con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"imgfile\"; " + "filename=\"img.jpg\"" + end);
            ds.writeBytes("Content-Type: image/jpeg" + end);

            ds.writeBytes(end);

            int size = imgByte.length;

            Log.e("upload", size + "");

            // write the image in 128-byte chunks, then the remainder
            int size1 = 128;
            int pos = 0;
            byte[] buff = new byte[size1];
            // The loop runs while more than 128 bytes remain. For 300 bytes it writes two full
            // chunks (256 bytes) and the tail below writes the last 44. For exactly 256 bytes it
            // writes one chunk, and the tail writes the second 128.
            while (size > size1) {
                System.arraycopy(imgByte, pos, buff, 0, size1);

                ds.write(buff);
                size -= size1;
                pos += size1;
            }
            // An empty array skips both the loop and this tail, so the part is sent with no
            // content.
            if (size > 0) {
                buff = new byte[size];
                System.arraycopy(imgByte, pos, buff, 0, size);
                ds.write(buff);
            }

            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens
                    + end);
            ds.flush();

            // The request goes out here; a non-200 code falls through to the null return at the
            // end.
            int retcode = con.getResponseCode();
            Log.e("upload", retcode + "");
            if (retcode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b = new StringBuffer();
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                is.close();
                ds.close();

                return b.toString();
            }
        } catch (Exception e) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return null;
    }

    /**
     * Blocking multipart POST of one file under the given field name and filename, with the
     * Authorization header. Timeout handling and logging match the other synchronous helpers.
     */
    public static String postFile(String url, String param, String filename, File file) {
        String string = null;
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + "," + "phone=" + phone;
        try {
            Response response = OkHttpUtils
                    .post()
                    .addFile(param, filename, file)
                    .url(url)
                    .addHeader("Authorization", value)
                    .build()
                    .execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("WebTool", "postFile: " + e.toString());
            if (e.toString().equals("java.net.SocketTimeoutException")) {
                String code = "{\"code\":502,\"msg\":\"网络连接超时\",\"data\":null}";
                string = code;
            }
        }

        return string;
    }

    /**
     * Asynchronous version of postFile that gives this call one-minute connect and read timeouts
     * (60,000 ms) and reports the result through stringCallback.
     */
    public static void postFile(String url, String param, String filename, File file, StringCallback stringCallback) {
        String token = SharedData.getInstance().getString("token");
        String phone = SharedData.getInstance().getString("phone");
        String value = "Token token=" + token + "," + "phone=" + phone;
        RequestCall call = OkHttpUtils
                .post()
                .addFile(param, filename, file)
                .url(url)
                .addHeader("Authorization", value)
                .build()
                .connTimeOut(1 * 60 * 1000)
                .readTimeOut(1 * 60 * 1000);
        // execute with a callback returns at once; the upload runs in the background.
        call.execute(stringCallback);
    }

    /**
     * Sends a DELETE through HttpURLConnection and decodes the reply as UTF-8 only for HTTP 200. A
     * malformed URL, any other status, or an IOException returns null.
     */
    public static String delete_url(String strUrl){

        URL url = null;                        //根据URL地址创建URL对象
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection httpURLConnection = null;    //URL链接对象
        try
        {
            httpURLConnection = (HttpURLConnection)url.openConnection();        //打开连接

            httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            String token = SharedData.getInstance().getString("token");
            String phone = SharedData.getInstance().getString("phone");
            String value = "Token token="+ token + "," + "phone=" + phone;
            // Only the connect timeout is set here, at 5,000 ms.
            httpURLConnection.setConnectTimeout(5000);                        //设置连接时间
            httpURLConnection.setRequestProperty("Authorization",value);     //设置登陆认证为令牌认证
            httpURLConnection.setRequestMethod("DELETE");                        //设置请求方式

            // getResponseCode sends the request, so every header and the method must be set before
            // this line.
            int responseCode = httpURLConnection.getResponseCode();            //获得服务器的响应码


            if(responseCode == HttpURLConnection.HTTP_OK){
                // The stream is fully read before the finally block disconnects, so the returned
                // string is complete.
                return changeInputStream(httpURLConnection.getInputStream(),"utf-8");
            }

        }catch (IOException e){
            e.printStackTrace();
            Log.e(TAG,"[HTTP GET]:"+url+",error："+e.getMessage());
        }finally
        {
            if(httpURLConnection != null){
                httpURLConnection.disconnect();        //关闭连接
            }
        }

        return null;
    }

    /**
     * Reads the whole stream in 1,024-byte blocks into memory and then decodes it once with the
     * given charset. A null stream, a read error, or an unsupported charset name returns null.
     */
    private static String changeInputStream(InputStream inputStream, String encode) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();            //生成新的输出流
        byte[] data = new byte[1024];                       //数据缓存字节数组
        int len = 0;
        String result = null;
        if(inputStream != null){
            try {
                while ((len = inputStream.read(data)) != -1){        //输入流读取数据
                    byteArrayOutputStream.write(data,0,len);        //缓存字节数组，写入缓存
                }
                // Decoding after the loop, not per block, keeps a multibyte character split across
                // two reads intact.
                result = new String(byteArrayOutputStream.toByteArray(),encode);    //解析缓存后的数据为字符串
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
