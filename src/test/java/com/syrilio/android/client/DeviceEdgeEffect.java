package com.syrilio.android.client;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.EdgeEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * EdgeEffect as a device has it. Robolectric's own shadow turns edge effects off from SDK 31 on,
 * so a pull past the last page of a ViewPager leaves no trace there; GuideActivity leaves the
 * guide on just that trace. This shadow hands the call back to the framework's code.
 */
@Implements(EdgeEffect.class)
public class DeviceEdgeEffect {

    @RealObject
    private EdgeEffect realObject;

    @Implementation(minSdk = 31)
    protected int getCurrentEdgeEffectBehavior() {
        return reflector(EdgeEffectReflector.class, realObject).getCurrentEdgeEffectBehavior();
    }

    @ForType(EdgeEffect.class)
    interface EdgeEffectReflector {
        @Direct
        int getCurrentEdgeEffectBehavior();
    }
}
