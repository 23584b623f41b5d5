/*
 * Starts the agreement screen directly with Robolectric, without the shared test base or a login.
 * It checks that the document named by the "toFlag" extra becomes the title and appears in the
 * body text, and that tapping agree finishes the screen.
 */
package com.prinonix.merchant.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prinonix.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HMServiceProtocalActivityTest {

    @Test
    public void showsTheAskedDocumentAndClosesOnAgree() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HMServiceProtocalActivity.class)
                .putExtra("toFlag", "隐私政策");
        ActivityController<HMServiceProtocalActivity> controller =
                Robolectric.buildActivity(HMServiceProtocalActivity.class, intent).setup();
        HMServiceProtocalActivity activity = controller.get();

        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.title_text_company)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_activity_service_protocal_content)).getText().toString().contains("隐私政策"));

        activity.findViewById(R.id.tv_agree).performClick();
        assertTrue(activity.isFinishing());
    }
}
