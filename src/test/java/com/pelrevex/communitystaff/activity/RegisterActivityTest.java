/*
 * Robolectric tests of the registration screen against the MockWebServer of ServerTestBase. Each
 * test queues the server's answers before the action that asks for them, starts the screen with an
 * Intent extra type, acts on its views, then checks the requests received, the snackbars seen and
 * the views' state. Type 1 asks for skills as "house", type 3 as "weixiu", and type 2 is the
 * "paotui" form, which has no skills and asks for nothing on start.
 */
package com.pelrevex.communitystaff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrevex.communitystaff.R;
import com.pelrevex.communitystaff.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestBase {

    /**
     * Nine skills with cate_id "1" to "9", one more than can be selected.
     */
    static final String SKILLS = "{\"items\":[" + skills(9) + "]}";
    /**
     * Three provinces cover the city picker's cases: one with two cities, one whose list is null
     * and one whose list is empty.
     */
    static final String CITIES = "{\"provinces\":["
            + "{\"province_id\":\"34\",\"province_name\":\"安徽\",\"childrens\":["
            + "{\"city_id\":\"0551\",\"city_name\":\"合肥\"},{\"city_id\":\"0553\",\"city_name\":\"芜湖\"}]},"
            + "{\"province_id\":\"11\",\"province_name\":\"北京\",\"childrens\":null},"
            + "{\"province_id\":\"31\",\"province_name\":\"上海\",\"childrens\":[]}]}";

    ActivityController<RegisterActivity> controller;
    RegisterActivity activity;
    /**
     * Every boolean posted with tag register_status while this test is registered on EventBus.
     */
    final List<Boolean> registerStatus = new ArrayList<>();

    /**
     * skills(2) gives {"cate_id":"1","title":"技能1"},{"cate_id":"2","title":"技能2"}; only entries
     * after the first get a leading comma.
     */
    static String skills(int count) {
        StringBuilder json = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"cate_id\":\"").append(i).append("\",\"title\":\"技能").append(i).append("\"}");
        }
        return json.toString();
    }

    /**
     * setup creates, starts and resumes the screen; window is set so waitFor reads this screen's
     * snackbars.
     */
    void start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", type);
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        activity = controller.get();
        window = activity.getWindow().getDecorView();
    }

    /** Starts a house application with the skill list answered. */
    GridView startWithSkills() throws InterruptedException {
        answer(SKILLS);
        start(1);
        GridView grid = activity.findViewById(R.id.skill_grid);
        // The list arrives through the network, so the test waits for the adapter to hold all
        // nine.
        waitFor(() -> grid.getAdapter().getCount() == 9);
        return grid;
    }

    @After
    public void finish() {
        EventBus.getDefault().unregister(this);
        // Ends whichever screen start made last; tests that restart destroy the first one
        // themselves.
        controller.pause().stop().destroy();
    }

    @Subscriber(tag = "register_status")
    private void registered(boolean status) {
        registerStatus.add(status);
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static int color(View view) {
        // Reads the solid colour of a GradientDrawable background, which the tests compare with
        // colorTheme.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    int theme() {
        return activity.getResources().getColor(R.color.colorTheme);
    }

    /** Picks the given rows of the city picker's two columns and confirms; gives the provinces offered. */
    static int pickCity(int province, int city) {
        // The province column is the first NumberPicker found, the city column the second, and the
        // last Button in the dialog is taken as confirm. The result counts the province rows, so 3
        // for CITIES.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        all(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> columns = new ArrayList<>();
        Button confirm = null;
        for (View view : views) {
            if (view instanceof NumberPicker) columns.add((NumberPicker) view);
            if (view instanceof Button) confirm = (Button) view;
        }
        columns.get(0).setValue(province);
        columns.get(1).setValue(city);
        confirm.performClick();
        return columns.get(0).getMaxValue() + 1;
    }

    static void all(View view, List<View> views) {
        views.add(view);
        // A NumberPicker's inner views are skipped, so none of them is taken for a column or a
        // button.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void paotuiShowsItsAgreementAndNoSkills() throws Exception {
        start(2);
        assertEquals("江湖跑腿入驻协议", text(R.id.agreement).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.skill).getVisibility());
        // The paotui form must send nothing on start.
        expectNoRequest();
    }

    @Test
    public void houseAsksForItsSkillsAndShowsThem() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        start(3);
        // The first screen, type 3, gets a 500 and shows the network message; it is destroyed
        // before a type 1 screen starts.
        expectRequest("staff/staff/cate", "{\"from\":\"weixiu\"}");
        waitForSnackbar("网络出了点小问题");
        controller.destroy();

        GridView grid = startWithSkills();
        expectRequest("staff/staff/cate", "{\"from\":\"house\"}");
        assertEquals("江湖阿姨入驻协议", text(R.id.agreement).getText().toString());
        // Position 8 is the ninth cell.
        assertEquals("技能9", ((TextView) grid.getAdapter().getView(8, null, grid)).getText().toString());
    }

    @Test
    public void skillsSelectAndDeselectAndANinthIsRefused() throws Exception {
        GridView grid = startWithSkills();
        // Selects positions 0 to 7, the first eight skills.
        for (int i = 0; i < 8; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals(theme(), color(grid.getAdapter().getView(7, null, grid)));
        grid.performItemClick(null, 8, 8);
        waitForSnackbar("最多只能选择八个技能");
        assertEquals(8, activity.selectedSkill.size());
        // The refused ninth cell stays unselected.
        assertFalse(theme() == color(grid.getAdapter().getView(8, null, grid)));

        // Deselecting the first skill frees a place, so the ninth is then accepted; the list shows
        // skill 1 gone and skill 9 at its end.
        grid.performItemClick(null, 0, 0);
        assertFalse(theme() == color(grid.getAdapter().getView(0, null, grid)));
        grid.performItemClick(null, 8, 8);
        assertEquals(theme(), color(grid.getAdapter().getView(8, null, grid)));
        assertEquals("[2, 3, 4, 5, 6, 7, 8, 9]", activity.selectedSkill.toString());
    }

    @Test
    public void codeButtonIsEnabledAtElevenCharactersOnly() {
        start(2);
        TextView code = text(R.id.verification);
        assertFalse(code.isEnabled());
        // Ten and twelve digits leave the button disabled; only eleven enable it.
        type(R.id.register_user_phone, "1380000000");
        assertFalse(code.isEnabled());
        type(R.id.register_user_phone, "13800000000");
        assertTrue(code.isEnabled());
        assertEquals(theme(), color(code));
        type(R.id.register_user_phone, "138000000001");
        assertFalse(code.isEnabled());
    }

    @Test
    public void codeButtonSendsTheSmsAndCountsDown() throws Exception {
        start(2);
        type(R.id.register_user_phone, "13800000000");
        server.enqueue(new MockResponse().setResponseCode(500));
        click(R.id.verification);
        // Consumes the failed request, so expectRequest below reads the second screen's one.
        server.takeRequest();
        waitForSnackbar("网络出了点小问题");
        controller.destroy();

        start(2);
        type(R.id.register_user_phone, "13800000000");
        answer("{}");
        click(R.id.verification);
        expectRequest("magic/sendsms", "{\"mobile\":\"13800000000\"}");
        TextView code = text(R.id.verification);
        // After a success the button counts down from 60s and stays disabled.
        waitFor(() -> code.getText().toString().equals("60s"));
        assertFalse(code.isEnabled());
        waitForSnackbar("验证码获取成功");
    }

    @Test
    public void cityPickerChoiceGoesIntoTheApplication() throws Exception {
        start(2);
        server.enqueue(new MockResponse().setResponseCode(500));
        click(R.id.login_user_city);
        expectRequest("staff/entry-city", "{}");
        waitForSnackbar("网络出了点小问题");

        // a second tap before the answer asks again; the columns are still built once
        answer(CITIES);
        answer(CITIES);
        click(R.id.login_user_city);
        click(R.id.login_user_city);
        expectRequest("staff/entry-city", "{}");
        expectRequest("staff/entry-city", "{}");
        // Lets both answers arrive before the dialog is read.
        Thread.sleep(300);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Three province rows after two answers; picking city row 1 of the first province gives
        // province and city joined by a dash.
        assertEquals(3, pickCity(0, 1));
        assertEquals("安徽-芜湖", text(R.id.login_user_city).getText().toString());

        // the loaded list is reused; a province without cities gives its own id
        click(R.id.login_user_city);
        pickCity(1, 0);
        assertEquals("北京", text(R.id.login_user_city).getText().toString());
        // a province whose city list is empty gives its own id too
        click(R.id.login_user_city);
        pickCity(2, 0);
        assertEquals("上海", text(R.id.login_user_city).getText().toString());
        expectNoRequest();
        type(R.id.register_user_name, "张三");
        type(R.id.register_user_phone, "13800000000");
        type(R.id.login_user_code, "123456");
        type(R.id.login_user_pwd, "secret1");
        type(R.id.login_user_again_pwd, "secret1");
        answer("{}");
        // The application carries the id "31" from the last pick, from "paotui" and no options
        // field.
        click(R.id.register_btn);
        expectRequest("staff/entry/combine", "{\"uname\":\"张三\",\"mobile\":\"13800000000\",\"sms_code\":\"123456\","
                + "\"passwd\":\"secret1\",\"city_id\":\"31\",\"from\":\"paotui\"}");
    }

    @Test
    public void agreementBoxTogglesRegister() {
        start(2);
        TextView register = text(R.id.register_btn);
        // The box starts checked, so the first click disables register and takes its theme colour
        // away.
        click(R.id.check);
        assertFalse(register.isEnabled());
        assertFalse(theme() == color(register));
        click(R.id.check);
        assertTrue(register.isEnabled());
        assertEquals(theme(), color(register));
    }

    @Test
    public void registerShowsTheFirstFailingRuleThenPostsTheApplication() throws Exception {
        // Registered here so registerStatus receives the screen's post.
        EventBus.getDefault().register(this);
        GridView grid = startWithSkills();
        expectRequest("staff/staff/cate", "{\"from\":\"house\"}");
        // Each row gives the message expected, then the field and value typed before the next
        // click, so each click fails on exactly one rule, in order. The phone is typed with spaces
        // and arrives trimmed in the application; "12345" is one short of six; "secret1" then
        // differs from the empty confirmation.
        String[][] steps = {
                {"用户名不能为空哦", null, null},
                {"手机号不能为空哦", "register_user_name", "张三"},
                {"验证码不能为空哦", "register_user_phone", " 13800000000 "},
                {"密码不能为空哦", "login_user_code", "123456"},
                {"密码不能小于6位哦", "login_user_pwd", "12345"},
                {"两次密码输入不一致", "login_user_pwd", "secret1"},
                {"技能不能为空", "login_user_again_pwd", "secret1"},
        };
        for (String[] step : steps) {
            if (step[1] != null) {
                // Turns the field's name into its id at run time.
                type(activity.getResources().getIdentifier(step[1], "id", activity.getPackageName()), step[2]);
            }
            click(R.id.register_btn);
            waitForSnackbar(step[0]);
        }
        // Selects skill 3 then skill 1; the options list keeps that order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        click(R.id.register_btn);
        waitForSnackbar("请输入城市");
        // A missing city stops the application before any request.
        expectNoRequest();

        answer(CITIES);
        click(R.id.login_user_city);
        expectRequest("staff/entry-city", "{}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Picks 合肥, whose city_id "0551" goes into the application.
        pickCity(0, 0);

        server.enqueue(new MockResponse().setResponseCode(500));
        click(R.id.register_btn);
        server.takeRequest();
        waitForSnackbar("网络出了点小问题");
        // A failed request leaves the screen open for another try.
        assertFalse(activity.isFinishing());

        // An error "1" with a message: the screen shows the message and stays open.
        refuse("该手机号已申请");
        click(R.id.register_btn);
        String application = "{\"uname\":\"张三\",\"mobile\":\"13800000000\",\"sms_code\":\"123456\",\"passwd\":\"secret1\","
                + "\"city_id\":\"0551\",\"from\":\"house\",\"options\":[{\"cate_id\":\"3\",\"cate_title\":\"技能3\"},"
                + "{\"cate_id\":\"1\",\"cate_title\":\"技能1\"}]}";
        expectRequest("staff/entry/combine", application);
        waitForSnackbar("该手机号已申请");
        assertFalse(activity.isFinishing());

        answer("{}");
        click(R.id.register_btn);
        expectRequest("staff/entry/combine", application);
        // Success closes the screen, posts true once on register_status and shows a toast.
        waitFor(activity::isFinishing);
        assertEquals("[true]", registerStatus.toString());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCloses() {
        start(2);
        click(R.id.title_back);
        assertTrue(activity.isFinishing());
    }
}
