package com.fenlavan.app.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.factory.AllFactoryActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.entify.ServiceInfo;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.LocalStorage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1-A3: boot, auto-login with saved credentials, log in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(false);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private Activity splash() throws Exception {
        return AppDriver.build(new Intent(driver.app, SplashActivity.class));
    }

    @Test
    public void firstRunLoadsTheServiceTableAndShowsTheGuide() throws Exception {
        Activity splash = splash();
        Activity guide = driver.next(splash, 8000);
        assertEquals(GuideUIActivity.class, guide.getClass());
        assertNotNull(new DBUtil().findObj(ServiceInfo.class, "service_name", "=", "newLogin"));
        guide.findViewById(R.id.iv_start_app).performClick();
        assertEquals(MyLoginActivity.class, driver.next(1000).getClass());
        assertTrue(!CacheUtils.getBoolean(driver.app, "firstlaunch", true));
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        driver.backend.store.getJSONObject("version").put("version_code", "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in
        // Robolectric's parser reads the package but no signature (a target-34 package needs a v2 one): the
        // phone reads the download as the package parsed from the served file, signed as the installed app
        PackageManager pm = driver.app.getPackageManager();
        File download = new File(Environment.getExternalStorageDirectory(), "app-release.apk");
        PackageInfo served = pm.getPackageArchiveInfo("target/robolectric-res/resources.ap_", 0);
        served.signatures = pm.getPackageInfo(driver.app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        shadowOf(pm).setPackageArchiveInfo(download.getPath(), served);
        Activity splash = splash();
        assertTrue(AppDriver.waitFor(() -> driver.allow(splash), 8000));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(AppDriver.dialogView(), "发现新的版本，确认更新？") != null, 5000));
        AppDriver.findText(AppDriver.dialogView(), "确定").performClick();
        assertTrue(AppDriver.waitFor(splash::isFinishing, 8000));
        Intent install = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File("target/robolectric-res/resources.ap_").length(), download.length());
    }

    @Test
    public void savedCredentialsOpenEachRolesMainScreen() throws Exception {
        Class<?>[] mains = {MainBossActivity.class, MainManagerActivity.class, MainRecordActivity.class,
                MainEmployeeActivity.class, MainDriverActivity.class, MainCommonActivity.class};
        for (int role = 1; role <= 6; role++) {
            Activity main = driver.autoLoginAnsweringPermissions("1380000000" + role);
            assertEquals(mains[role - 1], main.getClass());
            assertEquals(String.valueOf(role), new LocalStorage(driver.app).getString("role_id", ""));
        }
    }

    @Test
    public void helpScreenComesFirstWhenTheConfigAsks() throws Exception {
        driver.backend.store.getJSONObject("config").put("pop_up_flag", "1");
        Activity help = driver.autoLoginAnsweringPermissions("13800000002");
        assertEquals(HelpSplashActivity.class, help.getClass());
        help.findViewById(R.id.closeIV).performClick();
        assertEquals(MainManagerActivity.class, driver.next(3000).getClass());
    }

    private Activity login(String phone, String password) throws Exception {
        Activity login = AppDriver.build(new Intent(driver.app, MyLoginActivity.class));
        AppDriver.setText(login, R.id.loginPhoneET, phone);
        AppDriver.setText(login, R.id.loginPwdET, password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void aUserWithTwoFactoriesPicksOne() throws Exception {
        splash();
        driver.next(8000);
        login("13800000011", "123456");
        Activity pick = driver.next(5000);
        assertEquals(AllFactoryActivity.class, pick.getClass());
        RecyclerView list = pick.findViewById(R.id.xRecyclerView);
        AppDriver.waitFor(() -> list.findViewById(R.id.factoryNameTV) != null, 2000);
        View second = list.getLayoutManager().findViewByPosition(list.getChildCount() - 1);
        second.findViewById(R.id.itemLayout).performClick();
        assertEquals(MainRecordActivity.class, driver.next(5000).getClass());
        assertEquals("2", new LocalStorage(driver.app).getString("factory_id", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        splash();
        driver.next(8000);
        login("13800000002", "wrong");
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(driver.next(500));
    }
}
