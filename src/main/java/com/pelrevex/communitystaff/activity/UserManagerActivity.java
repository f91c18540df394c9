/*
 * Shows the signed-in staff member's profile summary and routes each row to an editing screen.
 * onCreate binds the views, registers with EventBus and starts requestUserData, whose response
 * fills data, a cached copy and the labels through initAccount. Rows open sub-screens with request
 * code 1, and either a successful result or a user_changed event carrying true loads the account
 * again. Sex is edited in place through a bottom popup; requestUpdateSex posts the choice and
 * updates the label without a reload. data stays null until the first load succeeds, and the click
 * handler and initAccount check for that.
 */
package com.pelrevex.communitystaff.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.model.Api;
import com.pelrevex.communitystaff.model.Data;
import com.pelrevex.communitystaff.model.Global;
import com.pelrevex.communitystaff.model.StaffResponse;
import com.pelrevex.communitystaff.utils.HttpUtils;
import com.pelrevex.communitystaff.utils.SnackUtils;
import com.pelrevex.communitystaff.utils.Utils;
import com.pelrevex.communitystaff.widget.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 用户管理界面
 */
public class UserManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by the generated binder during ButterKnife.bind. Every id here must exist in
     * activity_user_manager, or binding throws.
     */
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_phone)
    TextView userPhone;

    @BindView(R.id.sex)
    TextView sex;
    @BindView(R.id.set_sex)
    LinearLayout setSex;
    @BindView(R.id.identity_status)
    TextView identityStatus;
    @BindView(R.id.set_identity)
    LinearLayout setIdentity;
    @BindView(R.id.bank_status)
    TextView bankStatus;
    @BindView(R.id.set_bank)
    LinearLayout setBank;
    @BindView(R.id.skill_count)
    TextView skillCount;
    @BindView(R.id.update_skill)
    LinearLayout updateSkill;
    @BindView(R.id.update_pwd)
    LinearLayout updatePwd;
    @BindView(R.id.progress_wheel)
    LinearLayout progress;
    @BindView(R.id.skill_type)
    TextView skillType;
    @BindView(R.id.user_title_layout)
    RelativeLayout userTitleLayout;

    /**
     * Latest account from staff/account/index. It is null until the first successful load and is
     * replaced on each reload.
     */
    Data data;
    /**
     * Holds only the most recent popup. Each showChooseSex call replaces it, so dismiss closes
     * that one.
     */
    PopupWindow chooseSexPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        // Binding must come before the Api.FROM checks and before any callback from
        // requestUserData, because both write to bound fields.
        ButterKnife.bind(this);
        // Matched by the unregister in onDestroy. Between the two calls, changed() can receive
        // events.
        EventBus.getDefault().register(this);
        requestUserData();
        // Per Api.FROM, "paotui" hides the skill row, and "house" and "weixiu" relabel it. Any
        // other value keeps the layout's label.
        if (Api.FROM.equals("paotui")) {
            updateSkill.setVisibility(View.GONE);
        }
        if (Api.FROM.equals("house")) {
            skillType.setText(R.string.家政技能);
        } else if (Api.FROM.equals("weixiu")) {
            skillType.setText(R.string.维修技能);
        }
        titleName.setText(R.string.资料管理);
    }

    /**
     * EventBus calls this for events tagged user_changed. false is ignored and true reloads the
     * account.
     */
    @Subscriber(tag = "user_changed")
    private void changed(boolean isChanged) {
        if (isChanged) {
            requestUserData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.user_title_layout, R.id.set_sex, R.id.set_identity, R.id.set_bank, R.id.update_skill, R.id.update_pwd, R.id.title_back, R.id.update_intro})
    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches. title_back and set_sex never use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.user_title_layout:  //基本资料
                // This row, identity and password need the account; they wait until it has loaded.
                if (data == null) {
                    break;
                }
                intent.setClass(this, BaseDataActivity.class);
                intent.putExtra("face", data.face);
                intent.putExtra("name", data.name);
                intent.putExtra("mobile", data.mobile);
                intent.putExtra("verify", data.verify);
                // All sub-screens use request code 1, so onActivityResult cannot tell them apart
                // and reacts the same way to each.
                startActivityForResult(intent, 1);
                break;

            case R.id.set_sex:  //选择性别
                showChooseSex();
                break;

            case R.id.set_identity:  //身份认证
                if (data == null) {
                    break;
                }
                intent.setClass(this, SetIdentityActivity.class);
                intent.putExtra("verify", data.verify);
                startActivityForResult(intent, 1);
                break;

            // The bank, skill and intro screens receive no extras, so they open even before the
            // account has loaded.
            case R.id.set_bank:
                intent.setClass(this, SetBankActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.update_skill:   //技能管理
                intent.setClass(this, UpdateSkillActivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.update_pwd:  //修改密码
                if (data == null) {
                    break;
                }
                intent.setClass(this, UpdatePasswordActivity.class);
                intent.putExtra("phone", data.mobile);
                startActivityForResult(intent, 1);
                break;

            case R.id.update_intro:  //个人简介
                intent.setClass(this, UpdateIntroActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 with RESULT_OK counts. A cancelled sub-screen neither shows the message nor
        // reloads.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SnackUtils.show(setSex, getString(R.string.修改成功), null);
            requestUserData();
        }
    }

    /**
     * 显示选择性别
     */
    private void showChooseSex() {
        // Inflated with no parent, so the popup's own MATCH_PARENT size, not the layout params of
        // the XML root, decides its extent.
        View chooseSexView = LayoutInflater.from(this).inflate(R.layout.user_manager_pop, null);
        // The last argument makes the popup focusable, so it takes touches and key presses while
        // shown.
        chooseSexPop = new PopupWindow(chooseSexView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        chooseSexPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
        // Shown at full size, anchored to the bottom with a 20 pixel vertical offset.
        chooseSexPop.showAtLocation(chooseSexView, Gravity.BOTTOM, 0, 20);
        // A touch that reaches the root view closes the popup, while the two options handle their
        // own clicks. Returning false leaves the event unconsumed.
        chooseSexView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        TextView chooseMan = chooseSexView.findViewById(R.id.man);
        TextView chooseWoman = chooseSexView.findViewById(R.id.woman);
        chooseMan.setText(R.string.男);
        chooseWoman.setText(R.string.女);
        chooseMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 stands for male and 2 for female. initAccount reads back the same codes from
                // data.sex as strings.
                requestUpdateSex(1);
                // dismiss runs right after the request is queued, without waiting for the server's
                // answer.
                dismiss();
            }
        });
        chooseWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdateSex(2);
                dismiss();
            }
        });
    }

    /**
     * 关闭
     */
    private void dismiss() {
        // Does nothing when no popup was created or it is already closed. This covers the touch
        // handler and the option click both calling it.
        if (chooseSexPop != null && chooseSexPop.isShowing()) {
            chooseSexPop.dismiss();
        }
    }

    /**
     * 设置性别
     */
    private void requestUpdateSex(final int sex) {
        // The body is {"sex": n}. put throws only for a null name, so the catch is not expected to
        // run.
        JSONObject json = new JSONObject();
        try {
            json.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string is sent to staff/account/sex. On Android, Retrofit delivers the callback
        // on the main thread, which is why the callback can set labels directly.
        Call<StaffResponse> call = HttpUtils.requestData("staff/account/sex", json.toString());
        call.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                // Error "0" means success. The label is set locally from the captured sex value
                // instead of fetching the account again. UserManagerActivity.this is needed
                // because the parameter hides the field. An HTTP error status brings no body; it is
                // shown as a failed request.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().error.equals("0")) {
                    if (sex == 1) {
                        UserManagerActivity.this.sex.setText(R.string.男);
                    } else {
                        UserManagerActivity.this.sex.setText(R.string.女);
                    }
                    SnackUtils.show(setSex, getString(R.string.修改成功), null);
                } else {
                    // A nonzero error leaves the label unchanged and shows the server's message
                    // instead.
                    SnackUtils.show(setSex, response.body().message, null);
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(setSex, getString(R.string.网络出了点小问题), null);
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void requestUserData() {
        // Sends an empty body. The same call runs at start, after a sub-screen result and on a
        // user_changed event, and each success overwrites data and all labels.
        Call<StaffResponse> call = HttpUtils.requestData("staff/account/index", "");
        call.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                StaffResponse sr = response.body();
                if (sr == null) {
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (sr.error.equals("0")) {
                    data = sr.data;
                    // The account is also stored in Hawk under "user", and the intro in
                    // Global.intro, so readers outside this screen get the fresh values.
                    Hawk.put("user", data);
                    Global.intro = data.intro;
                    // The progress overlay is hidden only on success. On an error code or failure
                    // it stays visible.
                    progress.setVisibility(View.GONE);
                    // Verify code "2" or "3" shows not verified, "1" shows verified and "0" shows
                    // pending review. Any other code leaves the previous text.
                    if (data.verify.verify.equals("3") || data.verify.verify.equals("2")) {
                        identityStatus.setText(R.string.未认证);
                    } else if (data.verify.verify.equals("1")) {
                        identityStatus.setText(R.string.已认证);
                    } else if (data.verify.verify.equals("0")) {
                        identityStatus.setText(R.string.待审核);
                    }
                    // Bank counts as verified as soon as account_info carries a non-empty account
                    // name.
                    if (TextUtils.isEmpty(data.account_info.account_name)) {
                        bankStatus.setText(R.string.未认证);
                    } else {
                        bankStatus.setText(R.string.已认证);
                    }
                    // Concatenates the count with the R.string.项 unit. For example, a tech_number
                    // of 3 gives "3" followed by that suffix.
                    skillCount.setText(data.tech_number + getString(R.string.项));
                    initAccount();    //初始化用户信息
                } else {
                    SnackUtils.show(setSex, response.body().message, null);
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(setSex, getString(R.string.网络出了点小问题), null);
                Log.d("112233", t.toString());
            }
        });
    }

    /**
     * 初始化用户信息
     */
    private void initAccount() {
        // Does nothing while data is null. Here it is called only right after data is set from a
        // successful response.
        if (data != null) {
            // A face that is empty or a single space counts as no picture, so the default image is
            // shown made round. Otherwise the file under attachs/ on the Api.address() host is
            // loaded and cropped to a circle.
            if (!TextUtils.isEmpty(data.face) && !TextUtils.equals(data.face, " ")) {
                Glide.with(this).load(Api.address() + "attachs/" + data.face).transform(new GlideCircleTransform(this)).into(head);
            } else {
                head.setImageBitmap(Utils.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.order_default_pic)));
            }
            userPhone.setText(data.mobile);
            userName.setText(data.name);
            // Global.from is refreshed from the account on every load.
            Global.from = data.from;
            // Codes "1" and "2" match what requestUpdateSex sends. Anything else, such as a
            // never-set value, shows the not-set text.
            if (data.sex.equals("1")) {
                sex.setText(R.string.男);
            } else if (data.sex.equals("2")) {
                sex.setText(R.string.女);
            } else {
                sex.setText(R.string.未设置);
            }
        }
    }

}
