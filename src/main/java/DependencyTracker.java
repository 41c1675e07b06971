/**
 * maps raw key events onto the bindings in ScreenConstants.keyMap and fires their actions through
 * HG. buildMasks must run first, turning each binding into action, flags, last press time and a
 * bit mask of key slots. keyChanged collects presses and releases as slot bits. update, once per
 * frame, folds them into the active set and reports fresh presses, repeats, double presses and
 * releases. A handled action calls releaseHeldKeys, so its keys drop out on the next update unless
 * pressed again.
 */
public final class DependencyTracker {
	
    private static int activeMask = 0;
    private static int pendingMask = 0;
    private static int suppressedMask = 0;
    /**
     * holds entry bits, not slot bits; lastHeldEntryMask keeps the previous update's set for
     * repeat and release detection
     */
    private static int heldEntryMask = 0;
    private static int lastHeldEntryMask = 0;

    public static void buildMasks() {
        for (int entry = ScreenConstants.keyMap.length; --entry >= 0;) {
            int[] source = ScreenConstants.keyMap[entry];
            ScreenConstants.keyMap[entry] = new int[4];
            System.arraycopy(source, 0, ScreenConstants.keyMap[entry], 0, 3);

            // the listed key codes become a bit mask of key slots in element 3
            for (int key = source.length; --key >= 3; ScreenConstants.keyMap[entry][3] |= 1 << findSlot(source[key])) {
            }
        }

    }

    public static void update() {
        lastHeldEntryMask = heldEntryMask;
        heldEntryMask = 0;
        // a key pressed and released within one frame stays active for that frame, because it is
        // still in pendingMask and so is not in released; the next update finds it only in
        // suppressedMask and clears it
        activeMask |= pendingMask;
        if (suppressedMask != 0) {
            suppressedMask &= activeMask;
            int released = ~pendingMask & suppressedMask;
            suppressedMask &= ~released;
            activeMask &= ~released;
        }

        pendingMask = 0;
        int active = activeMask;

        for (int entry = ScreenConstants.keyMap.length; --entry >= 0;) {
            boolean handled = false;
            int[] mapping = ScreenConstants.keyMap[entry];
            boolean wasHeld = (lastHeldEntryMask & 1 << entry) != 0 && (suppressedMask & 1 << entry) == 0;
            boolean pressed = (mapping[3] & active) != 0;
            if (pressed) {
                heldEntryMask |= 1 << entry;
                if (wasHeld) {
                    // flag 2 repeats while held, flag 1 fires on a fresh press and flag 4 allows a
                    // double press
                    if ((mapping[1] & 2) != 0) {
                        handled = HG.handleAction(mapping[0], false, true);
                    }
                } else {
                    boolean doublePress = false;
                    int now = HG.currentTime;
                    int lastPress = mapping[2];
                    // e.g. a last press at 1000 and now 1400 gives 400, inside the 500 window
                    if ((mapping[1] & 4) != 0 && now - lastPress <= 500) {
                        doublePress = true;

                        // a newer press on a mapping without shared keys cancels the double press
                        for (int other = ScreenConstants.keyMap.length; --other >= 0;) {
                            if (ScreenConstants.keyMap[other][2] > lastPress && (ScreenConstants.keyMap[other][3] & mapping[3]) == 0) {
                                doublePress = false;
                                break;
                            }
                        }
                    }

                    // stored even when nothing fires, so the next press measures its gap from here
                    ScreenConstants.keyMap[entry][2] = now;
                    if ((mapping[1] & 1) != 0 || doublePress) {
                        handled = HG.handleAction(mapping[0], doublePress, false);
                    }
                }
            } else if (wasHeld) {
                handled = HG.handleRelease();
            }

            // returning here leaves lower-numbered entries unprocessed this frame
            if (handled) {
                releaseHeldKeys();
                return;
            }
        }

    }

    /**
     * keyCodes holds key code and text id pairs; the even indexes are scanned backwards and -1
     * comes back when none matches
     */
    private static int findSlot(int keyCode) {
        int index = ScreenConstants.keyCodes.length;

        do {
            index -= 2;
            if (index < 0) {
                return -1;
            }
        } while (ScreenConstants.keyCodes[index] != keyCode);

        return index >> 1;
    }

    public static void keyChanged(int keyCode, boolean pressed) {
        int slot = findSlot(keyCode);
        if (pressed) {
            // a new press marks every key already down as released, so only the latest key stays
            // held
            releaseHeldKeys();
            pendingMask |= 1 << slot;
        } else {
            suppressedMask |= 1 << slot;
        }
    }

    public static void releaseHeldKeys() {
        suppressedMask |= activeMask | pendingMask;
    }

    /**
     * lists the bound key names comma separated in slot order, skipping text id -1; a hint adds a
     * colon, a line break and its texts as "A / B " plus two line breaks
     */
    public static String describe(int entry, int hint) {
        StringBuffer buffer = null;
        int[] mapping = ScreenConstants.keyMap[entry];
        int mask = mapping[3];

        for (int slot = 0; slot < 32; ++slot) {
            if ((mask & 1 << slot) != 0) {
                int textId;
                if ((textId = ScreenConstants.keyCodes[(slot << 1) + 1]) != -1) {
                    StringBuffer target;
                    if (buffer == null) {
                        target = new StringBuffer();
                    } else {
                        buffer.append(',').append(' ');
                        target = buffer;
                    }

                    buffer = target.append(TextTable.getString(textId));
                }
            }
        }

        if (hint != -1) {
            int[] hintTexts = ScreenConstants.keyTextIds[hint];
            StringBuffer text = buffer.append(':').append('\n');
            int count = hintTexts.length;

            for (int i = 0; i < count; ++i) {
                text = text.append(TextTable.getString(hintTexts[i])).append(' ');
                if (i + 1 < count) {
                    text = text.append('/').append(' ');
                }
            }

            buffer = text.append('\n').append('\n');
        }

        return buffer.toString();
    }
}
