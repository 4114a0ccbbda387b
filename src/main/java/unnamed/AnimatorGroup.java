package unnamed;

import java.util.ArrayList;

/** Animators run as one set, with a listener for the set's start and end. */
public final class AnimatorGroup {
    public final ArrayList animators = new ArrayList();
    public AnimationEndCallback listener;
    public boolean running;
}
