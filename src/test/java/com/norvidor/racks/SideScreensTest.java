/*
 * Opens two side screens against the sample LAN and checks what they show: the two switch labels
 * on the rack test screen, and the visible command layout on the JNI test screen. setUp resets the
 * LAN statics first, and tearDown calls the application's finish after each test.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.bljnitest.MainActivity;
import com.norvidor.racks.activity.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the test screen shows the new rack layout; the JNI test screen makes a switch frame. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    @Before
    public void setUp() throws Exception {
        Lan.sample();
    }

    @After
    public void tearDown() {
        ((RacksApplication) RuntimeEnvironment.getApplication()).finish();
    }

    @Test
    public void sideScreensOpen() {
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("开启风干", ((TextView) test.findViewById(R.id.hot_drying_switch)).getText().toString());
        assertEquals("开启烘干", ((TextView) test.findViewById(R.id.drying_switch)).getText().toString());

        Activity jni = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The JNI screen must not finish itself while it starts.
        assertFalse(jni.isFinishing());
        assertTrue(jni.findViewById(R.id.set_command_layout).isShown());
    }
}
