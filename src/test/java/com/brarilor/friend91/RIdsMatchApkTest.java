/*
 * Compares each int constant in the app's R class and two library R classes with the id the built
 * resources give for the same type and name. Each mismatch is collected under its full name, so
 * one run reports them all. Constants whose resource the apk lacks are skipped, not reported.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every constant of the tracked R classes whose resource the aapt-built apk defines carries the apk's id. */
@RunWith(RobolectricTestRunner.class)
public class RIdsMatchApkTest {

    /**
     * Walks the nested type classes of one R class, such as id or string, and adds mismatches to
     * bad. It returns how many constants were found in the apk so the caller can tell a real check
     * from an empty one.
     */
    private static int check(Class<?> r, Resources res, List<String> bad) throws Exception {
        int found = 0;
        for (Class<?> type : r.getDeclaredClasses()) {
            String t = type.getSimpleName();
            // Int fields of styleable are indexes into attribute arrays, not resource ids, so they
            // have no id to compare with.
            if (t.equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                // Skips array fields such as styleable entries, which are not single ids.
                if (f.getType() != int.class) continue;
                int byName = res.getIdentifier(f.getName(), t, "com.brarilor.friend91");
                // getIdentifier gives 0 when the apk has no such resource, so the name cannot be
                // checked.
                if (byName == 0) continue;
                found++;
                if (byName != f.getInt(null)) bad.add(r.getName() + "." + t + "." + f.getName());
            }
        }
        return found;
    }

    @Test
    public void trackedRClassesCarryTheApkIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> bad = new ArrayList<>();
        // Requires at least one hit in the app's own R, so a wrong package name cannot make the
        // test pass by skipping everything.
        assertTrue(check(R.class, res, bad) > 0);
        check(com.draberia.ScaleView.ui.R.class, res, bad);
        check(com.draberia.Alter.ui.R.class, res, bad);
        assertTrue(bad.toString(), bad.isEmpty());
    }
}
