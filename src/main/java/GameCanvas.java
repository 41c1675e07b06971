/*
 * A full-screen MIDP canvas that passes painting, size changes and loss of visibility to HG. It
 * converts raw key codes into internal codes before it reports each press and release to
 * DependencyTracker. Some device-specific codes collapse onto one internal code each, digit keys
 * pass through unchanged, and other keys are translated through the platform's game actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	
	public GameCanvas() {
		setFullScreenMode(true);
	}
	
	protected final void paint(Graphics g) {			
		HG.paint(g);		
	}
	/**
	 * Both signs of a listed code map to one negative code, so 11 and -22 both give -22. A code
	 * with no listed case and no matching game action is returned unchanged.
	 */
	private int mapKey(int keyCode) {
		boolean hasKey = false;
		switch (keyCode) {
		case -999:
		case 999:
			keyCode = -999;
			hasKey = true;
			break;
		case 23:
		case -23:
			keyCode = -23;
			hasKey = true;
			break;
		case 22:
		case -22:
		case 11:
		case -11:
			keyCode = -22;
			hasKey = true;
			break;
		case 21:
		case -21:
		case 10:
		case -10:
			keyCode = -21;
			hasKey = true;
			break;
		case 49:		//num1
		case 50:		//num2
		case 51:		//num3
		case 52:		//num4
		case 53:		//num5
		case 54:		//num6
		case 55:		//num7
		case 56:		//num8
		case 57:		//num9
			hasKey = true;
			break;
		default:
			break;			
		}
		// Only unlisted codes reach getGameAction, so digit keys are never turned into directional
		// actions.
		if (!hasKey) {
			switch (getGameAction(keyCode) ) {
			case UP:
				keyCode = -1;
				break;
			case LEFT:
				keyCode = -2;
				break;
			case RIGHT:
				keyCode = -5;
				break;
			case DOWN:
				keyCode = -6;
				break;
			case FIRE:
				keyCode = -20;
				break;
				
			}
		}
		return keyCode;
	}
	protected final void keyPressed(int keyCode) {
		keyCode = mapKey(keyCode);
		DependencyTracker.keyChanged(keyCode, true);
	}

	protected final void keyReleased(int keyCode) {
		keyCode = mapKey(keyCode);
		DependencyTracker.keyChanged(keyCode, false);
	}

	/**
	 * Hiding the canvas pauses the game, but showNotify is empty, so showing the canvas again does
	 * not resume it.
	 */
	protected final void hideNotify() {
		HG.midlet.pauseApp();
	}

	protected final void showNotify() {
	}
	
	protected final void sizeChanged(int w, int h) {
		HG.onSizeChanged(w, h);		
	}
}
