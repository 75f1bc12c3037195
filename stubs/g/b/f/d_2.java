// Stand-in for a view-injection library that can't be had: its injector interface.
package g.b.f;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface d_2 {
    View b(Object target, LayoutInflater inflater, ViewGroup container);
}
