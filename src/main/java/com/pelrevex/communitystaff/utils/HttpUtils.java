package com.pelrevex.communitystaff.utils;

import android.os.Handler;
import android.os.Looper;

import com.pelrevex.communitystaff.model.Api;
import com.pelrevex.communitystaff.model.StaffResponse;

import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 网络请求：每个接口都以 JSON 请求体 POST 到服务器地址加接口名
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The screens touch their views in the callbacks, so these run on the main thread.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    interface StaffService {
        @POST
        Call<StaffResponse> post(@Url String api, @Body RequestBody json);
    }

    /**
     * @param api  the path after the server address, e.g. "staff/account/index"
     * @param json the request body
     */
    public static Call<StaffResponse> requestData(String api, String json) {
        // The address is read on each request, so a changed setting takes effect at once.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.address())
                .client(CLIENT)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(StaffService.class).post(api, RequestBody.create(JSON, json));
    }
}
