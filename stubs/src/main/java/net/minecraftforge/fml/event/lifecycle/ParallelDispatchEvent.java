// Stand-in for Forge's ParallelDispatchEvent: work enqueued during setup runs after all mods got the event, so this project runs here without the game.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable r) {
        work.add(r);
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the enqueued work; called by the launcher once every mod bus had the event. */
    public void runWork() {
        for (Runnable r : work) r.run();
        work.clear();
    }
}
