public final class ValueStore
{
    public static int[] stateValuesA;
    public static int[] stateValuesB;
    public static int[] stateValuesC;

    public static boolean isSet(final int index, final int kind) {
        boolean set = true;
        if (kind == 3) {
            if (ValueStore.stateValuesA[index] == -1) {
                set = false;
            }
        }
        else if ((kind == 2 ? ValueStore.stateValuesC : ValueStore.stateValuesB)[index] == -1) {
            set = false;
        }
        return set;
    }

    public static void setValue(final int index, final int value, final int kind) {
        if (kind == 3) {
            ValueStore.stateValuesA[index] = value;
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
            value = ValueStore.stateValuesA[index];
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
