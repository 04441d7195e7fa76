package net.belvano.s0.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the app's server at the site address setting. Callbacks are
 * delivered on the main thread, as Retrofit does on a device.
 */
public class RetrofitServiceFactory {
    // One client for all services, so its connection pool and threads are shared.
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;

    public RetrofitServiceFactory(Context context) {
        this.context = context;
    }

    public <T> T createService(Class<T> serviceClass) {
        Gson gson = new GsonBuilder().setLenient().create();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUtil.getSiteUrl(context) + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainHandler::post)
                .build();

        return retrofit.create(serviceClass);
    }
}
