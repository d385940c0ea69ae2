/*
 * Checks by reflection that each resource id in the generated com.edmodo.cropper.R equals the
 * field of the same name in the app's R. Nested classes and fields that exist only in the cropper
 * table are skipped. Int arrays are compared element by element, and plain ids are compared by
 * value.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;

/** The table aapt builds (com.edmodo.cropper.R) gives every resource the value of the committed R. */
public class ResourceIdsTest {

    @Test
    public void builtTableMatchesCommittedR() throws Exception {
        int compared = 0;
        for (Class<?> built : com.edmodo.cropper.R.class.getDeclaredClasses()) {
            Class<?> committed;
            try {
                // Finds the app's nested class with the same simple name, so R$id is matched with
                // R$id.
                committed = Class.forName(R.class.getName() + "$" + built.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : built.getFields()) {
                Field same;
                try {
                    same = committed.getField(field.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                String name = built.getSimpleName() + "." + field.getName();
                if (field.getType() == int[].class) {
                    assertArrayEquals(name, (int[]) same.get(null), (int[]) field.get(null));
                } else {
                    assertEquals(name, same.getInt(null), field.getInt(null));
                }
                compared++;
            }
        }
        // The count stops the test from passing when skipping has left almost nothing to compare.
        assertTrue(compared > 400);
    }
}
