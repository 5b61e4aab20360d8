/*
 * Checks that tapping the goods tab on FitmentModuleActivity shows only the goods panel and hides
 * the nav and ad panels. It then checks that tapping the big recommend entry starts
 * FitmentRecomEditActivity with the int extra "type" set to 53. Both taps run in order on one
 * activity, so the second tap acts on the panel the first one made visible.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.shop.fitment.FitmentModuleActivity;
import com.syrilio.android.client.ui.shop.fitment.FitmentRecomEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shop fitment: a module type is chosen by its tab and opens its editor. */
@RunWith(RobolectricTestRunner.class)
public class FitmentModuleActivityTest {

    @Test
    public void theGoodsTabOpensTheBigRecommendEditor() {
        // setup() runs create, start, resume and visible, so the views exist and their click
        // listeners are set before any findViewById.
        FitmentModuleActivity activity = Robolectric.buildActivity(FitmentModuleActivity.class).setup().get();

        activity.findViewById(R.id.type_good).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.good_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_linear).getVisibility());

        activity.findViewById(R.id.fitment_module_recom_big).performClick();
        // getNextStartedActivity returns the intent that the click queued, or null if nothing was
        // started; with null, the next line would throw.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitmentRecomEditActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra would give the default 0, so the assertion cannot pass by accident.
        assertEquals(53, next.getIntExtra("type", 0));
    }
}
