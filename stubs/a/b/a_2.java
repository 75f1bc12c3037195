// Stand-in for a view-injection library that can't be had: inflates the @TypeId layout, binds @FieldId fields.
package a.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.annotations.FieldId;
import app.annotations.TypeId;
import g.b.f.d_2;

import java.lang.reflect.Field;

public class a_2 implements d_2 {
    private static final a_2 INSTANCE = new a_2();

    public static Object Q() {
        return INSTANCE;
    }

    @Override
    public View b(Object target, LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(target.getClass().getAnnotation(TypeId.class).value(), container, false);
        for (Field f : target.getClass().getFields()) {
            FieldId id = f.getAnnotation(FieldId.class);
            if (id == null) {
                continue;
            }
            View parent = id.parentId() != 0 ? root.findViewById(id.parentId()) : root;
            try {
                f.set(target, parent.findViewById(id.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return root;
    }
}
