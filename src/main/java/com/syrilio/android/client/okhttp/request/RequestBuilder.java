package com.syrilio.android.client.okhttp.request;

import com.syrilio.android.client.okhttp.RequestCall;
import com.syrilio.android.client.okhttp.param.Header;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * What every request builder has: the URL, the parameters (in order, a name may repeat) and, for
 * a POST, the files. A GET puts the parameters in the query string; a POST sends them as a form,
 * or as a multipart form when it has files. A parameter whose value is null is left out.
 * <p>
 * T is the builder's own type, so that chained calls keep it.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    private final boolean post;
    private String url;
    private final List<Header> params = new ArrayList<>();
    private final List<MultipartBody.Part> files = new ArrayList<>();

    protected RequestBuilder(boolean post) {
        this.post = post;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T setUrl(String url) {
        return url(url);
    }

    public T addParam(String name, String value) {
        params.add(new Header(name, value));
        return self();
    }

    public T addParams(String name, String value) {
        return addParam(name, value);
    }

    public T add(String name, String value) {
        return addParam(name, value);
    }

    public T param(String name, String value) {
        return addParam(name, value);
    }

    /** Adds the pair as one more parameter (the pairs of a list share a name). */
    public T addParam(Header param) {
        params.add(param);
        return self();
    }

    public T addFormParam(Header param) {
        return addParam(param);
    }

    public T addHeader(Header param) {
        return addParam(param);
    }

    public T addInterceptor(Header param) {
        return addParam(param);
    }

    public T add(Header param) {
        return addParam(param);
    }

    /** Adds each entry as a parameter, its value as text. */
    public T setParams(Map<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            addParam(entry.getKey(), value == null ? null : String.valueOf(value));
        }
        return self();
    }

    public T params(Map<String, ?> map) {
        return setParams(map);
    }

    public T addFile(String name, String fileName, File file) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        files.add(MultipartBody.Part.createFormData(name, fileName, RequestBody.create(mediaType, file)));
        return self();
    }

    public T addFormDataPart(String name, String fileName, File file) {
        return addFile(name, fileName, file);
    }

    public RequestCall build() {
        Request.Builder request = new Request.Builder();
        if (!post) {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Header param : params) {
                if (param.getValue() != null) {
                    httpUrl.addQueryParameter(param.getName(), param.getValue());
                }
            }
            request.url(httpUrl.build()).get();
        } else if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Header param : params) {
                if (param.getValue() != null) {
                    form.add(param.getName(), param.getValue());
                }
            }
            request.url(url).post(form.build());
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Header param : params) {
                if (param.getValue() != null) {
                    multipart.addFormDataPart(param.getName(), param.getValue());
                }
            }
            for (MultipartBody.Part file : files) {
                multipart.addPart(file);
            }
            request.url(url).post(multipart.build());
        }
        return new RequestCall(request.build());
    }
}
