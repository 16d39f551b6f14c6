/*
 * Base for a task with an enabled flag and a list of Cancelable listeners, all of which cancelAll
 * cancels in turn; subclasses define the work in execute.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CancelableTask {
    public boolean enabled;
    /**
     * Copy-on-write lets cancelAll iterate over a snapshot while listeners are added or removed,
     * even by a cancel callback.
     */
    public CopyOnWriteArrayList<Cancelable> listeners;

    public abstract void execute();

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public void addListener(Cancelable listener) {
        listeners.add(listener);
    }

    public void removeListener(Cancelable listener) {
        listeners.remove(listener);
    }

    public final void cancelAll() {
        Iterator<Cancelable> iterator = listeners.iterator();
        while(iterator.hasNext()) {
            Cancelable cancelable = iterator.next();
            cancelable.cancel();
        }
    }

    public CancelableTask(boolean enabled) {
        listeners = new CopyOnWriteArrayList<>();
        this.enabled = enabled;
    }
}
