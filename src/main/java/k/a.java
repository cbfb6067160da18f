package k;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragments that have been shown: a(Fragment) adds one when it is shown, b(Fragment)
 * removes it when it is released.
 */
public class a {

    public static a ins;

    public List<Fragment> fragments = new ArrayList<>();

    public static a a() {
        if (ins == null) {
            synchronized (a.class) {
                if (ins == null) {
                    ins = new a();
                }
            }
        }
        return ins;
    }

    public void a(Fragment fragment) {
        if (fragment != null && !fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void b(Fragment fragment) {
        fragments.remove(fragment);
    }
}
