/*
 * Client for the reading service: builds JSON request parameters, issues HTTP GETs and turns the
 * replies into model lists. Each load method runs on BackgroundTasks, calls one fetch helper and
 * parses the reply. It always posts a list to the callback on the UI thread, empty when anything
 * failed. fetchMessage and loadSorts unwrap a JSON message field, URL-decode it and pass it
 * through decrypt; fetchBytes gunzips the body instead, and fetchPlain returns it as is. The fetch
 * helpers retry by recursion with a counter that gives up at 3. decrypt depends on the shared
 * aesKey, codec and the cipher that getCipher rebuilds.
 */
package com.ixverix.read.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.security.codec.AesCodec;
import com.quavatra.base.security.codec.Base64Util;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.text.TextCleaner;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelApi {

    /**
     * Endpoint paths appended to the service base address. Those ending in message= receive the
     * query that ServerTime builds from the message directly after them.
     */
    private static String novelsPath = "getNovels.action?message=";
    private static String novelsZipPath = "getNovelsByZip.action?message=";
    private static String chaptersPath = "getChapters.action?message=";
    private static String allChaptersPath = "getAllChapters.action?message=";
    private static String sortListPath = "getSortList.action";
    private static String novelsByIdPath = "getNovelsById.action?message=";
    private static String searchNovelsZipPath = "searchNovelsByZip.action?message=";
    /**
     * Key used both by the AesCodec path in decrypt and by getCipher, so changing it affects every
     * decryption.
     */
    public static String aesKey = "YOUR_16_BYTE_KEY";
    /**
     * Reassigned by getCipher on every decrypt call.
     */
    private static DesCipher cipher;
    /**
     * One codec instance shared by all decrypt calls for short payloads.
     */
    private static AesCodec codec = new AesCodec();

    /**
     * 解码
     */
    public static String decrypt(String cipherEntry, String key) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        cipher = getCipher();
        // A null key or payload yields an empty string rather than an exception.
        if (null == key || null == cipherEntry) {
            return "";
        }

        // Payloads shorter than 1024 characters are Base64-decoded and decrypted by the shared
        // codec using the UTF-8 key bytes. Longer ones are Base64-decoded and passed to the cipher
        // from getCipher. Either result is read as UTF-8.
        return cipherEntry.length() < 1024 ? new String(codec.decrypt(key.getBytes("UTF-8"), Base64Util.decode(cipherEntry), 0), "UTF-8") :
                new String(cipher.encrypt(Base64Util.decode(cipherEntry)), "UTF-8");
    }

    /**
     * 请求信息
     */
    public static String fetchMessage(String httpPath, String message, int retry) {
        String text = "";
        // The message goes through ServerTime's buildSignedParams and is appended after the path.
        // Because retries recurse into this method, the query is rebuilt for every attempt.
        String httpPathWithTimestamp = "http://api.reader.example/" + httpPath + ServerTime.getInstance().buildSignedParams(message);
        // A fresh client for each attempt; the finally block releases its connections.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(httpPathWithTimestamp);
            request.setHeader("User-Agent", AppInfo.userAgent);
            // 6000 ms connect and read limits. A retry handler with count 0 turns off HttpClient's
            // own retries, so only the retry counter here decides repeats.
            defaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(6000));
            defaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(6000));
            defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpResponse response = defaultHttpClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // A non-200 status leaves text empty and returns it without retrying.
            if (code == HttpStatus.SC_OK) {
                text = EntityUtils.toString(response.getEntity(), "utf-8");
                // An empty 200 body counts as a failed attempt.
                if (TextUtils.isEmpty(text)) {
                    retry += 1;
                    // Callers start retry at 0, so at most three requests go out. The first and
                    // second failures raise retry to 1 and 2 and recurse; the third raises it to 3
                    // and returns an empty string.
                    if (retry == 3) {
                        text = "";
                        return text;
                    }
                    text = fetchMessage(httpPath, message, retry);
                    return text;
                }

                // The body is a JSON object whose message field holds URL-encoded ciphertext. A
                // missing field or a decrypt error falls into the generic catch and is retried.
                JSONObject jsonObject = new JSONObject(text);
                String fullReturnJson = jsonObject.getString("message");
                text = decrypt(URLDecoder.decode(fullReturnJson, "utf-8"), aesKey);
            }
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (NoHttpResponseException e) {
            e.printStackTrace();
            retry += 1;
            if (retry == 3) {
                text = "";
                return text;
            }
            text = fetchMessage(httpPath, message, retry);
            return text;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            retry += 1;
            if (retry == 3) {
                text = "";
                return text;
            }
            text = fetchMessage(httpPath, message, retry);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            retry += 1;
            if (retry == 3) {
                text = "";
                return text;
            }
            text = fetchMessage(httpPath, message, retry);
            return text;
        } finally {
            // Runs on every exit, including the early returns inside the try and the catches.
            if (defaultHttpClient != null) {
                defaultHttpClient.getConnectionManager().shutdown();
            }
        }

        return text;
    }

    /**
     * 查询小说
     */
    public static void searchNovels(final int pageNum, final int pageSize, final OrmListCallback callback, final String... args) {
        // Runs the request off the UI thread. models is final so that the UI-thread runnable can
        // read it.
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<NovelModel> models = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    // args needs at least five entries. Positions 0, 1, 3 and 4 become sortid,
                    // fullflag, gender and keyword, and empty ones are left out of the request.
                    if (!TextUtils.isEmpty(args[0])) {
                        json.put("sortid", args[0]);
                    }
                    if (!TextUtils.isEmpty(args[1])) {
                        json.put("fullflag", args[1]);
                    }
                    if (!TextUtils.isEmpty(args[2])) {
                    }
                    if (!TextUtils.isEmpty(args[3])) {
                        json.put("gender", args[3]);
                    }
                    if (!TextUtils.isEmpty(args[4])) {
                        json.put("keyword", args[4]);
                    }
                    json.put("pageNum", pageNum);
                    json.put("pageSize", pageSize);
                    json.put("packagename", AppInfo.packageName);
                    // After three failures fetchBytes returns an empty string. new JSONObject then
                    // throws JSONException, so the callback receives an empty list.
                    String answer = fetchBytes(searchNovelsZipPath, json.toString(), 0);
                    JSONObject jsonObject = new JSONObject(answer);
                    String message = jsonObject.getString("message");
                    // message holds the array as a string, so it needs a second parse.
                    JSONArray array = new JSONArray(message);

                    for (int i = 0; i < array.length(); i++) {
                        NovelModel model = new NovelModel();
                        JSONObject object = array.getJSONObject(i);
                        model.articleid = object.getString("articleid");
                        model.articlename = object.getString("articlename");
                        model.cover = object.getString("cover");
                        model.info = object.getString("info");
                        model.info = TextCleaner.clean(model.info);
                        model.lastupdateChapter = object.getString("lastupdateChapter");
                        model.author = object.getString("author");
                        // Numeric fields use getInt. A missing or non-numeric value throws
                        // JSONException and stops the loop, so only the models added before it are
                        // delivered.
                        model.wordCount = object.getInt("wordCount");
                        model.wordCountStr = NumberFormatter.format(model.wordCount + "");
                        model.Sortid = object.getString("sortid");
                        model.isvip = object.getString("isvip");
                        model.fullflag = object.getString("fullflag");
                        model.freeChapterCount = object.getInt("freeChapterCount");
                        model.retained = object.getString("retained");
                        model.fullScore = object.getInt("fullScore");
                        model.scorerCount = object.getInt("scorerCount");
                        models.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted even after an error, so the callback always fires exactly once.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取banner
     */
    public static void loadBanners(final ObjectListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<Object> models = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    // Asks the novels endpoint for the first 10 items of the topline category.
                    json.put("category", "topline");
                    json.put("pageNum", 1);
                    json.put("pageSize", 10);
                    json.put("packagename", AppInfo.packageName);
                    String answer = fetchBytes(novelsZipPath, json.toString(), 0);
                    JSONObject jsonObject = new JSONObject(answer);
                    String message = jsonObject.getString("message");
                    BannerModel model = new BannerModel();
                    JSONArray array = new JSONArray(message);
                    // The list is padded for wrap-around: the last item goes first, then every
                    // item in order, then the first again. For example, [A, B, C] becomes [C, A,
                    // B, C, A]. An empty array gives an empty list.
                    if (array.length() > 0) {
                        JSONObject object = array.getJSONObject(array.length() - 1);
                        model.novelId = object.getString("articleid");
                        model.imgUrl = object.getString("cover");
                        model.desc = object.getString("info");
                        models.add(model);
                        for (int i = 0; i < array.length(); i++) {
                            BannerModel bannerModel = new BannerModel();
                            JSONObject o = array.getJSONObject(i);
                            bannerModel.novelId = o.getString("articleid");
                            bannerModel.imgUrl = o.getString("cover");
                            bannerModel.desc = o.getString("info");
                            models.add(bannerModel);
                        }
                        // 首尾各补一项用于循环轮播，需新建对象以免覆盖首项
                        model = new BannerModel();
                        JSONObject obj = array.getJSONObject(0);
                        model.novelId = obj.getString("articleid");
                        model.imgUrl = obj.getString("cover");
                        model.desc = obj.getString("info");
                        models.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取章节列表
     */
    public static void loadChapters(final String articleId, final int chapterNum, final int pageSize, final OrmListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<ChapterModel> models = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    json.put("articleId", articleId);
                    json.put("chapterNum", chapterNum);
                    json.put("pageSize", pageSize);
                    // The reply's message is a JSON object carrying publicurl, articleid and a
                    // chapters array that is itself encoded as a string.
                    String answer = fetchBytes(allChaptersPath, json.toString(), 0);
                    JSONObject jsonObject = new JSONObject(answer);
                    String message = jsonObject.getString("message");
                    JSONObject object = new JSONObject(message);
                    String publicurl = object.getString("publicurl");
                    String articleid = object.getString("articleid");
                    JSONArray array = new JSONArray(object.getString("chapters"));
                    for (int i = 0; i < array.length(); i++) {
                        ChapterModel model = new ChapterModel();
                        JSONObject obj = array.getJSONObject(i);
                        // The article id comes from the reply, not from the articleId argument,
                        // and is shared by every chapter.
                        model.articleid = articleid;
                        model.chapterId = obj.getString("cId");
                        model.chapterName = obj.getString("cName");
                        // cNum fills both chapterNum and chapterorder.
                        model.chapterNum = obj.getInt("cNum");
                        model.chapterorder = obj.getInt("cNum");
                        model.saleprice = obj.getString("sprice");
                        // publicurl and the chapter's file are joined directly, so any separator
                        // must already be in one of them.
                        model.contentUrl = publicurl + obj.getString("file");
                        models.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取小说列表
     */
    public static void loadNovelsByCategory(final String category, final int pageNum, final int pageSize, final String sortId,
                                            final String keyword, final OrmListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<NovelModel> models = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    // JSONObject.put with a null value removes the key, so a null category, sortId
                    // or keyword simply drops out of the request.
                    json.put("category", category);
                    json.put("sortid", sortId);
                    json.put("keyword", keyword);
                    json.put("pageNum", pageNum);
                    json.put("pageSize", pageSize);
                    json.put("packagename", AppInfo.packageName);
                    String answer = fetchBytes(novelsZipPath, json.toString(), 0);
                    JSONObject jsonObject = new JSONObject(answer);
                    String message = jsonObject.getString("message");
                    JSONArray array = new JSONArray(message);
                    for (int i = 0; i < array.length(); i++) {
                        NovelModel model = new NovelModel();
                        JSONObject object = array.getJSONObject(i);
                        model.articleid = object.getString("articleid");
                        model.articlename = object.getString("articlename");
                        model.cover = object.getString("cover");
                        model.info = object.getString("info");
                        model.info = TextCleaner.clean(model.info);
                        model.lastupdateChapter = object.getString("lastupdateChapter");
                        model.author = object.getString("author");
                        model.wordCount = object.getInt("wordCount");
                        model.wordCountStr = NumberFormatter.format(model.wordCount + "");
                        model.Sortid = object.getString("sortid");
                        model.isvip = object.getString("isvip");
                        model.fullflag = object.getString("fullflag");
                        model.freeChapterCount = object.getInt("freeChapterCount");
                        model.retained = object.getString("retained");
                        model.fullScore = object.getInt("fullScore");
                        model.scorerCount = object.getInt("scorerCount");
                        models.add(model);
                    }
                } catch (JSONException e) {
                }
                // Parse errors above are swallowed without logging. The callback still gets the
                // models added before the failure.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取喜欢的小说列表
     */
    public static void loadLikedNovels(final String like, final String category, final int pageNum, final int pageSize, final String sortId,
                                       final String keyword, final OrmListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<NovelModel> models = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    json.put("category", category);
                    json.put("sortid", sortId);
                    json.put("keyword", keyword);
                    json.put("pageNum", pageNum);
                    json.put("pageSize", pageSize);
                    // Same request and parsing as loadNovelsByCategory, plus the like field.
                    json.put("like", like);
                    json.put("packagename", AppInfo.packageName);
                    String answer = fetchBytes(novelsZipPath, json.toString(), 0);
                    JSONObject jsonObject = new JSONObject(answer);
                    String message = jsonObject.getString("message");
                    JSONArray array = new JSONArray(message);
                    for (int i = 0; i < array.length(); i++) {
                        NovelModel model = new NovelModel();
                        JSONObject object = array.getJSONObject(i);
                        model.articleid = object.getString("articleid");
                        model.articlename = object.getString("articlename");
                        model.cover = object.getString("cover");
                        model.info = object.getString("info");
                        model.info = TextCleaner.clean(model.info);
                        model.lastupdateChapter = object.getString("lastupdateChapter");
                        model.author = object.getString("author");
                        model.wordCount = object.getInt("wordCount");
                        model.wordCountStr = NumberFormatter.format(model.wordCount + "");
                        model.Sortid = object.getString("sortid");
                        model.isvip = object.getString("isvip");
                        model.fullflag = object.getString("fullflag");
                        model.freeChapterCount = object.getInt("freeChapterCount");
                        model.retained = object.getString("retained");
                        model.fullScore = object.getInt("fullScore");
                        model.scorerCount = object.getInt("scorerCount");
                        models.add(model);
                    }
                } catch (JSONException e) {
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /*
    * 获取收藏列表Id信息
    * */
    public static void loadNovelsById(final List<NovLibModel> novels, final ObjectListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<Object> models = new ArrayList<>();
                try {
                    JSONArray jsonA = new JSONArray();
                    // Builds one JSON object per novel, left empty when its articleId is empty, so
                    // the array keeps the input list's length.
                    for (int i = 0; i < novels.size(); i++) {
                        JSONObject json = new JSONObject();
                        if (!TextUtils.isEmpty(novels.get(i).articleId)) {
                            json.put("articleid", novels.get(i).articleId);
                        }
                        jsonA.put(json);
                    }
                    // Uses fetchMessage, so the decrypted reply is already the JSON array. The
                    // fetchBytes callers, by contrast, unwrap message first.
                    String answer = fetchMessage(novelsByIdPath, jsonA.toString(), 0);
                    JSONArray array = new JSONArray(answer);
                    for (int i = 0; i < array.length(); i++) {
                        NovelModel model = new NovelModel();
                        JSONObject object = array.getJSONObject(i);
                        // Only articleid and lastupdateChapter are filled in these models.
                        model.articleid = object.getString("articleid");
                        model.lastupdateChapter = object.getString("lastupdateChapter");
                        models.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request setup as fetchMessage, but the body is returned without decoding. A non-200
     * status returns an empty string without retrying.
     */
    public static String fetchPlain(String httpPath, String message, int retry) {
        String text = "";
        String httpPathWithTimestamp = "http://api.reader.example/" + httpPath + ServerTime.getInstance().buildSignedParams(message);
        try {
            HttpGet request = new HttpGet(httpPathWithTimestamp);
            request.setHeader("User-Agent", AppInfo.userAgent);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            defaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(6000));
            defaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(6000));
            defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpResponse response = defaultHttpClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                text = EntityUtils.toString(response.getEntity(), "utf-8");
            }
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Any exception counts as one attempt; at retry 3 it gives up with an empty string.
            e.printStackTrace();
            retry += 1;
            if (retry == 3) {
                text = "";
                return text;
            }
            text = fetchPlain(httpPath, message, retry);
            return text;
        }
        // A body equal to "sign invalid!" is also retried, using the same counter. For example,
        // one exception followed by two such bodies ends with an empty string.
        if (text.equals("sign invalid!")) {
            text = ++retry == 3 ? "" : fetchPlain(httpPath, message, retry);
            return text;
        }
        return text;
    }

    /**
     * 获取分类列表
     */
    public static void loadSorts(final ObjectListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<Object> models = new ArrayList<>();
                // This endpoint gets no ServerTime query. The client keeps HttpClient's default
                // timeouts and retry behaviour, and only one attempt is made.
                String url = "http://api.reader.example/" + sortListPath;
                String text = "";
                HttpGet getter = new HttpGet(url);
                getter.setHeader("User-Agent", AppInfo.userAgent);
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                try {
                    HttpResponse resp = defaultHttpClient.execute(getter);
                    int code = resp.getStatusLine().getStatusCode();
                    if (code == HttpStatus.SC_OK) {
                        text = EntityUtils.toString(resp.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(text);
                        String fullReturnJson = jsonObject.getString("message");
                        // The message field is URL-decoded and decrypted the same way as in
                        // fetchMessage.
                        text = URLDecoder.decode(fullReturnJson, "utf-8");
                        text = decrypt(text, aesKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shut down once after the request, whether it succeeded or not.
                defaultHttpClient.getConnectionManager().shutdown();

                try {
                    // After a failed fetch, text is still empty or holds an intermediate value
                    // that is not a JSON array. The resulting JSONException yields an empty list.
                    JSONArray array = new JSONArray(text);
                    for (int i = 0; i < array.length(); i++) {
                        SortModel model = new SortModel();
                        JSONObject object = array.getJSONObject(i);
                        model.sortCount = object.getString("sortCount");
                        model.sortName = object.getString("sortName");
                        model.sortId = object.getString("sortid");
                        model.superSortName = object.getString("superSortName");
                        models.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponselist(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches a gzip-compressed body, unpacks it with GzipUtil and returns it as a string. A
     * non-200 status returns an empty string.
     */
    private static String fetchBytes(String httpPath, String message, int retry) {
        String httpPathWithTimestamp = "http://api.reader.example/" + httpPath + ServerTime.getInstance().buildSignedParams(message);
        String text = "";
        try {
            HttpGet request = new HttpGet(httpPathWithTimestamp);
            request.setHeader("User-Agent", AppInfo.userAgent);

            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            defaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(6000));
            defaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(6000));
            defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpResponse response = defaultHttpClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                byte[] bytes = GzipUtil.gunzip(EntityUtils.toByteArray(response.getEntity()));
                // new String decodes with the platform default charset.
                text = new String(bytes);
            }
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (IOException e) {
            // IOException, which includes socket timeouts and dropped connections, is logged and
            // not retried; the method returns an empty string.
            e.printStackTrace();
            Log.e("AllchapterIOException", "/");
        } catch (Exception e) {
            // Other exceptions are retried under the same three-attempt limit as fetchMessage.
            e.printStackTrace();
            retry += 1;
            if (retry == 3) {
                text = "";
                return text;
            }
            text = fetchBytes(httpPath, message, retry);
            return text;
        }
        return text;
    }

    /**
     * Builds a new DesCipher from the UTF-8 bytes of aesKey on every call. If construction fails,
     * the previous cipher, possibly null, is returned. Synchronized on the class because it writes
     * the shared static field.
     */
    private static synchronized DesCipher getCipher() {
        try {
            cipher = new DesCipher(aesKey.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }
}
