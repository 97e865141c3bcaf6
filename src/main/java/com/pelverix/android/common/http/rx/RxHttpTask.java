package com.pelverix.android.common.http.rx;

import com.pelverix.android.common.http.BackendHosts;
import com.pelverix.android.common.http.interceptor.LoggingInterceptor;
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscription;

/**
 * 基于Retrofit + RxJava的请求任务, S为Retrofit的接口类型
 */
public abstract class RxHttpTask<S> {

    private static final long DEFAULT_TIMEOUT_IN_SEC = 30;

    protected final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Each task has its own maps; the getters return the live maps, so callers can add entries to
     * them directly.
     */
    private final Map<String, String> formParams = new HashMap<>();
    private final Map<String, String> urlParams = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    /**
     * 发起请求, 返回订阅
     */
    @SuppressWarnings("rawtypes")
    public abstract Subscription doRequestData(OnSubscriberListener listener);

    /**
     * 返回请求
     */
    public abstract Observable<?> doRequestObservable();

    public void addFormParams(String key, String value) {
        formParams.put(key, value);
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 返回null时不保存cookie
     */
    public CookieJar createCookieStore() {
        return null;
    }

    /**
     * 创建baseUrl对应的接口实例
     */
    protected S createService(String baseUrl) {
        // Connect, read and write each time out after 30 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_IN_SEC, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_IN_SEC, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        // Headers are read on every request, so later changes still apply. An entry replaces any
        // header of the same name; entries with a null key or value are skipped.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                Map<String, String> headerMap = getHeaders();
                if (headerMap != null) {
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            requestBuilder.header(entry.getKey(), entry.getValue());
                        }
                    }
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        // Application interceptors run in the order added: the headers first, then the subclass's
        // own, then logging, so each sees the changes made before it.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (Debugger.logEnabled) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        // Added last, so the mapped host applies after every other change; logging shows the url
        // before mapping.
        builder.addInterceptor(BackendHosts.INTERCEPTOR);
        CookieJar cookieJar = createCookieStore();
        // With no jar, OkHttp keeps no cookies.
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        // Retrofit requires baseUrl to end with '/'. Each call builds a new client and a new
        // Retrofit instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(getServiceClass());
    }

    /**
     * 从子类的泛型参数中找出S的实际类型
     */
    @SuppressWarnings("unchecked")
    private Class<S> getServiceClass() {
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        Class<?> clazz = getClass();
        // Walks from the runtime class up to RxHttpTask and records which argument each superclass
        // type parameter received. For A<T> extends RxHttpTask<T> and B extends A<Api>, T maps to
        // Api, and S then to Api.
        while (clazz != null && clazz != RxHttpTask.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    // A subclass's type variable that is already bound is replaced by its binding,
                    // so S can be fixed several levels down.
                    if (argument instanceof TypeVariable && resolved.containsKey(argument)) {
                        argument = resolved.get(argument);
                    }
                    resolved.put(variables[i], argument);
                }
                clazz = raw;
            } else {
                // A superclass given without type arguments adds no bindings.
                clazz = (Class<?>) superType;
            }
        }
        Type type = resolved.get(RxHttpTask.class.getTypeParameters()[0]);
        if (type instanceof ParameterizedType) {
            // A generic service type such as Api<X> resolves to its raw class Api.
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            // Thrown when S is never bound to a class, for example when the subclass leaves it as
            // a type variable.
            throw new IllegalStateException("Service type of " + getClass().getName() + " is unknown");
        }
        return (Class<S>) type;
    }
}
