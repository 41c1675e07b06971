/**
 * Reads, tests and writes per-index integers kept in three arrays chosen by kind: 3 for bestTimes,
 * 2 for stateValuesC and any other kind for stateValuesB, with -1 meaning unset. The arrays are
 * not allocated here and must exist before any call.
 */
public final class ValueStore
{
    public static int[] bestTimes;
    public static int[] stateValuesB;
    public static int[] stateValuesC;

    public static boolean isSet(final int index, final int kind) {
        boolean set = true;
        if (kind == 3) {
            if (ValueStore.bestTimes[index] == -1) {
                set = false;
            }
        }
        else if ((kind == 2 ? ValueStore.stateValuesC : ValueStore.stateValuesB)[index] == -1) {
            set = false;
        }
        return set;
    }

    /**
     * Writes only for kinds 1, 2 and 3, but saves through GameSaver on every call, even when
     * nothing was written.
     */
    public static void setValue(final int index, final int value, final int kind) {
        if (kind == 3) {
            ValueStore.bestTimes[index] = value;
        }
        if (kind == 2) {
            ValueStore.stateValuesC[index] = value;
        }
        if (kind == 1) {
            ValueStore.stateValuesB[index] = value;
        }
        GameSaver.saveState();
    }

    public static int getValue(final int index, final int kind) {
        int value;
        if (kind == 3) {
            value = ValueStore.bestTimes[index];
        }
        else if (kind == 2) {
            value = ValueStore.stateValuesC[index];
        }
        else {
            value = ValueStore.stateValuesB[index];
        }
        return value;
    }
}
