package smoke;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void inflates() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutRes.activity_new_notice, null);
        assertNotNull(v.findViewById(ResourceIds.notice_list));
    }
}
