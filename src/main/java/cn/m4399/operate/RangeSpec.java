package cn.m4399.operate;

import cn.m4399.operate.support.Filter;

import java.util.Arrays;

/**
 * Range builder for a dialog apache to the orientation.
 */
abstract class RangeSpec {
    static final int NONE = -1;

    int min;
    int max;

    static RangeSpec parse(String spec) {
        // Spaces are stripped first, so "1, 9" and "1,9" parse the same way.
        spec = spec.replace(" ", "");
        // Any comma makes the range discrete; otherwise the spec is split on '-', so "3" alone
        // gives min = max = 3.
        if (spec.contains(",")) {
            return new DiscreteRange(spec.split(","));
        }
        return new ContinuousRange(spec.split("-"));
    }

    boolean contains(int orientation) {
        return orientation >= min && orientation <= max;
    }

    abstract boolean matches(int orientation);

    abstract int floor(int orientation);

    abstract int ceiling(int orientation);

    /**
     * The range for for all the orientation abide by the rule: "orientation1-orientation2", which contains all orientation from the minimum to
     * the maximum, and ignored all missing orientation in the middle.
     * <p>
     * For example a continuous range "0-1" covers {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE} and {@link
     * android.content.pm.ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}.
     */
    public static class ContinuousRange extends RangeSpec {
        ContinuousRange(String[] range) {
            min = Integer.parseInt(range[0]);
            // Only the first and last parts are used, and min is not checked to be at most max.
            max = Integer.parseInt(range[range.length - 1]);
        }

        @Override
        boolean matches(int orientation) {
            return contains(orientation);
        }

        @Override
        int floor(int orientation) {
            // Rounds down to max, so with "0-1" a floor of 2 gives 1 and a floor of -1 gives
            // NONE.
            return orientation < min ? NONE : Math.min(orientation, max);
        }

        @Override
        int ceiling(int orientation) {
            // Rounds up to min, so with "0-1" a ceiling of -1 gives 0 and a ceiling of 2 gives
            // NONE.
            return orientation > max ? NONE : Math.max(orientation, min);
        }

        @Override
        public String toString() {
            return "Continuous{" +
                    "min=" + min +
                    ", max=" + max +
                    '}';
        }
    }

    /**
     * All you care for the orientation will matters. For example:
     * <p>
     * If you want a dialog apache to {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_PORTRAIT} and {@link
     * android.content.pm.ActivityInfo#SCREEN_ORIENTATION_REVERSE_PORTRAIT}, you can define it as "1, 9".
     */
    public static class DiscreteRange extends RangeSpec {
        private final int[] values;

        DiscreteRange(String[] range) {
            values = new int[range.length];
            for (int i = 0; i < range.length; i++) {
                values[i] = Integer.parseInt(range[i]);
            }

            // Sorting lets findFirst return the smallest match and findLast the largest; an empty
            // list throws here.
            Arrays.sort(values);
            min = values[0];
            max = values[values.length - 1];
        }

        private int findFirst(Filter<Integer> filter) {
            for (int value : values) {
                if (filter.accept(value)) {
                    return value;
                }
            }

            return NONE;
        }

        private int findLast(Filter<Integer> filter) {
            for (int i = values.length - 1; i > -1; i--) {
                if (filter.accept(values[i])) {
                    return values[i];
                }
            }

            return NONE;
        }

        @Override
        boolean matches(final int orientation) {
            return findFirst(new Filter<Integer>() {
                @Override
                public boolean accept(Integer obj) {
                    return orientation == obj;
                }
            }) != NONE;
        }

        @Override
        int floor(final int orientation) {
            // Returns the largest value at most the given orientation, so with {1,9} a floor of 5
            // gives 1 and a floor of 0 gives NONE.
            return findLast(new Filter<Integer>() {
                @Override
                public boolean accept(Integer obj) {
                    return obj <= orientation;
                }
            });
        }

        @Override
        int ceiling(final int orientation) {
            // Returns the smallest value at least the given orientation, so with {1,9} a ceiling
            // of 5 gives 9 and a ceiling of 10 gives NONE.
            return findFirst(new Filter<Integer>() {
                @Override
                public boolean accept(Integer obj) {
                    return orientation <= obj;
                }
            });
        }

        @Override
        public String toString() {
            return "Discrete{" +
                    "range=" + Arrays.toString(values) +
                    '}';
        }
    }
}
