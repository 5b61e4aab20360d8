/*
 * Builds AddressPicker on a plain activity and calls onFinishInflate directly, so it loads its
 * wheels without a layout file. The tests read the picked names and the picked region code. They
 * then check that getAddressName on that code gives the same text as normalizeRegionName on the
 * picker's current string, which keeps codes and names in step. The turn helper moves a wheel and
 * fires its change listener by hand.
 */
package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syrilio.android.client.R;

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
        // The picker is created in code, so onFinishInflate is called here to build its wheels.
        picker.onFinishInflate();

        // With no wheel turned, each wheel sits at its first entry.
        assertEquals("北京市", picker.getProvince());
        assertEquals("东城区", picker.getCounty());
        assertEquals("0001101110011001", picker.getCurrentCode());
        assertEquals(picker.normalizeRegionName(picker.getCurrentString()),
                picker.getAddressName(picker.getCurrentCode()));
        // The picked code is 16 characters long, and an 8-character code matches no entry and
        // gives an empty name.
        assertEquals("a code of another length names nothing", "", picker.getAddressName("00011011"));
    }

    @Test
    public void aCityPickedInAnotherProvinceGivesThatCitysCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddressPicker picker = new AddressPicker(activity);
        picker.onFinishInflate();
        ScrollerNumberPicker provinces = (ScrollerNumberPicker) picker.findViewById(R.id.layout_city_picker_province);
        ScrollerNumberPicker cities = (ScrollerNumberPicker) picker.findViewById(R.id.layout_city_picker_city);

        // 河北省, then its second city; then 山西省, and its second city too.
        turn(provinces, 2);
        turn(cities, 1);
        turn(provinces, 3);
        turn(cities, 1);

        assertEquals("大同市", picker.getCity());
        assertEquals("0001101410021001", picker.getCurrentCode());
        assertEquals(picker.normalizeRegionName(picker.getCurrentString()),
                picker.getAddressName(picker.getCurrentCode()));
    }

    /** Turns a wheel to the index and lets it come to rest there, as a user's turn does. */
    private static void turn(ScrollerNumberPicker wheel, int index) {
        // NumberPicker.setValue does not call the change listener, so the listener is called here
        // with the old and new index, as a finger turn would do.
        int old = wheel.getValue();
        wheel.setValue(index);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
    }
}
