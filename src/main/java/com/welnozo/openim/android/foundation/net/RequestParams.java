/*
 * Collects a request's parameters, files and optional text or JSON body, then turns them into the
 * URL query and the request body. appendQuery and toBody split the work by the same test: once any
 * file is added, the parameters leave the query and become multipart form fields. toBody picks
 * files first, then the JSON body, then the text body, and returns null when none is set.
 */
package com.welnozo.openim.android.foundation.net;

import com.welnozo.openim.android.foundation.util.SystemUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

/**
 * The parameters of a request. Without a body or files they go into the query of a GET; a body
 * (text or JSON) makes it a POST with the parameters still in the query; files make it a multipart
 * POST that carries the parameters as form fields.
 */
public class RequestParams {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * Insertion order is kept, so query and form fields come out in the order first put; putting a
     * key again replaces its value but keeps its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<FilePart> files = new ArrayList<>();
    private String body;
    private JSONObject jsonBody;

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    /**
     * Parameters overwrite same-named keys and files are appended. A body replaces this one only
     * when the other set has one, so merging a set without a body keeps the current body.
     */
    public void putAll(RequestParams other) {
        if (other == null) {
            return;
        }
        params.putAll(other.params);
        files.addAll(other.files);
        if (other.body != null) {
            body = other.body;
        }
        if (other.jsonBody != null) {
            jsonBody = other.jsonBody;
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
    }

    /**
     * The part's file name is the file's own name, without its directory.
     */
    public void addFile(String key, File file) {
        files.add(new FilePart(key, file, null, file.getName()));
    }

    public void addFiles(String key, File[] fileArray) {
        for (File file : fileArray) {
            addFile(key, file);
        }
    }

    /**
     * The stream is not read here; toBody reads it to its end when the body is built.
     */
    public void addFileStream(String key, InputStream stream, String filename) {
        files.add(new FilePart(key, null, stream, filename));
    }

    /**
     * Adds the parameters every request of the app carries: platform and language.
     */
    public void addCommonParams() {
        put("platform", "android");
        put("lang", SystemUtils.getLanguage());
    }

    /**
     * When files are present nothing goes into the query, since toBody then sends the parameters
     * as form fields instead.
     */
    void appendQuery(HttpUrl.Builder urlBuilder) {
        if (!files.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text, so the number 5 goes out as "5" and a
            // null value as "null".
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Null for a GET.
     */
    RequestBody toBody() throws IOException {
        // Files win over a JSON body, which wins over a text body; a body set alongside files is
        // not sent.
        if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (FilePart part : files) {
                // A file part is handed over as the file itself, while a stream part is copied
                // whole into memory here.
                RequestBody content = part.file != null ? RequestBody.create(STREAM, part.file)
                        : RequestBody.create(STREAM, Okio.buffer(Okio.source(part.stream)).readByteArray());
                multipart.addFormDataPart(part.key, part.filename, content);
            }
            return multipart.build();
        }
        if (jsonBody != null) {
            return RequestBody.create(JSON, jsonBody.toString());
        }
        if (body != null) {
            return RequestBody.create(TEXT, body);
        }
        return null;
    }

    private static class FilePart {
        final String key;
        final File file;
        final InputStream stream;
        final String filename;

        FilePart(String key, File file, InputStream stream, String filename) {
            this.key = key;
            this.file = file;
            this.stream = stream;
            this.filename = filename;
        }
    }
}
