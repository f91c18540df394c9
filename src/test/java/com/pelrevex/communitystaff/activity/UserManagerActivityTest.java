/*
 * Robolectric tests of UserManagerActivity against a mock server. Each test queues server answers,
 * sets the account kind in Api.FROM and starts the activity. It then checks the labels derived
 * from the account JSON, the requests the screen sends, the snackbar messages and the screens each
 * row opens for a result. account() builds the body whose sex, verify and bank fields drive the
 * labels. startLoaded combines a queued answer, start and taking the load request off the server.
 * finish tears the controller down after every test, so each test must have started one.
 */
package com.pelrevex.communitystaff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.ServerTestBase;
import com.pelrevex.communitystaff.model.Api;
import com.pelrevex.communitystaff.model.Data;
import com.pelrevex.communitystaff.model.Global;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserManagerActivityTest extends ServerTestBase {

    /**
     * Set by start and replaced each time start runs, so it always holds the most recently built
     * activity.
     */
    ActivityController<UserManagerActivity> controller;
    UserManagerActivity activity;

    /**
     * Name, mobile, tech_number "3", intro and from "house" are fixed; face, sex, verify code and
     * bank account_name vary. For example, account("", "2", "1", "工商银行") shows 女, 已认证 for both
     * statuses and 3项 for the skill count.
     */
    static String account(String face, String sex, String verify, String bank) {
        return "{\"face\":\"" + face + "\",\"name\":\"张三\",\"mobile\":\"13800000000\",\"sex\":\"" + sex + "\","
                + "\"verify\":{\"verify\":\"" + verify + "\"},\"account_info\":{\"account_name\":\"" + bank + "\"},"
                + "\"tech_number\":\"3\",\"intro\":\"十年家政\",\"from\":\"house\"}";
    }

    /**
     * Api.FROM must be set before building, because the skill row reflects the kind as soon as
     * setup() has run create, start and resume. window is kept for the base class.
     */
    void start(String from) {
        Api.FROM = from;
        controller = Robolectric.buildActivity(UserManagerActivity.class).setup();
        activity = controller.get();
        window = activity.getWindow().getDecorView();
    }

    /** Starts the screen with an account loaded. */
    void startLoaded() throws InterruptedException {
        // An empty face, sex 2, verify 1 and a bank name give a loaded screen showing 女 and two
        // 已认证 labels. takeRequest then removes the load request, so the next recorded request is
        // one the test itself triggers.
        answer(account("", "2", "1", "工商银行"));
        start("house");
        waitFor(() -> text(R.id.user_name).equals("张三"));
        server.takeRequest();
    }

    @After
    public void finish() {
        // Runs after each test. Tests that destroy a controller themselves start a new one
        // afterwards, so the controller torn down here is always a live one.
        controller.pause().stop().destroy();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // the bound rows ignore a second click until the main looper has run once
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAndStoresTheAccount() throws Exception {
        // The face is a single space, which leads to no image request; only the account index
        // request is expected.
        answer(account(" ", "2", "1", "工商银行"));
        start("house");
        expectRequest("staff/account/index", "");
        waitFor(() -> text(R.id.user_name).equals("张三"));
        assertEquals("13800000000", text(R.id.user_phone));
        assertEquals("女", text(R.id.sex));
        assertEquals("已认证", text(R.id.identity_status));
        assertEquals("已认证", text(R.id.bank_status));
        // tech_number "3" is shown with the 项 suffix.
        assertEquals("3项", text(R.id.skill_count));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_wheel).getVisibility());
        BitmapDrawable head = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.head)).getDrawable();
        // A pixel value of 0 is fully transparent, so the head shows no loaded face image.
        assertEquals(0, head.getBitmap().getPixel(0, 0));
        // Besides filling the views, the load saves the Data under the Hawk key "user" and copies
        // intro and from into Global.
        assertEquals(((Data) Hawk.get("user")).name, "张三");
        assertEquals("十年家政", Global.intro);
        assertEquals("house", Global.from);
    }

    @Test
    public void statusLabelsFollowTheCodesAndUserChangedReloads() throws Exception {
        // An empty sex shows 未设置. Verify code 3 and an empty bank name both show 未认证.
        answer(account("", "", "3", ""));
        start("house");
        server.takeRequest();
        waitFor(() -> text(R.id.sex).equals("未设置"));
        assertEquals("未认证", text(R.id.identity_status));
        assertEquals("未认证", text(R.id.bank_status));

        // A user_changed post carrying false is ignored; only true reloads the account.
        EventBus.getDefault().post(false, "user_changed");
        expectNoRequest();

        // A face of face.png with sex 1 and verify 0 shows 男 and 待审核. A non-empty face also leads
        // to a second request, for the image.
        answer(account("face.png", "1", "0", ""));
        EventBus.getDefault().post(true, "user_changed");
        expectRequest("staff/account/index", "");
        waitFor(() -> text(R.id.sex).equals("男"));
        assertEquals("待审核", text(R.id.identity_status));
        // the face is fetched from the server address setting
        expectRequest("attachs/face.png", "");
        server.enqueue(new MockResponse().setResponseCode(404));

        // Verify code 2 maps to 未认证, like code 3.
        answer(account("", "", "2", ""));
        EventBus.getDefault().post(true, "user_changed");
        waitFor(() -> text(R.id.identity_status).equals("未认证"));

        // A failed reload shows the network message and leaves the labels from the last good load
        // in place.
        server.enqueue(new MockResponse().setResponseCode(500));
        EventBus.getDefault().post(true, "user_changed");
        waitForSnackbar("网络出了点小问题");
        assertEquals("未认证", text(R.id.identity_status));
    }

    @Test
    public void skillRowFollowsTheAccountKind() {
        // No answer is queued here: the skill row depends only on Api.FROM, with house giving
        // 家政技能, weixiu giving 维修技能 and paotui hiding the row.
        start("house");
        assertEquals("家政技能", text(R.id.skill_type));
        // Each kind needs a fresh activity, because the row is set during setup; the previous
        // controller is destroyed first.
        controller.destroy();
        start("weixiu");
        assertEquals("维修技能", text(R.id.skill_type));
        controller.destroy();
        start("paotui");
        assertEquals(View.GONE, activity.findViewById(R.id.update_skill).getVisibility());
    }

    @Test
    public void sexChoicePostsAndSetsTheLabelOrShowsTheError() throws Exception {
        startLoaded();
        click(R.id.set_sex);
        // The sex row opens chooseSexPop. Choosing man closes it and posts {"sex":1}, and a
        // successful answer sets 男 and shows 修改成功.
        assertTrue(activity.chooseSexPop.isShowing());
        answer("{}");
        activity.chooseSexPop.getContentView().findViewById(R.id.man).performClick();
        assertFalse(activity.chooseSexPop.isShowing());
        expectRequest("staff/account/sex", "{\"sex\":1}");
        waitFor(() -> text(R.id.sex).equals("男"));
        waitForSnackbar("修改成功");

        click(R.id.set_sex);
        // With a refusal carrying 性别不能修改 queued, choosing woman posts sex 2 and the refusal's own
        // message is shown.
        refuse("性别不能修改");
        activity.chooseSexPop.getContentView().findViewById(R.id.woman).performClick();
        expectRequest("staff/account/sex", "{\"sex\":2}");
        waitForSnackbar("性别不能修改");

        click(R.id.set_sex);
        // A 500 shows the network message. The label stays 男, since it only changes after a
        // successful answer.
        server.enqueue(new MockResponse().setResponseCode(500));
        activity.chooseSexPop.getContentView().findViewById(R.id.woman).performClick();
        waitForSnackbar("网络出了点小问题");
        assertEquals("男", text(R.id.sex));
    }

    @Test
    public void rowsOpenTheirScreensAndAnOkResultReloads() throws Exception {
        startLoaded();
        ShadowActivity shadow = shadowOf(activity);
        // The rows and the screen classes are paired by index, and every row must start its screen
        // for a result with request code 1.
        int[] rows = {R.id.user_title_layout, R.id.set_identity, R.id.set_bank, R.id.update_skill, R.id.update_pwd, R.id.update_intro};
        Class<?>[] screens = {BaseDataActivity.class, SetIdentityActivity.class, SetBankActivity.class,
                UpdateSkillActivity.class, UpdatePasswordActivity.class, UpdateIntroActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), opened.intent.getComponent().getClassName());
            assertEquals(1, opened.requestCode);
        }
        // The base-data row passes name, mobile, face and the Verify object of the loaded account.
        // The identity row passes the same Verify, and the password row passes the mobile as
        // "phone".
        click(R.id.user_title_layout);
        Intent base = shadow.getNextStartedActivityForResult().intent;
        assertEquals("张三", base.getStringExtra("name"));
        assertEquals("13800000000", base.getStringExtra("mobile"));
        assertEquals("", base.getStringExtra("face"));
        assertEquals("1", ((Data.Verify) base.getSerializableExtra("verify")).verify);
        click(R.id.set_identity);
        assertEquals("1", ((Data.Verify) shadow.getNextStartedActivityForResult().intent.getSerializableExtra("verify")).verify);
        click(R.id.update_pwd);
        assertEquals("13800000000", shadow.getNextStartedActivityForResult().intent.getStringExtra("phone"));

        // A cancelled result sends nothing. An OK result shows 修改成功 and reloads the account, here
        // turning the label to 男.
        shadow.receiveResult(new Intent(activity, SetBankActivity.class), Activity.RESULT_CANCELED, null);
        expectNoRequest();
        answer(account("", "1", "1", "工商银行"));
        shadow.receiveResult(new Intent(activity, SetBankActivity.class), Activity.RESULT_OK, null);
        waitForSnackbar("修改成功");
        expectRequest("staff/account/index", "");
        waitFor(() -> text(R.id.sex).equals("男"));
    }

    @Test
    public void failedLoadShowsTheNetworkMessageAndKeepsTheProgress() throws Exception {
        // With the load failing, the network message is shown and the progress wheel is never
        // hidden.
        drop();
        start("house");
        waitForSnackbar("网络出了点小问题");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());
        // the rows that pass the account on open nothing without it
        click(R.id.user_title_layout);
        click(R.id.set_identity);
        click(R.id.update_pwd);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backCloses() {
        start("house");
        // title_back finishes the activity.
        click(R.id.title_back);
        assertTrue(activity.isFinishing());
    }
}
