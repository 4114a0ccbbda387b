package unnamed;

import androidx.fragment.app.Fragment;

/** The fragment a LifecycleEntry or WrapperHolder refers to. */
public class UiFragment extends Fragment {
}
