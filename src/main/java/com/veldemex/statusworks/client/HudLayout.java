package com.veldemex.statusworks.client;

import java.util.Locale;

import javax.annotation.Nullable;

final class HudLayout {

    private HudLayout() { }

    enum Anchor {
        TOP_LEFT(-1, -1), TOP_CENTER(0, -1), TOP_RIGHT(1, -1),
        MIDDLE_LEFT(-1, 0), CENTER(0, 0), MIDDLE_RIGHT(1, 0),
        BOTTOM_LEFT(-1, 1), BOTTOM_CENTER(0, 1), BOTTOM_RIGHT(1, 1);

        final int horizontal;
        final int vertical;

        Anchor(int horizontal, int vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
        }
    }

    static final Anchor DEFAULT_ANCHOR = Anchor.TOP_RIGHT;

    static final int GROUP_GAP = 6;

    /** AUTO follows the anchor; the others are explicit. */
    enum EntryDirection {
        AUTO, LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    /** AUTO follows the anchor; the others are explicit. */
    enum RowDirection {
        AUTO, DOWN, UP
    }

    /** Lower-case name of the constant. */
    static String text(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    static <E extends Enum<E>> String[] texts(Class<E> type) {
        E[] values = type.getEnumConstants();
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) texts[i] = text(values[i]);
        return texts;
    }

    /** The constant whose lower-case name equals the text, or null. */
    @Nullable
    static <E extends Enum<E>> E fromText(Class<E> type, @Nullable String text) {
        for (E e : type.getEnumConstants()) {
            if (text(e).equals(text)) return e;
        }
        return null;
    }

    /** Side an offset counts from: left/top edge, centred, or right/bottom edge. */
    static int originX(Anchor anchor, double area, double offset, int width) {
        return (int) origin(anchor.horizontal, area, offset, width);
    }

    static int originY(Anchor anchor, double area, double offset, int height) {
        return (int) origin(anchor.vertical, area, offset, height);
    }

    /** Edge anchors clamp the offset at zero; a centred anchor takes it as is. */
    private static double origin(int side, double area, double offset, int size) {
        if (side < 0) return Math.max(0, offset);
        // A right anchor in a 320 px area with offset 10 and size 100 starts at 210.
        if (side > 0) return area - Math.max(0, offset) - size;
        return (area - size) / 2.0 + offset;
    }

    static boolean rightToLeft(Anchor anchor, EntryDirection direction) {
        return direction == EntryDirection.AUTO
                ? anchor.horizontal > 0
                : direction == EntryDirection.RIGHT_TO_LEFT;
    }

    static boolean upward(Anchor anchor, RowDirection direction) {
        return direction == RowDirection.AUTO
                ? anchor.vertical > 0
                : direction == RowDirection.UP;
    }

    /**
     * A perRow below 1 counts as 1, and columns never exceed cells; 0 cells gives 0 columns.
     */
    static int gridColumns(int cells, int perRow) {
        return Math.min(Math.max(1, perRow), cells);
    }

    /**
     * Ceiling division: 7 cells at 3 per row gives 3 rows.
     */
    static int gridRows(int cells, int perRow) {
        int each = Math.max(1, perRow);
        return (cells + each - 1) / each;
    }

    /**
     * Each row fills from the edge it starts at, so a partial row sits against
     * that edge.
     */
    static int cellX(int x0, int i, int perRow, int columns, int cellWidth, boolean rightToLeft) {
        // perRow must be at least 1 here, because it is not clamped. Mirroring uses columns: right
        // to left with 3 columns puts column 0 at position 2.
        int col = i % perRow;
        return x0 + (rightToLeft ? columns - 1 - col : col) * cellWidth;
    }

    static int cellY(int y0, int i, int perRow, int rows, int cellHeight, boolean upward) {
        int row = i / perRow;
        return y0 + (upward ? rows - 1 - row : row) * cellHeight;
    }

    /** The overflow line trails at the end the rows grow toward. */
    static int listRowY(int y0, int i, int count, int rowHeight, int moreHeight, boolean upward) {
        // Upward, index 0 is the bottom row and the overflow line takes the top. With count 3,
        // rowHeight 18 and moreHeight 9, entry 0 sits at y0 + 45.
        return upward ? y0 + moreHeight + (count - 1 - i) * rowHeight : y0 + i * rowHeight;
    }

    static int listMoreY(int y0, int count, int rowHeight, boolean upward) {
        return upward ? y0 : y0 + count * rowHeight;
    }

    /**
     * Origins for a stack growing down, reversed for a bottom anchor. Returns
     * {xs, ys}; each group's x is placed by its own width.
     */
    static int[][] groupOrigins(Anchor anchor, double areaWidth, double areaHeight,
                                double offsetX, double offsetY, int[] widths, int[] heights) {
        // Gaps fall only between groups: heights 40 and 30 total 76.
        int total = Math.max(0, heights.length - 1) * GROUP_GAP;
        for (int h : heights) total += h;
        int[] xs = new int[widths.length];
        int[] ys = new int[heights.length];
        int y = originY(anchor, areaHeight, offsetY, total);
        for (int k = 0; k < heights.length; k++) {
            // On a bottom anchor the last group goes on top, so the first group ends nearest the
            // bottom edge.
            int i = anchor.vertical > 0 ? heights.length - 1 - k : k;
            xs[i] = originX(anchor, areaWidth, offsetX, widths[i]);
            ys[i] = y;
            y += heights[i] + GROUP_GAP;
        }
        return new int[][] { xs, ys };
    }

    /** Entries right-align on a right anchor so their icons share one edge. */
    static boolean listFromRight(Anchor anchor) {
        return anchor.horizontal > 0;
    }
}
