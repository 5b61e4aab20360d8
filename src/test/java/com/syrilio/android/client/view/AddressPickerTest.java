package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The area picker of the personal info and activity screens, built from assets/area.json. */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest {

    @Test
    public void pickerStartsAtTheFirstCountyAndItsCodeReadsBackAsTheAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddressPicker picker = new AddressPicker(activity);
        picker.onFinishInflate();

        assertEquals("北京市", picker.getProvince());
        assertEquals("东城区", picker.getCounty());
        assertEquals("0001101110011001", picker.getCurrentCode());
        assertEquals(picker.normalizeRegionName(picker.getCurrentString()),
                picker.getAddressName(picker.getCurrentCode()));
        assertEquals("a code of another length names nothing", "", picker.getAddressName("00011011"));
    }
}
