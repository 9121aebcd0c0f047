/*
 * Writes app models into an Android Parcel and reads them back, checking that the fields each test
 * sets survive the trip, including null fields, String arrays and Chinese text. Every test builds
 * an object with setters, passes it through roundTrip, and compares the copy's getters with the
 * values that went in. Robolectric supplies a working Parcel on the JVM.
 */
package com.brarilor.friend91.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarilor.friend91.utils.data.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Models passed in an Intent or Bundle come back whole from a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /** Writes the object to a Parcel and reads it back through its class's CREATOR. */
    private static <T extends Parcelable> T roundTrip(T object) {
        Parcel p = Parcel.obtain();
        try {
            // writeParcelable records the class name ahead of the object's fields, so
            // readParcelable can look up that class's CREATOR through the given class loader.
            p.writeParcelable(object, 0);
            // Reading starts where writing stopped unless the position is put back to 0; without
            // this the read would find no data.
            p.setDataPosition(0);
            return p.readParcelable(ParcelTest.class.getClassLoader());
        } finally {
            // Recycling in finally returns the Parcel to the pool even when reading throws.
            p.recycle();
        }
    }

    @Test
    public void cardDetailWithoutSexKeepsItsPhotos() {
        CarddetailInfo card = new CarddetailInfo();
        card.setPhotolist(new String[]{"a.jpg", "b.jpg"});
        card.setTagList(new String[]{"爱旅行"});
        CarddetailInfo back = roundTrip(card);
        // Sex is never set, so the copy must still read null rather than some default value.
        assertNull(back.getiSex());
        assertArrayEquals(new String[]{"a.jpg", "b.jpg"}, back.getPhotolist());
        assertArrayEquals(new String[]{"爱旅行"}, back.getTagList());
    }

    @Test
    public void moodWithoutLoveValueTravels() {
        MindInfo mind = new MindInfo();
        mind.setUserMindId("7");
        MindInfo back = roundTrip(mind);
        assertNull(back.getLoveVal());
        assertEquals("7", back.getUserMindId());
    }

    @Test
    public void userKeepsTagsPhotosAndFlags() {
        SnsUser user = new SnsUser();
        user.setIsAddCard("1");
        user.setIsAddBlackList("1");
        user.setTagList(new String[]{"爱旅行"});
        user.setPhotoList(new String[]{"p.jpg"});
        user.setUpConstellation("金牛座");
        SnsUser back = roundTrip(user);
        assertEquals("1", back.getIsAddCard());
        assertEquals("1", back.getIsAddBlackList());
        assertArrayEquals(new String[]{"爱旅行"}, back.getTagList());
        assertArrayEquals(new String[]{"p.jpg"}, back.getPhotoList());
        assertEquals("金牛座", back.getUpConstellation());
    }

    @Test
    public void settingDetailCanBeRead() {
        // Nothing is set on this object; the test only checks that an all-default instance can be
        // written and read back.
        assertNotNull(roundTrip(new SettingDetailInfo()));
    }

    @Test
    public void typeKeepsItsChildCount() {
        Type type = new Type();
        type.setChildNums(3);
        type.setSourceUrl("u");
        Type back = roundTrip(type);
        assertEquals(3, back.getChildNums());
        assertEquals("u", back.getSourceUrl());
    }
}
