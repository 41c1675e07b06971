/**
 * Dance steps of the mini game. sequenceIndex[pattern] lists rows of stepCodes, stepCodes[row] lists
 * poses, one per 2 ticks; both lists end with -1. A pose packs the left leg (bits 0-1), right leg (2-3),
 * left arm (4-5), right arm (6-7), each 0..2, and the head bob (8-9, 0..3). Legs 1,1 crouch; arms 0 up, 2 down.
 */
public final class PatternTable {
    public static int[][] sequenceIndex = {
        {0, -1},        // pattern 0: standing arm wave
        {1, -1}         // pattern 1: arms up, then crouch
    };
    /**
     * 0x50 sets both arms to 1; 0x255 gives legs 1,1, arms 1,1 and head bob 2.
     */
    public static int[][] stepCodes = {
        {0x80, 0x80, 0x50, 0x20, 0x20, 0x50, -1},
        {0x000, 0x000, 0x000, 0x255, 0x255, 0x255, -1}
    };
}
