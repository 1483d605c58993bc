/*
 * Robolectric tests that load the app and check its manifest attributes and compiled resources.
 * One test walks every nested class of two R classes by reflection, checks that each id resolves
 * to this package with a matching type and entry name, and then loads it through open according to
 * its type. Another test derives each dimen's expected number and unit from its field name with
 * the DIMEN pattern and compares them with the stored value.
 */
package com.ixretix.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    /**
     * Group 1 is the unit, group 2 marks a negative value, group 3 is the integer part and group 4
     * the optional fraction digits, so a name ending "dp_m_12_5" gives -12.5 dp.
     */
    private static final Pattern DIMEN = Pattern.compile("hjy_tenant_(dp|sp)_(m_)?(\\d+)(?:_(\\d+))?");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void appLoadsFromItsManifest() {
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals("com.ixretix.htc", app.getPackageName());
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.mipmap.ic_launcher, info.icon);
        assertEquals(R.style.Theme_Xssyx_android_sdk, info.theme);
        assertEquals(res.getString(R.string.app_name), app.getPackageManager().getApplicationLabel(info).toString());
    }

    @Test
    public void everyIdOfBothRClassesLeadsToItsResource() throws Exception {
        int count = 0;
        // The ids of both R classes are expected to resolve into the resource table of package
        // com.ixretix.htc.
        for (Class<?> rClass : new Class<?>[] {R.class, com.zenbenor.xlqy.demo.R.class}) {
            for (Class<?> type : rClass.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = field.getInt(null);
                    String where = rClass.getName() + "." + type.getSimpleName() + "." + field.getName();
                    assertEquals(where, "com.ixretix.htc", res.getResourcePackageName(id));
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    // Field names cannot hold dots, so an entry named A.B appears as field A_B,
                    // and the dots are turned into underscores before comparing.
                    assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    open(type.getSimpleName(), id, where);
                    count++;
                }
            }
        }
        // This pins the combined field count of both classes, so adding or removing any resource
        // fails here even when every id loads.
        assertEquals(823 + 800, count);
    }

    /**
     * Each case fails the test through an exception or an assertion, and any type not listed
     * throws, so a new resource type needs its own case.
     */
    private void open(String type, int id, String where) throws Exception {
        switch (type) {
            case "string":
                assertTrue(where, res.getString(id).length() > 0);
                break;
            case "color":
                // Colors and dimensions are only checked to resolve without throwing, because any
                // value is allowed.
                res.getColor(id, null);
                break;
            case "dimen":
                res.getDimension(id);
                break;
            case "integer":
                assertTrue(where, res.getInteger(id) > 0);
                break;
            case "layout":
                assertNotNull(where, LayoutInflater.from(app).inflate(id, null));
                break;
            case "drawable":
            case "mipmap":
                assertNotNull(where, res.getDrawable(id, app.getTheme()));
                break;
            case "anim":
                assertNotNull(where, AnimationUtils.loadAnimation(app, id));
                break;
            case "xml":
                try (XmlResourceParser parser = res.getXml(id)) {
                    // START_DOCUMENT events are skipped so the first real event must be a start
                    // tag, and an empty document reaching END_DOCUMENT fails.
                    int event = parser.next();
                    while (event == XmlResourceParser.START_DOCUMENT) {
                        event = parser.next();
                    }
                    assertEquals(where, XmlResourceParser.START_TAG, event);
                }
                break;
            case "style":
                res.newTheme().applyStyle(id, true);
                break;
            case "id":
                // Ids carry no content to load, so the checks in the caller are all they get.
                break;
            default:
                throw new AssertionError("unknown resource type " + where);
        }
    }

    @Test
    public void everyDimenHoldsTheValueItsNameGives() throws Exception {
        TypedValue value = new TypedValue();
        for (Field field : R.dimen.class.getDeclaredFields()) {
            // This is the only dimen exempt from the naming scheme, and every other dimen must
            // match it.
            if (field.getName().equals("pns_action_bar_height")) {
                continue;
            }
            Matcher m = DIMEN.matcher(field.getName());
            assertTrue(field.getName(), m.matches());
            float expected = Float.parseFloat((m.group(2) != null ? "-" : "") + m.group(3)
                    + (m.group(4) != null ? "." + m.group(4) : ""));
            // Passing true resolves references, so a dimen that points to another one is checked
            // by its final value.
            res.getValue(field.getInt(null), value, true);
            assertEquals(field.getName(), TypedValue.TYPE_DIMENSION, value.type);
            assertEquals(field.getName(), m.group(1).equals("dp") ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP,
                    value.getComplexUnit());
            // The 0.001 tolerance covers the fixed-point rounding of the complex encoding.
            assertEquals(field.getName(), expected, TypedValue.complexToFloat(value.data), 0.001f);
        }
    }
}
