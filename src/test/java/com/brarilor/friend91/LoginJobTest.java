package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brarilor.friend91.utils.data.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends AppTestBase {

    @Test
    public void rightPasswordStoresTheProfileAndOpensTheMainScreen() throws Exception {
        String uid = signUp("13800000001", "secret", "小明", "1990-05-01 08:00");
        SPHelper.GetEdit(app).clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPass)).setText("secret");
        login.findViewById(R.id.btLogin).performClick();
        Intent next = waitForStarted(login);
        assertEquals(ContActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, SPHelper.GetValueByKey(app, "uid"));
        assertEquals("小明", SPHelper.GetValueByKey(app, "nickName"));
    }
}
