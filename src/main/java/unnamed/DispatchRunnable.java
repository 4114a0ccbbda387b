/*
 * Runs one of several UI tasks, chosen by the integer kind and posted through View or Handler
 * queues. Kind 0 auto-scrolls a list and reposts itself every animation frame until a stop
 * condition clears it. Other kinds clear a hover callback, fade a scrollbar out, deliver a value
 * handed over from another thread, or start queued row animations so that removals come first,
 * then moves and changes, then additions. The rest reset a grid layout's scroll state, ask a web
 * map about history playback, resume or disconnect a client connection, or force-release a wake
 * lock.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fensavik.vision.ui.VehicleDashboardActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * One Runnable covers many posted tasks. The kind value decides how target is cast, so kind and
 * target type must match.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Picks the case in run(). Values with no case (1, 2, 5, 6, 9, 11, 15, negatives, or anything
     * above 16) make run() do nothing.
     */
    public final int kind;
    /**
     * Cast per kind: ListAutoScroller for 0, DropDownList for 3, ScrollbarFader for 4,
     * ObservableValue for 7, RecyclerView for 8, StaggeredGridLayoutManager for 10,
     * VehicleDashboardActivity for 12, ClientConnection for 13, a TaggedValue wrapping a
     * ClientConnection for 14, and WakeLockHolder for 16. A mismatch throws ClassCastException
     * only when run() executes.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ListAutoScroller scroller = (ListAutoScroller) this.target;
                DropDownList targetView = scroller.targetView;
                ScrollAnimator animator = scroller.animator;
                // When animating is false nothing is reposted, so the per-frame loop ends here
                // until something posts this runnable again.
                if (scroller.animating) {
                    // On the first frame after a start, the ramp restarts. stopTime -1 means no
                    // stop has been requested, and deltaTime is seeded with the start time, so the
                    // first frame's elapsed time is near zero.
                    if (scroller.needsReset) {
                        scroller.needsReset = false;
                        long startTime = animator.startTime = AnimationUtils.currentAnimationTimeMillis();
                        animator.stopTime = -1L;
                        animator.deltaTime = startTime;
                        animator.stopValue = 0.5F;
                    }
                    // Ends the loop once a stop was requested and its ramp-down period has also
                    // passed, or as soon as shouldAnimate() returns false.
                    if (animator.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > animator.stopTime + animator.effectiveRampDown || !scroller.shouldAnimate()) {
                        scroller.animating = false;
                    } else {
                        if (scroller.needsCancel) {
                            scroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // ACTION_CANCEL so the list drops any pending touch state
                            MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                            targetView.onTouchEvent(event);
                            event.recycle();
                        }
                        // A zero deltaTime means the seeding step above never ran, so no elapsed
                        // time can be measured from it.
                        if (animator.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = animator.getValueAt(currentTime);
                        long elapsed = currentTime - animator.deltaTime;
                        animator.deltaTime = currentTime;
                        // value*4 - 4*value*value equals 4v(1-v). It is 0 at v=0 and v=1 and peaks
                        // at 1 when v=0.5. Example: 16 ms elapsed, value 0.5 and targetVelocityY
                        // 0.2 give (int)(16*1*0.2) = 3 pixels; the cast truncates toward zero.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * animator.targetVelocityY);
                        scroller.listView.scrollListBy(delta);
                        WeakHashMap registry = ViewAnimatorRegistry.viewRegistry;
                        // Reposting for the next frame keeps the loop alive. Only the stop checks
                        // above break it.
                        targetView.postOnAnimation(this);
                    }
                }
                return;
            }
            case 3: {
                DropDownList list = (DropDownList) this.target;
                // Drops the stored reference to the pending hover runnable, because this run is
                // that runnable, then refreshes the drawable state.
                list.hoverRunnable = null;
                list.drawableStateChanged();
                return;
            }
            case 4: {
                ScrollbarFader fader = (ScrollbarFader) this.target;
                ValueAnimator animator = fader.fadeAnimator;
                int state = fader.animationState;
                // Only states 1 and 2 start a fade-out; any other state returns untouched. In
                // state 1 an animation is in flight, so it is cancelled first and the new one
                // starts from its current value.
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    animator.cancel();
                }
                // State 3 records that the fade-out is now running, so a second post of this task
                // returns early.
                fader.animationState = 3;
                // Fades from the current animated value down to 0 over 500 ms. getAnimatedValue()
                // must yield a Float, or the cast throws.
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
                animator.setDuration(500L);
                animator.start();
                return;
            }
            case 7: {
                ObservableValue observable = (ObservableValue) this.target;
                Object pending;
                // The read and the reset to NOT_SET happen together under dataLock. setValue()
                // then runs outside the lock on the thread running this task.
                synchronized (observable.dataLock) {
                    pending = observable.pendingData;
                    observable.pendingData = ObservableValue.NOT_SET;
                }
                observable.setValue(pending);
                return;
            }
            case 8: {
                RecyclerView recyclerView = (RecyclerView) this.target;
                // With no item animator the case does nothing. A non-null animator must be a
                // FadeRowAnimator, or the cast below throws.
                RowAnimator rowAnimator = (RowAnimator) recyclerView.getItemAnimator();
                if (rowAnimator != null) {
                    FadeRowAnimator itemAnimator = (FadeRowAnimator) rowAnimator;
                    long removeDuration = itemAnimator.removeDuration;
                    ArrayList pendingRemovals = itemAnimator.pendingRemovals;
                    boolean removalsEmpty = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = itemAnimator.pendingMoves;
                    boolean movesEmpty = pendingMoves.isEmpty();
                    ArrayList pendingChanges = itemAnimator.pendingChanges;
                    boolean changesEmpty = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = itemAnimator.pendingAdditions;
                    boolean additionsEmpty = pendingAdditions.isEmpty();
                    // The four empty flags are captured before any list is cleared, so the delay
                    // decisions below see the original pending state.
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        int size = pendingRemovals.size();
                        int n = 0;
                        // Each removal fades its view to alpha 0 over removeDuration and is
                        // tracked in removeAnimations. The listener gets the holder, animator and
                        // view for its end handling.
                        while (n < size) {
                            Object object = pendingRemovals.get(n);
                            n++;
                            RowHolder holder = (RowHolder) object;
                            View view = holder.itemView;
                            ViewPropertyAnimator viewAnimator = view.animate();
                            itemAnimator.removeAnimations.add(holder);
                            viewAnimator.setDuration(removeDuration).alpha(0.0F).setListener(new RemoveAnimationListener(itemAnimator, holder, viewAnimator, view)).start();
                        }
                        pendingRemovals.clear();
                        // Moves and changes start once removals have finished
                        if (!movesEmpty) {
                            // The batch is copied, so pendingMoves can be cleared and refilled
                            // while the runner keeps its own list. The copy is also recorded in
                            // movesList.
                            ArrayList moves = new ArrayList<>();
                            moves.addAll(pendingMoves);
                            itemAnimator.movesList.add(moves);
                            pendingMoves.clear();
                            // The runner's last argument is 0 for moves, 1 for changes and 2 for
                            // additions.
                            PendingAnimationRunner mover = new PendingAnimationRunner(itemAnimator, moves, 0);
                            if (!removalsEmpty) {
                                // The first move's view hosts the delayed post, and removeDuration
                                // as the delay lets the fades finish first.
                                View view = ((MoveInfo) moves.get(0)).holder.itemView;
                                WeakHashMap registry = ViewAnimatorRegistry.viewRegistry;
                                view.postOnAnimationDelayed(mover, removeDuration);
                            } else {
                                mover.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changes = new ArrayList<>();
                            changes.addAll(pendingChanges);
                            itemAnimator.changesList.add(changes);
                            pendingChanges.clear();
                            PendingAnimationRunner changer = new PendingAnimationRunner(itemAnimator, changes, 1);
                            if (!removalsEmpty) {
                                // For a change batch, the first entry's old holder view hosts the
                                // post. The delay and the copy follow the same rules as for moves.
                                View view = ((ChangeInfo) changes.get(0)).oldHolder.itemView;
                                WeakHashMap registry = ViewAnimatorRegistry.viewRegistry;
                                view.postOnAnimationDelayed(changer, removeDuration);
                            } else {
                                changer.run();
                            }
                        }
                        // Additions wait for removals and the longer of moves and changes
                        if (!additionsEmpty) {
                            ArrayList additions = new ArrayList<>();
                            additions.addAll(pendingAdditions);
                            itemAnimator.additionsList.add(additions);
                            pendingAdditions.clear();
                            PendingAnimationRunner adder = new PendingAnimationRunner(itemAnimator, additions, 2);
                            // When nothing else was pending, additions start at once.
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                adder.run();
                            } else {
                                long removeDelay = removalsEmpty ? 0L : removeDuration;
                                // Example: removeDuration 120, moveDuration 250 and changeDuration
                                // 300, with removals and moves pending but no changes, give
                                // max(250, 0) + 120 = 370 ms.
                                long delay = Math.max(!movesEmpty ? itemAnimator.moveDuration : 0L, !changesEmpty ? itemAnimator.changeDuration : 0L) + removeDelay;
                                View view = ((RowHolder) additions.get(0)).itemView;
                                WeakHashMap registry = ViewAnimatorRegistry.viewRegistry;
                                view.postOnAnimationDelayed(adder, delay);
                            }
                        }
                    }
                }
                return;
            }
            case 10: {
                ((StaggeredGridLayoutManager) this.target).onScrollStateChanged(0);
                return;
            }
            case 12: {
                VehicleDashboardActivity activity = (VehicleDashboardActivity) this.target;
                // Queries only while historyPlaying is set. HistoryStateCallback receives this
                // runnable along with the activity.
                if (activity.historyPlaying) {
                    WebView mapWebView = activity.mapWebView;
                    if (mapWebView == null) {
                        // A null map view is reported by field name, and throw null keeps the
                        // branch from falling through to the call.
                        NullChecks.throwUninitialized("mapWebView");
                        throw null;
                    }
                    // Ask the map page whether history playback is still running
                    mapWebView.evaluateJavascript("isHistoryPlaying()", new HistoryStateCallback(activity, this));
                }
                return;
            }
            case 13: {
                ((ClientConnection) this.target).resume();
                return;
            }
            case 14: {
                // The TaggedValue's value field holds the connection to disconnect.
                ClientConnection connection = (ClientConnection) ((TaggedValue) this.target).value;
                String name = connection.client.getClass().getName();
                // The reason begins with the client's runtime class name: a class named a.b.Client
                // gives "a.b.Client disconnecting because it was signed out."
                connection.client.disconnect(name.concat(" disconnecting because it was signed out."));
                return;
            }
            case 16: {
                WakeLockHolder holder = (WakeLockHolder) this.target;
                Object lock = holder.lock;
                // The check and the release share the holder's lock, so no other thread holding
                // that lock can acquire or release between isHeld() and the forced release.
                synchronized (lock) {
                    if (holder.isHeld()) {
                        Log.e("WakeLock", String.valueOf(holder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        holder.release();
                        // If one release() still leaves the lock held, refCount is set to 1 before
                        // finishRelease() is called to complete the release.
                        if (holder.isHeld()) {
                            holder.refCount = 1;
                            holder.finishRelease();
                        }
                    }
                }
                return;
            }
        }
    }
}
