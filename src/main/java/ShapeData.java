/**
 * Holds fixed offset tables, plus a five-slot per-figure state that reset() creates: ball frame,
 * ball height, arm and leg poses, held medal and highlight, with one driver index. Callers write
 * that state through setters and read it back through getters keyed by slot. All fields are
 * static, so every caller shares one copy.
 */
public final class ShapeData {
  /**
   * Fourteen values. The offset tables here have lengths that are multiples of seven (14 or 84),
   * the length of crouchDrop.
   */
  public static int[] ballOffsets = new int[] {
    -4, -23, -5, -30, -8, -30, -4, -17, -9, -32, -2, -28, -9, -32
  };
  public static int[] pedestalBallOffsets = new int[] {
    -2, 13, 1, 10, -1, 26, -2, 10, -2, 12, -2, 10, -4, 9
  };
  /**
   * 84 values, twelve times the length of crouchDrop. No code in this class indexes into it.
   */
  public static int[] legOffsets = new int[] {
    -7, 48, 12, 48, -7, 49, 13, 49, -4, 47, 11, 47, -6, 48, 11, 48, -7, 48, 13, 48, -4, 48, 14, 48, -5, 50, 13, 50, -4, 51, 13, 51, -1, 49, 11, 50, -7, 49, 9, 49, -6, 49, 10, 49, -4, 49, 9, 48, -11, 46, 8, 46, -10, 47, 8, 47, -4, 45, 10, 45, -5, 50, 12, 50, -6, 51, 12, 52, -3, 49, 12, 50, -28, 47, 11, 47, -19, 47, 9, 48, -11, 45, 10, 45
  };
  public static int[] armOffsets = new int[] {
    -9, -38, -17, -18, -11, 10, 17, -38, 18, -17, 14, 10, -12, -37, -15, -22, -9, 8, 19, -37, 18, -22, 13, 8, -9, -37, -16, -17, -11, 11, 18, -37, 18, -17, 16, 11, -18, -39, -24, -21, -9, 14, 20, -39, 19, -21, 13, 14, -14, -52, -17, -36, -16, 8, 15, -36, 17, -21, 11, 7, -15, -39, -21, -19, -13, 12, 18, -37, 19, -18, 13, 13, -13, -38, -15, -23, -11, 5, 15, -38, 17, -23, 11, 4
  };
  public static int[] crouchDrop = new int[] {
    15, 15, 15, 15, 15, 15, 11
  };
  public static int[] medalOffsets = new int[] {
    -4, -68, -4, -62, -7, -64, -5, -64, -5, -63, -3, -65, -5, -66
  };
  /**
   * Each array stays null until reset() allocates it, so a getter or setter called earlier throws
   * NullPointerException. Valid slots are 0 to 4; any other slot throws
   * ArrayIndexOutOfBoundsException.
   */
  private static int[] ballFrame, ballOffsetY, leftArmPose, rightArmPose, leftLegPose, rightLegPose, heldMedal, highlight;
  private static int driver;

  /**
   * Replaces every slot array with a fresh one. All slots start at zero except the arm poses,
   * which start at 2, and the held medal, which starts at -1. The driver goes back to 0.
   */
  public static void reset() {
  	ballFrame = new int[5];
  	ballOffsetY = new int[5];
  	leftArmPose = new int[5];
  	rightArmPose = new int[5];
  	leftLegPose = new int[5];
  	rightLegPose = new int[5];
  	heldMedal = new int[5];
  	highlight = new int[5];
  	driver = 0;
  	for (int i = 0; i < 5; i++) {
  		leftArmPose[i] = 2;
  		rightArmPose[i] = 2;
  		heldMedal[i] = -1;
  	}
  }

  /**
   * Stores the index with no range check; getDriver returns it as given.
   */
  public static void setDriver(int index) {
  	driver = index;
  }

  public static int getDriver() {
  	return driver;
  }

  public static void setBallFrame(int slot, int frame) {
  	ballFrame[slot] = frame;
  }

  public static void setBallOffsetY(int slot, int offset) {
  	ballOffsetY[slot] = offset;
  }

  /**
   * Writes slot 0 only, while getHeldMedal reads any slot, so slots 1 to 4 keep the -1 set by
   * reset().
   */
  public static void setHeldMedal(int medal) {
  	heldMedal[0] = medal;
  }

  public static void setLeftArmPose(int slot, int pose) {
  	leftArmPose[slot] = pose;
  }

  public static void setRightArmPose(int slot, int pose) {
  	rightArmPose[slot] = pose;
  }

  public static void setLeftLegPose(int slot, int pose) {
  	leftLegPose[slot] = pose;
  }

  public static void setRightLegPose(int slot, int pose) {
  	rightLegPose[slot] = pose;
  }

  public static void setHighlight(int slot, int value) {
  	highlight[slot] = value;
  }

  public static int getBallFrame(int slot) {
  	return ballFrame[slot];
  }

  public static int getBallOffsetY(int slot) {
  	return ballOffsetY[slot];
  }

  public static int getHeldMedal(int slot) {
  	return heldMedal[slot];
  }

  public static int getLeftArmPose(int slot) {
  	return leftArmPose[slot];
  }

  public static int getRightArmPose(int slot) {
  	return rightArmPose[slot];
  }

  public static int getLeftLegPose(int slot) {
  	return leftLegPose[slot];
  }

  public static int getRightLegPose(int slot) {
  	return rightLegPose[slot];
  }

  public static int getHighlight(int slot) {
  	return highlight[slot];
  }
}
