package sg.bigo.common.string;

public final class ReusableStringBuilder {
    private static final ThreadLocal<StringBuilder> BUILDER_CACHE =
        new ThreadLocal<>();

    /**
     * Get a reusable {@link StringBuilder} instance which has zero length.
     *
     * @return a reusable {@link StringBuilder} instance which has zero length.
     */
    public static final StringBuilder get() {
        // Each thread gets its own builder, so a second get() on the same thread clears the first
        // caller's text.
        StringBuilder builder = BUILDER_CACHE.get();
        if (builder == null) {
            builder = new StringBuilder(128);
            BUILDER_CACHE.set(builder);
        }
        builder.setLength(0);
        return builder;
    }
}
