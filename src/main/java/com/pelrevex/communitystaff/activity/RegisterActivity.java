/*
 * Runs the staff sign-up screen. The "type" intent extra picks the agreement text and a "from"
 * value. For types 1 and 3 it loads a skill list into a grid, and type 2 hides the skill section.
 * The user picks up to eight skills, which are kept as parallel id and title lists. Asking for an
 * SMS code starts a 60-second countdown. A two-column city picker is filled from the server on
 * first tap. The register button runs isOk, which copies the inputs into fields, and then sends
 * everything together with city_id, the value the picker set.
 */
package com.pelrevex.communitystaff.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.adapter.SkillItemAdapter;
import com.pelrevex.communitystaff.model.Childrens;
import com.pelrevex.communitystaff.model.Items;
import com.pelrevex.communitystaff.model.StaffResponse;
import com.pelrevex.communitystaff.utils.HttpUtils;
import com.pelrevex.communitystaff.utils.SnackUtils;
import com.pelrevex.communitystaff.widget.GridViewForScrollView;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 个人注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The binder assigns these fields directly, so they must not become private.
     */
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;

    @BindView(R.id.register_user_name)
    EditText userNameEt;
    @BindView(R.id.register_user_phone)
    EditText userPhoneEt;
    @BindView(R.id.verification)
    TextView verificationTv;
    @BindView(R.id.login_user_code)
    EditText userCodeEt;
    @BindView(R.id.login_user_pwd)
    EditText userPwdEt;
    @BindView(R.id.login_user_again_pwd)
    EditText userAgainPwdEt;
    @BindView(R.id.choose_skill)
    TextView chooseSkill;
    @BindView(R.id.skill_grid)
    GridViewForScrollView skillGv;
    @BindView(R.id.skill)
    LinearLayout skill;
    @BindView(R.id.check)
    CheckBox checkCb;
    @BindView(R.id.agreement)
    TextView agreementTv;
    @BindView(R.id.register_btn)
    TextView registerBtn;

    @BindView(R.id.login_user_city)
    TextView loginUserCity;

    // ==== 服务器返回的数据 ====
    SkillItemAdapter skillAdapter;
    /**
     * Replaced by the server list once skills arrive; grid positions index into this list.
     */
    List<Items> skillData = new ArrayList<>(); // 技能列表
    /**
     * Index i here belongs with index i of selectedSkillTitle, and the register request pairs them
     * by that index.
     */
    List<String> selectedSkill = new ArrayList<>(); // 已选中技能
    List<String> selectedSkillTitle = new ArrayList<>(); // 已选中标签名
    private List<Childrens> provinceschild = new ArrayList<Childrens>();
    private OptionsPickerView pvCityOptions;
    /**
     * One city list per province, at the same index as that province's name in optionsCity1Items.
     */
    private ArrayList<ArrayList<String>> optionsCity2Items = new ArrayList<>();


    // ==== 提交给服务器的用户信息 ====
    String userName;
    String userPhone;
    String userPwd;
    String code;
    int type;
    /**
     * Counts down during the SMS countdown; the value 60 also tells the phone watcher that no
     * countdown is running.
     */
    int time = 60;
    /**
     * The countdown's timer, cancelled when the screen is destroyed.
     */
    private Timer timer;
    /**
     * Stays empty when type is missing or not 1 to 3; then no skill list is requested, and isOk
     * still requires a skill because only "paotui" skips that check.
     */
    String from = "";
    /**
     * Null until a city or province is picked; isOk refuses to register while it is empty.
     */
    private String city_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must bind before initView, which uses the bound views at once.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Empty until the city list arrives; onClick checks its size to choose between showing the
     * picker and fetching the list.
     */
    private List<Items> provinces = new ArrayList<Items>();
    private ArrayList<String> optionsCity1Items = new ArrayList<String>();

    public void initView() {
        pvCityOptions = new OptionsPickerView(this);
        //可以点击空白取消
        pvCityOptions.setCancelable(true);
        // -1 is the fallback when the extra is absent, and it leaves from empty.
        type = getIntent().getIntExtra("type", -1);
        titleName.setText(R.string.申请入驻);
        titleBack.setOnClickListener(this);
        skillAdapter = new SkillItemAdapter(this);
        if (type != -1) {
            switch (type) {
                case 1: // 江湖阿姨
                    agreementTv.setText(R.string.江湖阿姨入驻协议);
                    from = "house";
                    requestSkill(from);
                    break;
                case 2: // 江湖跑腿
                    agreementTv.setText(R.string.江湖跑腿入驻协议);
                    from = "paotui";
                    skill.setVisibility(View.GONE);
                    break;
                case 3: // 维修师傅
                    agreementTv.setText(R.string.江湖维修师傅入驻协议);
                    from = "weixiu";
                    requestSkill(from);
                    break;
                default:
                    break;
            }
        }
        // The adapter is attached after the skill request is enqueued; Retrofit delivers the
        // answer later on the main thread, so setData always reaches an attached adapter.
        skillGv.setAdapter(skillAdapter);

        skillGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 选中的是那个技能标签，是否已经存在其中，存在则取消选中，不存在添加至集合中
                String cateId = skillData.get(position).cate_id;
                String skillTitle = skillData.get(position).title;
                // A tap on a chosen skill removes it by value from both lists; the limit check
                // below applies only to additions.
                if (selectedSkill.contains(cateId)) {
                    selectedSkill.remove(cateId);
                    selectedSkillTitle.remove(skillTitle);
                } else {
                    // With eight chosen, a ninth tap shows a message and returns before
                    // setPosition, so the grid is not updated for it.
                    if (selectedSkill.size() == 8) {
                        SnackUtils.show(registerBtn, getString(R.string.最多只能选择八个技能), null);
                        return;
                    }
                    selectedSkill.add(cateId);
                    selectedSkillTitle.add(skillTitle);
                }
                skillAdapter.setPosition(position);
            }
        });

        userPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the code button only at exactly 11 characters and only while no
                // countdown runs; typing the eleventh digit at 42 seconds left keeps it disabled.
                if (s.toString().length() == 11 && time == 60) {
                    verificationTv.setEnabled(true);
                    verificationTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_ok_bg));
                } else {
                    verificationTv.setEnabled(false);
                    verificationTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 获取验证码
        verificationTv.setOnClickListener(this);
        // 用户协议
        checkCb.setChecked(true);
        checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking the agreement disables registering; ticking again re-enables it.
                if (isChecked) {
                    registerBtn.setEnabled(true);
                    registerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_ok_bg));
                } else {
                    registerBtn.setEnabled(false);
                    registerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_bg));
                }
            }
        });
        // 选择城市
        loginUserCity.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    /**
     * 请求技能列表
     *
     * @param from 入驻类型
     */
    private void requestSkill(String from) {
        JSONObject o = new JSONObject();
        try {
            o.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<StaffResponse> sc = HttpUtils.requestData("staff/staff/cate", o.toString());
        // The callback runs on the main thread, so it may touch the adapter and views directly.
        sc.enqueue(new Callback<StaffResponse>() {

            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {

                StaffResponse sr = response.body();
                // An HTTP error status brings no body, so it is shown as a failed request.
                if (sr == null) {
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The server marks success with error "0"; any other value shows the server's own
                // message.
                if (sr.error.equals("0")) {
                    // The list is replaced, but earlier selections stay in selectedSkill and
                    // selectedSkillTitle.
                    skillData = sr.data.items;
                    skillAdapter.setData(skillData);
                } else {
                    SnackUtils.show(registerBtn, sr.message, verificationTv);
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(registerBtn, getString(R.string.网络出了点小问题), verificationTv);
            }
        });
    }

    /**
     * 请求城市列表
     */
    private void requestCity() {
        JSONObject object = new JSONObject();
        Call<StaffResponse> sc = HttpUtils.requestData("staff/entry-city", object.toString());
        sc.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                StaffResponse sr = response.body();
                if (sr == null) {
                    // An HTTP error status brings no body; it is shown as a failed request.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (sr.error.equals("0")) {
                    provinces = sr.data.provinces;
                    // The columns are built anew, as a second tap may have asked again.
                    optionsCity1Items.clear();
                    optionsCity2Items.clear();

                    // Each province adds one name to column one and one list to column two. A
                    // province with null childrens gets [""]. An empty childrens list gets "" only
                    // for the first province. For [A with no cities, B with null] the result is
                    // [[""],[""]].
                    for (int i = 0; i < provinces.size(); i++) {
                        //添加一级数据
                        optionsCity1Items.add(provinces.get(i).province_name);
                        provinceschild = provinces.get(i).childrens;
                        ArrayList<String> cityNames = new ArrayList<>();
                        if (provinceschild != null) {
                            for (int j = 0; j < provinceschild.size(); j++) {
                                //添加二级数据
                                cityNames.add(provinceschild.get(j).city_name);
                            }
                            if (i == 0 && cityNames.size() == 0) {
                                cityNames.add("");
                            }
                        } else {
                            cityNames.add("");
                        }
                        optionsCity2Items.add(cityNames);
                    }
                    // The picker opens only when at least one province came back.
                    if (optionsCity1Items.size() != 0) {
                        pvCityOptions.setPicker(optionsCity1Items, optionsCity2Items, true);
                        pvCityOptions.setCyclic(false, false, false);
                        pvCityOptions.show();
                    }
                    pvCityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3) {
                            // 二级单位不为空
                            if (provinces.get(options1) != null && provinces.get(options1).childrens != null
                                    && provinces.get(options1).childrens.size() > 0) {
                                city_id = provinces.get(options1).childrens.get(options2).city_id;
                                loginUserCity.setText(provinces.get(options1).province_name + "-" + provinces.get(options1).childrens.get(options2).city_name);
                            } else {
                                city_id = provinces.get(options1).province_id;
                                loginUserCity.setText(provinces.get(options1).province_name);
                            }
                        }
                    });
                } else {
                    // A non-zero error here shows the generic network message, not the server's
                    // message.
                    SnackUtils.show(verificationTv, getString(R.string.网络出了点小问题), verificationTv);
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(verificationTv, getString(R.string.网络出了点小问题), verificationTv);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码，并开启定时器
            case R.id.verification:
                SnackUtils.show(verificationTv, getString(R.string.正在获取验证码), verificationTv);
                // The countdown starts at once, whatever the SMS request later returns.
                requestSendSms(userPhoneEt.getText().toString().trim());
                startTimerTask();
                break;
            // 注册
            case R.id.register_btn:
                if (isOk()) {
                    // 是跑腿，不需要传技能
                    if (from.equals("paotui")) {
                        requestRegister(userName, userPhone, code, userPwd, null);
                    } else {
                        // 组装已选技能
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < selectedSkill.size(); i++) {
                            JSONObject o = new JSONObject();
                            try {
                                o.put("cate_id", selectedSkill.get(i));
                                o.put("cate_title", selectedSkillTitle.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            array.put(o);
                        }
                        Log.d("112233", array.toString());
                        requestRegister(userName, userPhone, code, userPwd, array);
                    }

                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.login_user_city:
                // The list is fetched only once; later taps reopen the filled picker. An empty
                // response leads each tap to fetch again.
                if (provinces != null && provinces.size() > 0) {
                    pvCityOptions.show();
                } else {
                    requestCity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动倒计时的定时器
     */
    private void startTimerTask() {
        // Disabled at once so that repeated taps cannot start more countdowns.
        verificationTv.setEnabled(false);
        verificationTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_bg));
        timer = new Timer();
        // First run has no delay, then one run each 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the value, then lowers it; the first tick shows "60s" and leaves
                        // 59.
                        verificationTv.setText(time-- + "s");
                    }
                });
                if (time <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verificationTv.setText("再次获取");
                            // Putting 60 back lets the phone watcher enable the button again on
                            // later edits.
                            time = 60;
                            verificationTv.setEnabled(true);
                            verificationTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_ok_bg));
                        }
                    });
                    // Stops further runs of this task.
                    cancel();
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested; cancelling stops ticks that would touch views
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 注册
     */
    private void requestRegister(String uname, String mobile, String sms_code, String passwd, JSONArray options) {
        JSONObject object = new JSONObject();
        try {
            object.put("uname", uname);
            object.put("mobile", mobile);
            object.put("sms_code", sms_code);
            object.put("passwd", passwd);
            object.put("city_id", "0551");
            object.put("from", from);
            // The same key is written again, so the picked city_id replaces the earlier value; a
            // null city_id removes the key.
            object.put("city_id", city_id);
            object.put("options", options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<StaffResponse> sc = HttpUtils.requestData("staff/entry/combine", object.toString());
        sc.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().error.equals("0")) {
                    // Tells subscribers of the "register_status" tag that registration succeeded,
                    // before the screen closes.
                    EventBus.getDefault().post(true, "register_status");
                    Toast.makeText(RegisterActivity.this, getString(R.string.注册成功), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Snackbar.make(verificationTv, response.body().message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(verificationTv, getString(R.string.网络出了点小问题), verificationTv);
                Log.d("112233", t.toString());
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestSendSms(String mobile) {
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<StaffResponse> sc = HttpUtils.requestData("magic/sendsms", object.toString());
        sc.enqueue(new Callback<StaffResponse>() {
            @Override
            public void onResponse(Call<StaffResponse> call, Response<StaffResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().error.equals("0")) {
                    // Only a message is shown; the code itself is read later from the code field
                    // in isOk.
                    Snackbar.make(verificationTv, getString(R.string.验证码获取成功), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(verificationTv, response.body().message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<StaffResponse> call, Throwable t) {
                SnackUtils.show(verificationTv, getString(R.string.网络出了点小问题), verificationTv);
            }
        });
    }

    /**
     * 检查数据
     */
    public boolean isOk() {
        // Checks run in order and only the first failure is shown; an empty name together with a
        // short password reports only the name.
        boolean ok = false;

        // Stores the trimmed inputs in fields as a side effect; the register request reads them
        // from there.
        userName = userNameEt.getText().toString().trim();
        code = userCodeEt.getText().toString().trim();
        userPwd = userPwdEt.getText().toString().trim();
        String userAgainPwd = userAgainPwdEt.getText().toString().trim();

        userPhone = userPhoneEt.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            SnackUtils.show(verificationTv, getString(R.string.用户名不能为空哦), verificationTv);
        } else if (TextUtils.isEmpty(userPhone)) {
            SnackUtils.show(verificationTv, getString(R.string.手机号不能为空哦), verificationTv);
        } else if (TextUtils.isEmpty(code)) {
            SnackUtils.show(verificationTv, getString(R.string.验证码不能为空哦), verificationTv);
        } else if (TextUtils.isEmpty(userPwd)) {
            SnackUtils.show(verificationTv, getString(R.string.密码不能为空哦), verificationTv);
        } else if (userPwd.length() < 6) {
            SnackUtils.show(verificationTv, getString(R.string.密码不能小于6位哦), verificationTv);
        } else if (!userPwd.equals(userAgainPwd)) {
            SnackUtils.show(verificationTv, getString(R.string.两次密码输入不一致), verificationTv);
        } else if (!from.equals("paotui") && selectedSkill.size() == 0) {
            SnackUtils.show(verificationTv, getString(R.string.技能不能为空), verificationTv);
        } else if (TextUtils.isEmpty(city_id)) {
            SnackUtils.show(verificationTv, getString(R.string.请输入城市), verificationTv);
        } else {
            ok = true;
        }

        return ok;
    }


}
