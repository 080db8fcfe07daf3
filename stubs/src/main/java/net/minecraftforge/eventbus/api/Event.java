// Stand-in for Forge's eventbus Event, so this project runs here without the game.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
    public @interface HasResult {}

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public boolean isCancelable() { return hasAnnotation(Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        canceled = cancel;
    }

    /**
     * There is no setter here, so this always gives DEFAULT; Forge's Event also has setResult.
     */
    public Result getResult() { return result; }

    public void setPhase(EventPriority value) { phase = value; }

    private boolean hasAnnotation(Class<? extends java.lang.annotation.Annotation> a) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(a)) return true;
        return false;
    }
}
