package com.kd.One.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.kd.One.Main.HomeMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class IntroRoutingTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void firstRunShowsThePermissionNotice() {
        Activity intro = AppDriver.start(IntroActivity.class, new Intent());
        Activity next = AppDriver.next(intro, 3000);
        assertNotNull(next);
        assertEquals(PermissionNoticeActivity.class, next.getClass());
    }

    @Test
    public void storedLoginSignsInChecksTheVersionAndOpensHome() {
        HomeMainActivity home = driver.home();
        assertTrue(home instanceof HomeMainActivity);
        assertEquals("/users/login2", driver.server.requests.get(0)[0]);
        assertEquals("/info/version", driver.server.requests.get(1)[0]);
    }
}
