/*
 * Checks under Robolectric that every constant of two headset-service enums, written to a Parcel,
 * comes back from that enum's CREATOR as the very same constant.
 */
package com.prilevik.tobservice.enums;

import static org.junit.Assert.assertSame;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PBSEnumParcelTest {

    private static <T extends Parcelable> void assertRoundTrip(T[] values, Parcelable.Creator<T> creator) {
        for (T value : values) {
            Parcel parcel = Parcel.obtain();
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so it must be rewound to 0 or
            // createFromParcel would read past what was written.
            parcel.setDataPosition(0);
            // assertSame rather than assertEquals, so the creator must hand back the existing
            // constant, not an equal copy.
            assertSame(value, creator.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    @Test
    public void everyConstantComesBackFromAParcel() {
        assertRoundTrip(PBS_HomeFunctionEnum.values(), PBS_HomeFunctionEnum.CREATOR);
        assertRoundTrip(PBS_SystemFunctionSwitchEnum.values(), PBS_SystemFunctionSwitchEnum.CREATOR);
    }
}
