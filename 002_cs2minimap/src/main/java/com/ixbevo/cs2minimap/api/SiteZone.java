package com.ixbevo.cs2minimap.api;

import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Bombsite / hostage zone footprint.
 *
 * <p>A set of block columns at integer block coordinates, stored as a sorted
 * {@code long} array of keys ({@code z << 32 | (x + 2^30)}) plus a shared
 * Y window. Sent over the network as runs of consecutive x within a z row.
 *
 * <p>Immutable: edits build new instances.
 */
public final class SiteZone {

    /** Hard cap on columns per zone (keeps sync packets and memory bounded). */
    public static final int MAX_CELLS = 20_000;

    private final long[] cells; // sorted (z<<32 | x+OFF) keys
    public final int minY;
    public final int maxY;
    private final int bMinX, bMaxX, bMinZ, bMaxZ; // world cell coordinates

    private int[] edges; // lazily built outline edges

    private static final int OFF = 1 << 30;
    private static final SiteZone EMPTY = new SiteZone(new long[0], 0, 0);

    private SiteZone(long[] cells, int minY, int maxY) {
        this.cells = cells;
        this.minY = minY;
        this.maxY = maxY;
        // With no cells the bounds stay at MAX_VALUE / MIN_VALUE. The centre getters guard against
        // this; the bounds getters do not.
        int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z0 = Integer.MAX_VALUE, z1 = Integer.MIN_VALUE;
        for (long k : cells) {
            int x = (int) ((k & 0xFFFFFFFFL) - OFF),
                    z = (int) (k >> 32);
            if (x < x0) {
                x0 = x;
            }
            if (x > x1) {
                x1 = x;
            }
            if (z < z0) {
                z0 = z;
            }
            if (z > z1) {
                z1 = z;
            }
        }
        bMinX = x0;
        bMaxX = x1;
        bMinZ = z0;
        bMaxZ = z1;
    }

    private static long key(int x, int z) {
        // Layout is z in the high 32 bits (signed) and x + OFF in the low 32 bits (unsigned), so
        // plain long order is z-major with x ascending. Example: key(0, -1) is negative and sorts
        // before key(0, 0). x must lie in [-2^30, 2^30) for keyX to return it.
        return ((long) z << 32) | ((x + OFF) & 0xFFFFFFFFL);
    }

    private static int keyX(long k) {
        return (int) ((k & 0xFFFFFFFFL) - OFF);
    }

    private static int keyZ(long k) {
        return (int) (k >> 32);
    }

    /** Shared empty zone. */
    public static SiteZone empty() {
        return EMPTY;
    }

    /** Zone from raw keys (e.g. a flood-fill result). Keys need not be sorted. */
    public static SiteZone ofKeys(long[] keys, int minY, int maxY) {
        if (keys.length == 0) {
            return EMPTY;
        }
        // Sorting a clone leaves the caller's array untouched.
        long[] c = keys.clone();
        java.util.Arrays.sort(c);
        return new SiteZone(c, minY, maxY);
    }

    /** Zone covering the axis-aligned rectangle between two corners. */
    public static SiteZone rect(BlockPos a, BlockPos b) {
        // Built on EMPTY so the Y window comes from the corners alone.
        return EMPTY.withRect(a, b);
    }

    public boolean isEmpty() {
        return cells.length == 0;
    }

    public int size() {
        return cells.length;
    }

    /** Copy of the sorted column keys. */
    public long[] rawKeys() {
        return cells.clone();
    }

    public boolean containsColumn(int x, int z) {
        return java.util.Arrays.binarySearch(cells, key(x, z)) >= 0;
    }

    public boolean contains(double x, double y, double z) {
        // The vertical test is looser than the window: 3 blocks below minY and 8 above maxY still
        // count.
        return y >= minY - 3 && y <= maxY + 8 &&
                containsColumn((int) Math.floor(x), (int) Math.floor(z));
    }

    /** Centre of the bounding box in world xz. For concave zones this can
     * fall outside the painted columns. */
    public double centerX() {
        // +1 because each column spans [x, x + 1). Example: bMinX 0 and bMaxX 3 give 2.0.
        return isEmpty() ? 0 : (bMinX + bMaxX + 1) / 2.0;
    }

    public double centerZ() {
        return isEmpty() ? 0 : (bMinZ + bMaxZ + 1) / 2.0;
    }

    public int boundsMinX() {
        return bMinX;
    }

    public int boundsMaxX() {
        return bMaxX;
    }

    public int boundsMinZ() {
        return bMinZ;
    }

    public int boundsMaxZ() {
        return bMaxZ;
    }

    /** Column key of integer world xz (callers that already floor their samples). */
    public static long cellKey(int x, int z) {
        return key(x, z);
    }

    /**
     * Column keys along a thick stroke between two samples: stamps a disc of
     * radius {@code r} at each ~1-block step, and bridges diagonal moves
     * through their corners so the stroke has no gaps.
     */
    public static long[] strokeCells(int x0, int z0, int x1, int z1, int r) {
        // The result holds unique keys in no particular order.
        java.util.Set<Long> out = new java.util.HashSet<>();
        // When both samples are equal, n is 0 and the loop never divides. Only the first disc is
        // stamped.
        int n = Math.abs(x1 - x0) + Math.abs(z1 - z0); // L1 steps
        int px = x0, pz = z0;
        stamp(out, px, pz, r);
        for (int i = 1; i <= n; i++) {
            int x = x0 + (int) Math.round((double) (x1 - x0) * i / n);
            int z = z0 + (int) Math.round((double) (z1 - z0) * i / n);
            // Both coordinates moved, so the corner cell is stamped to keep the stroke
            // 4-connected.
            if (x != px && z != pz) {
                stamp(out, x, pz, r);
            } // corner bridge
            stamp(out, x, z, r);
            px = x;
            pz = z;
        }
        long[] arr = new long[out.size()];
        int i = 0;
        for (long k : out) {
            arr[i++] = k;
        }
        return arr;
    }

    private static void stamp(java.util.Set<Long> out, int cx, int cz, int r) {
        // The +0.5 widens the disc. With r = 1 the limit is 2.25, so diagonals (2) pass and the
        // full 3x3 is stamped. With r = 0 only the centre is stamped.
        double lim = (r + 0.5) * (r + 0.5);
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                if (dx * dx + dz * dz <= lim) {
                    out.add(key(cx + dx, cz + dz));
                }
            }
        }
    }

    public static int cellX(long k) {
        return keyX(k);
    }

    public static int cellZ(long k) {
        return keyZ(k);
    }

    /** Set union with the given keys; the size cap silently drops overflow.
     * Y window grows; an empty zone adopts (y0, y1). */
    public SiteZone withCells(long[] keys, int y0, int y1) {
        if (keys.length == 0) {
            return this;
        }
        TreeSet<Long> set = toSet();
        int before = set.size();
        for (long k : keys) {
            // At the cap, keys already present still pass and change nothing. The first new key
            // stops the loop, so earlier keys in the array win.
            if (set.size() >= MAX_CELLS && !set.contains(k)) {
                break;
            }
            set.add(k);
        }
        int ny0 = isEmpty() ? y0 : Math.min(minY, y0);
        int ny1 = isEmpty() ? y1 : Math.max(maxY, y1);
        // Returning this when nothing changed preserves identity for callers comparing zones.
        if (set.size() == before && ny0 == minY && ny1 == maxY) {
            return this;
        }
        return fromSet(set, ny0, ny1);
    }

    /** Set difference (brush erase). */
    public SiteZone withoutCells(long[] keys) {
        TreeSet<Long> set = toSet();
        boolean changed = false;
        for (long k : keys) {
            changed |= set.remove(k);
        }
        return changed ? fromSet(set, minY, maxY) : this;
    }

    /**
     * 4-connected flood fill from (x, z) over non-painted columns; returns
     * the enclosed area's keys, or null if it would exceed {@code limit}.
     */
    public long[] floodFill(int x, int z, int limit) {
        // A painted start gives an empty array, not null. Null means only that the limit was
        // exceeded.
        if (containsColumn(x, z)) {
            return new long[0];
        }
        java.util.ArrayDeque<Long> queue = new java.util.ArrayDeque<>();
        java.util.Set<Long> seen = new java.util.HashSet<>();
        long start = key(x, z);
        queue.add(start);
        seen.add(start);
        int[] dx = {1, -1, 0, 0}, dz = {0, 0, 1, -1};
        while (!queue.isEmpty()) {
            long k = queue.poll();
            int cx = keyX(k), cz = keyZ(k);
            for (int i = 0; i < 4; i++) {
                int nx = cx + dx[i], nz = cz + dz[i];
                long nk = key(nx, nz);
                if (seen.contains(nk) || containsColumn(nx, nz)) continue;
                seen.add(nk);
                // The count includes the start column. An unbounded open area ends here instead of
                // growing forever.
                if (seen.size() > limit) return null; // leaking - bail
                queue.add(nk);
            }
        }
        long[] out = new long[seen.size()];
        int i = 0;
        for (long k : seen) out[i++] = k;
        return out;
    }

    /** One column at (x, z); y widens the vertical window. No-op if already
     * covered or at the cap. */
    public SiteZone withColumn(int x, int y, int z) {
        if (containsColumn(x, z) && y >= minY && y <= maxY) {
            return this;
        }
        // At the cap, an existing column can still widen the Y window.
        if (cells.length >= MAX_CELLS && !containsColumn(x, z)) {
            return this; // at the cap
        }
        TreeSet<Long> set = toSet();
        set.add(key(x, z));
        return fromSet(set, isEmpty() ? y : Math.min(minY, y), isEmpty() ? y : Math.max(maxY, y));
    }

    /** Erase one column (xz brush). */
    public SiteZone withoutColumn(int x, int z) {
        if (!containsColumn(x, z)) {
            return this;
        }
        TreeSet<Long> set = toSet();
        set.remove(key(x, z));
        return fromSet(set, minY, maxY);
    }

    /** Adds the axis-aligned rectangle between two corners. */
    public SiteZone withRect(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        // The product is computed in long so that huge corner spans cannot overflow int.
        long area = (long) (x1 - x0 + 1) * (z1 - z0 + 1);
        // The whole rectangle is counted even where it overlaps painted columns. A rectangle that
        // exceeds the cap is refused entirely, never clipped.
        if (area + cells.length > MAX_CELLS) {
            return this; // would exceed MAX_CELLS
        }
        TreeSet<Long> set = toSet();
        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                set.add(key(x, z));
            }
        }
        int y0 = Math.min(a.m_123342_(), b.m_123342_()), y1 = Math.max(a.m_123342_(), b.m_123342_());
        return fromSet(set, isEmpty() ? y0 : Math.min(minY, y0), isEmpty() ? y1 : Math.max(maxY, y1));
    }

    /** Axis-aligned rectangle removed (the eraser). */
    public SiteZone withoutRect(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        TreeSet<Long> set = toSet();
        boolean changed = false;
        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                changed |= set.remove(key(x, z));
            }
        }
        return changed ? fromSet(set, minY, maxY) : this;
    }

    private TreeSet<Long> toSet() {
        TreeSet<Long> set = new TreeSet<>();
        for (long k : cells) {
            set.add(k);
        }
        return set;
    }

    private static SiteZone fromSet(TreeSet<Long> set, int minY, int maxY) {
        if (set.isEmpty()) {
            return EMPTY;
        }
        long[] c = new long[set.size()];
        int i = 0;
        for (long k : set) c[i++] = k;
        return new SiteZone(c, minY, maxY);
    }

    // ---- network codec: header + rows of x-runs ------------------------

    public void write(FriendlyByteBuf buf) {
        // Run building relies on cells being sorted z-major with x ascending. Example: x 5, 6, 7
        // and 9 in row z = 2 give runs {2, 5, 3} and {2, 9, 1}.
        buf.writeInt(minY);
        buf.writeInt(maxY);
        // Runs of consecutive x within a z row.
        java.util.List<int[]> runs = new java.util.ArrayList<>();
        int i = 0;
        while (i < cells.length) {
            int z = keyZ(cells[i]), x0 = keyX(cells[i]);
            int len = 1;
            while (i + len < cells.length && keyZ(cells[i + len]) == z
                    && keyX(cells[i + len]) == x0 + len) {
                len++;
            }
            runs.add(new int[]{z, x0, len});
            i += len;
        }
        buf.m_130130_(runs.size());
        for (int[] r : runs) {
            buf.writeInt(r[0]);
            buf.writeInt(r[1]);
            buf.m_130130_(r[2]);
        }
    }

    public static SiteZone read(FriendlyByteBuf buf) {
        int minY = buf.readInt(), maxY = buf.readInt();
        int n = buf.m_130242_();
        TreeSet<Long> set = new TreeSet<>();
        for (int i = 0; i < n; i++) {
            int z = buf.readInt(), x0 = buf.readInt(), len = buf.m_130242_();
            // The cap applies here whatever the header claims. Overlapping runs merge in the set.
            for (int k = 0; k < len && set.size() < MAX_CELLS; k++) {
                set.add(key(x0 + k, z));
            }
        }
        // An empty payload yields the shared EMPTY, whose Y window is 0..0 whatever was sent.
        return fromSet(set, minY, maxY);
    }

    // ---- outline edges ---------------------------------------------------

    /**
     * Outline edges of the painted columns: every boundary between a painted
     * column and an empty neighbour, merged into maximal runs (a rectangle
     * gives 4 edges). Packed {@code x0,z0,x1,z1} in world block coordinates
     * on the block grid. Lazily built and cached.
     */
    public synchronized int[] edges() {
        if (edges != null) {
            return edges;
        }
        java.util.Set<Long> set = new java.util.HashSet<>();
        for (long k : cells) set.add(k);
        IntList out = new IntList();
        // Segment encoding: horizontal = z boundaries, runs along x;
        //                   vertical   = x boundaries, runs along z.
        Run north = new Run(out, true, 0), south = new Run(out, true, 1);
        for (long k : cells) {
            int x = keyX(k), z = keyZ(k);
            // Cells arrive z-major, so the exposed north or south sides of one row come with
            // consecutive x and merge.
            north.feed(!set.contains(key(x, z - 1)), z, x); // boundary at z
            south.feed(!set.contains(key(x, z + 1)), z, x); // boundary at z + 1
        }
        north.flush();
        south.flush();

        // Re-sorting x-major makes cells on one x line arrive with consecutive z, so the west and
        // east runs can merge along z.
        long[] byX = new long[cells.length]; // (x, z) pairs, x-major
        for (int i = 0; i < cells.length; i++) {
            byX[i] = ((long) keyX(cells[i]) << 32) | (keyZ(cells[i]) + OFF & 0xFFFFFFFFL);
        }
        java.util.Arrays.sort(byX);
        Run west = new Run(out, false, 0), east = new Run(out, false, 1);
        for (long k : byX) {
            int x = (int) (k >> 32), z = (int) (k & 0xFFFFFFFFL) - OFF;
            west.feed(!set.contains(key(x - 1, z)), x, z); // boundary west
            east.feed(!set.contains(key(x + 1, z)), x, z); // boundary east
        }
        west.flush();
        east.flush();
        edges = out.toArray();
        return edges;
    }

    private static final class IntList {
        int[] data = new int[64];
        int size;

        void add4(int a, int b, int c, int d) {
            // Every add writes exactly 4 ints and the capacity stays a multiple of 4, so one
            // doubling always makes room.
            if (size + 4 > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
            data[size++] = a;
            data[size++] = b;
            data[size++] = c;
            data[size++] = d;
        }

        int[] toArray() {
            return java.util.Arrays.copyOf(data, size);
        }
    }

    /** Merges consecutive exposed cell sides on one line into a single segment. */
    private static final class Run {
        final IntList out;
        final boolean horizontal;
        final int offset;
        boolean on;
        int fixed, start, last;

        Run(IntList out, boolean horizontal, int offset) {
            this.out = out;
            this.horizontal = horizontal;
            this.offset = offset;
        }

        void feed(boolean exposed, int fixedCoord, int along) {
            if (!exposed) {
                return;
            }
            // Extend only on the same line and the very next cell. Anything else closes the
            // current segment and starts a new one.
            if (on && fixed == fixedCoord && last == along - 1) {
                last = along;
                return;
            }
            flush();
            on = true;
            fixed = fixedCoord;
            start = along;
            last = along;
        }

        void flush() {
            if (!on) {
                return;
            }
            if (horizontal) {
                // The far end is last + 1 because a side runs to the next grid corner. Example:
                // north sides at z = 7 for x 3..5 give the segment (3, 7)-(6, 7).
                out.add4(start, fixed + offset, last + 1, fixed + offset);
            } else {
                out.add4(fixed + offset, start, fixed + offset, last + 1);
            }
            on = false;
        }
    }
}
